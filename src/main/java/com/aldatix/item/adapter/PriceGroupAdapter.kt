/*
 * Lists price groups, one row per unit of measure, using the header part of
 * component_single_line_default. Each row builds its own nested list of prices through
 * PriceGroupViewHolder.bindPriceGroup.
 */
package com.aldatix.item.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.models.PricesListWithMeasureCode

class PriceGroupAdapter(
    private val prices: ArrayList<PricesListWithMeasureCode>,
    private val context: Activity,
    private val baseUnitOfMeasureName: String,
) : RecyclerView.Adapter<PriceGroupViewHolder>() {

    override fun getItemCount() = prices.size

    override fun onBindViewHolder(holder: PriceGroupViewHolder, position: Int) {
        // The whole list and the position are passed, and the holder indexes into the list itself.
        holder.bindPriceGroup(prices, baseUnitOfMeasureName, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PriceGroupViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.component_single_line_default, parent, false)
        // The Activity is passed on so that nested price rows can close the screen with
        // onBackPressed after a selection.
        return PriceGroupViewHolder(view, context)
    }
}
