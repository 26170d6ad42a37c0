/*
 * Shows one row per deposit reference, giving its quantity, the deposit item's name and that
 * item's sales-unit price as money. Rows reuse the shared listitem_item_detail_extra_lists layout.
 * The adapter stores the list it receives, and getItemCount reads its size on each call.
 */
package com.aldatix.item.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.models.DepositReference
import com.aldatix.shared.utils.AppUtils

class ItemDepositAdapter(
    private val depositReferences: ArrayList<DepositReference>
) : RecyclerView.Adapter<ItemDepositAdapter.DepositViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DepositViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_item_detail_extra_lists, parent, false)
        return DepositViewHolder(view)
    }

    override fun onBindViewHolder(holder: DepositViewHolder, position: Int) {
        val depositRef = depositReferences[position]
        holder.bind(depositRef)
    }

    override fun getItemCount(): Int = depositReferences.size

    inner class DepositViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rootView: View = itemView

        /**
         * Looks up the three text views every time a row is bound, rather than caching them in the
         * holder.
         */
        fun bind(depositRef: DepositReference) {
            val depositItem = depositRef.deopositItem

            // Bind the views
            val txtQuantity: TextView = rootView.findViewById(R.id.txtQuantity)
            val tvName: TextView = rootView.findViewById(R.id.tvName)
            val txtDescription: TextView = rootView.findViewById(R.id.txtDescription)

            txtQuantity.text = AppUtils.formatQuantity(depositRef.quantity)
            tvName.text = depositItem.name
            // The price comes from the deposit item's sales unit of measure, not from the
            // reference, so it is a unit price and is not multiplied by the quantity.
            txtDescription.text = AppUtils.getMoney(depositItem.salesUnitOfMeasure.price)
        }
    }
}
