/*
 * Shows a list of items in a RecyclerView, each row an ItemView whose taps report the item back
 * through one callback. onCreateViewHolder wraps a fresh ItemView, and onBindViewHolder fills it
 * from itemList and loads its image.
 */
package com.aldatix.item.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.managers.ImageLoader
import com.aldatix.models.Item
import views.ItemView

class ItemListAdapter(
    val itemList: ArrayList<Item>,
    val layoutClickListener: (Item) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder wraps every row in an ItemView; any other view
        // type here would throw a ClassCastException.
        val itemView = holder.itemView as ItemView
        itemView.imgEndIcon.visibility = View.GONE

        // The click lambdas read the item at click time by the holder's current position.
        itemView.bind(
            itemList[position], { layoutClickListener(itemList[holder.bindingAdapterPosition]) },
            { layoutClickListener(itemList[holder.bindingAdapterPosition]) }
        )
        itemView.imgItemImage.visibility = View.VISIBLE
        // A null visual is passed to the loader as an empty string instead of null.
        if (itemList[position].visual == null) {
            ImageLoader.load(itemView.imgItemImage, "")
        } else
            ImageLoader.load(itemView.imgItemImage, itemList[position].visual)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = ItemView(parent.context)
        return ItemViewHolder(itemView)
    }


}
