/*
 * Lists the minimum-quantity price tiers of a single unit of measure, each row showing the tier's
 * minimum quantity, the unit's code and the tier's price. The rows are read straight from the
 * RealmResults given to the constructor, with the count taken from its size on each call. Rows
 * reuse the shared listitem_item_detail_extra_lists layout.
 */
package com.aldatix.item.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.models.Prices
import com.aldatix.models.UnitOfMeasure
import com.aldatix.shared.utils.AppUtils
import io.realm.RealmResults

class ItemMinimumQuantityPrices(
    private val minimumQuantityPrices: RealmResults<Prices>,
    private val unitOfMeasure: UnitOfMeasure
) : RecyclerView.Adapter<ItemMinimumQuantityPrices.MinimumQuantityViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MinimumQuantityViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_item_detail_extra_lists, parent, false)
        return MinimumQuantityViewHolder(view)
    }

    override fun onBindViewHolder(holder: MinimumQuantityViewHolder, position: Int) {
        val priceItem = minimumQuantityPrices[position]
        // A null entry binds nothing, so the recycled row keeps whatever text it showed before.
        priceItem?.let {
            holder.bind(it)
        }
    }

    override fun getItemCount(): Int = minimumQuantityPrices.size

    inner class MinimumQuantityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rootView: View = itemView

        fun bind(priceItem: Prices) {
            val txtQuantity: TextView = rootView.findViewById(R.id.txtQuantity)
            val tvName: TextView = rootView.findViewById(R.id.tvName)
            val txtDescription: TextView = rootView.findViewById(R.id.txtDescription)

            txtQuantity.text = AppUtils.formatQuantity(
                priceItem.minimumQuantity
            )
            // Every row shows the same code, the one unit passed to the adapter.
            tvName.text = unitOfMeasure.code
            // Writes the raw price text to the debug log once per bind.
            Log.d("my_te", priceItem.getPrice())
            // The formatted money value; a price that is not set keeps its raw text ("-").
            txtDescription.text = try {
                AppUtils.getMoney(priceItem.getPrice().toDouble())
            } catch (e: Exception) {
                priceItem.getPrice()
            }
        }
    }
}
