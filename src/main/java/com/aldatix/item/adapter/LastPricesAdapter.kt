/*
 * Shows a list of LastPrice records held in RealmResults, one row per record. Field display is
 * left to LastPriceViewHolder, and this adapter only toggles the row's divider view.
 */
package com.aldatix.item.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.models.LastPrice
import io.realm.RealmResults
import viewholders.LastPriceViewHolder

class LastPricesAdapter(private val lastPrices: RealmResults<LastPrice>) :
    RecyclerView.Adapter<LastPriceViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LastPriceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_last_prices, parent, false)
        return LastPriceViewHolder(view, null)
    }

    override fun getItemCount() = lastPrices.size

    override fun onBindViewHolder(holder: LastPriceViewHolder, position: Int) {
        val lastPrice = lastPrices[position]!!
        // The divider is set in both branches because holders are recycled. A holder that once
        // showed the last row would otherwise keep its divider hidden when reused for a middle
        // row.
        holder.bind(lastPrice)
        // The last row has no divider below it
        if (position == itemCount - 1) {
            holder.view.findViewById<View>(R.id.v1).visibility = View.GONE
        } else holder.view.findViewById<View>(R.id.v1).visibility = View.VISIBLE
    }
}
