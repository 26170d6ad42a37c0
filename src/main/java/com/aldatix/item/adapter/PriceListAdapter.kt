/*
 * Lists the prices of one unit of measure as single-line rows filled by
 * PriceGroupViewHolder.bindPrices. A tap is reported to onSelectPriceGroupPrices as the row's
 * adapter position.
 */
package com.aldatix.item.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.models.Prices
import com.aldatix.models.UnitOfMeasure

class PriceListAdapter(
    private val prices: ArrayList<Prices>,
    private val context: Activity,
    private val unitOfMeasure: UnitOfMeasure,
    private val baseUnitOfMeasureName: String,
    private val onSelectPriceGroupPrices: (Int) -> Unit
) : RecyclerView.Adapter<PriceGroupViewHolder>() {

    override fun getItemCount() = prices.size

    override fun onBindViewHolder(holder: PriceGroupViewHolder, position: Int) {
        holder.bindPrices(prices, unitOfMeasure, baseUnitOfMeasureName, position)
        // The listener is set again on every bind so a recycled row reports its current position.
        // That position refers to the list after bindPrices has sorted it in place.
        holder.singleLineLayout.setOnClickListener {
            onSelectPriceGroupPrices(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PriceGroupViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.component_single_line_default, parent, false)
        return PriceGroupViewHolder(view, context)
    }
}
