/*
 * Shows warehouse stock as one flat list that mixes warehouse header rows and lot rows. Each
 * WarehouseLot's listType becomes the item view type, and bind uses it to choose which half of the
 * shared listitem_available_lot layout to show. Every view type inflates that same layout.
 * updateLots replaces the list contents in place and redraws all rows.
 */
package com.aldatix.item.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.libraries.ui.components.listItems.EdfSingleLineLayout
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.WarehouseLot
import com.aldatix.shared.utils.AppUtils
import com.aldatix.shared.utils.WHFormatter

/**
 * The constructor list is mutated by updateLots, so a caller holding the same reference sees the
 * new contents.
 */
class WarehouseLotAdapter(private val lots: ArrayList<WarehouseLot>) :
    RecyclerView.Adapter<WarehouseLotAdapter.WarehouseLotViewHolder>() {

    inner class WarehouseLotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleGroup = itemView.findViewById<RelativeLayout>(R.id.layoutTitleGroup)
        private val childGroup = itemView.findViewById<LinearLayout>(R.id.layoutChildGroup)
        private val warehouseNameView = itemView.findViewById<AppCompatTextView>(R.id.tvWarehouseName)
        private val childCountView = itemView.findViewById<AppCompatTextView>(R.id.tvChildCount)
        private val titleLayoutView = itemView.findViewById<EdfSingleLineLayout>(R.id.slTitle)
        private val quantityView = itemView.findViewById<AppCompatTextView>(R.id.tvQuantity)
        private val reservedQuantityView = itemView.findViewById<AppCompatTextView>(R.id.tvReservedQuantity)
        private val netQuantityView = itemView.findViewById<AppCompatTextView>(R.id.tvNetQuantity)

        private val titleLayout = itemView.findViewById<LinearLayout>(R.id.titleLayout)
        private val totalTitleView = itemView.findViewById<AppCompatTextView>(R.id.tvTotalTitle)

        /**
         * Both branches set the visibility of both groups because holders are recycled between
         * header rows and lot rows.
         */
        fun bind(viewType: Int, lot: WarehouseLot) {
            // View type 1 is a warehouse header row, any other type is a lot row
            if (viewType == 1) {
                titleGroup.visibility = View.VISIBLE
                childGroup.visibility = View.GONE
                warehouseNameView.text = lot.warehouseName
                // Example: a net quantity of 12 with unit KG shows the formatted 12 followed by "
                // KG". A null net quantity leaves the text empty.
                childCountView.text = lot.netQuantity?.let { "${AppUtils.formatQuantity(it)} ${lot.unitOfMeasure}" } ?: ""
            } else {
                titleGroup.visibility = View.GONE
                childGroup.visibility = View.VISIBLE
                totalTitleView.text = "${lot.unitOfMeasure} (${LocalizedStrings.translate("Total")})"
                // Each quantity that is null shows as empty text, so no value carries over from a
                // recycled row.
                quantityView.text = lot.quantity?.let { (AppUtils.formatQuantity(it)) } ?: ""
                reservedQuantityView.text = lot.reservedQuantity?.let { (AppUtils.formatQuantity(it)) } ?: ""
                netQuantityView.text = lot.netQuantity?.let { (AppUtils.formatQuantity(it)) } ?: ""

                // The lot title block is hidden only when the lot has neither a name nor an expiry
                // date.
                if ((lot.name.isNullOrEmpty() && lot.expireDate == null))
                    titleLayout.visibility = View.GONE
                else {
                    titleLayout.visibility = View.VISIBLE
                    titleLayoutView.setTitle(lot.name)
                    // The expiry date is shown as day/month/year.
                    titleLayoutView.setSubTitle(WHFormatter.dateToString(lot.expireDate, "dd/MM/yyyy"))
                }

            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The value 1 marks a header row, and every other value is drawn as a lot row.
        return this.lots[position].listType
    }

    override fun getItemCount() = lots.size

    fun updateLots(lotList: ArrayList<WarehouseLot>) {
        lots.clear()
        lots.addAll(lotList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): WarehouseLotViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_available_lot, parent, false)
        return WarehouseLotViewHolder(view)
    }

    override fun onBindViewHolder(holder: WarehouseLotViewHolder, position: Int) {
        // The view type is computed again from the list here; it matches the type the holder was
        // created for.
        holder.bind(getItemViewType(position), lots[position])
    }
}
