/*
 * Shows a list of items as a row of images, one inflated listitem_image view per item. Each image
 * after the first is pulled left so that it overlaps its neighbour.
 */
package com.aldatix.preordercampaigns.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.managers.ImageLoader
import com.aldatix.models.Item

internal class ItemImageAdapter(private val items: List<Item>) : RecyclerView.Adapter<ItemImageAdapter.ItemImageViewHolder>() {
    internal inner class ItemImageViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val layout: LinearLayout

        init {
            layout = itemView.findViewById(R.id.layoutItemImage)
        }

        fun bindItem(item: Item) {
            // The image view is looked up on every bind, while the wrapping layout is found once
            // in init.
            val view: AppCompatImageView = itemView.findViewById(R.id.imgItem)
            layout.visibility = View.VISIBLE
            ImageLoader.load(view, item.getVisual())
        }
    }

    override fun onBindViewHolder(holder: ItemImageViewHolder, position: Int) {
        // Both branches set the left margin because a recycled holder keeps the margin of the
        // position it last showed. Without the reset, the first image could keep the -16 shift.
        holder.bindItem(items.get(position))
        // The new params copy only the width and height of the current ones. The first image
        // is not shifted.
        if (position != 0) {
            // Later images overlap the previous one slightly
            val newLayout = LinearLayout.LayoutParams(
                holder.layout.getLayoutParams().width,
                holder.layout.getLayoutParams().height
            )
            // setMargins takes pixels, so the overlap is 16 px whatever the screen density.
            newLayout.setMargins(-16, 0, 0, 0)
            holder.layout.setLayoutParams(newLayout)
        } else (holder.layout.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemImageViewHolder {
        return ItemImageViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(
                R.layout.listitem_image,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
