/*
 * Binds a card per header. On each bind it queries the header's lines by headerNo, sorted by
 * lineNo. From those lines it derives the order and delivery periods and a horizontal strip of
 * item images through ItemImageAdapter. A tap reports the header's no.
 */
package com.aldatix.preordercampaigns.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.Item
import com.aldatix.models.PreOrderCampaignHeader
import com.aldatix.models.PreOrderCampaignLine
import io.realm.Realm

/**
 * A card per pre-order campaign header: name, order and delivery periods of its lines, and the
 * images of their items. Layout mode 1 is a fixed-width card for a horizontal list; other modes
 * fill the width.
 */
class PreOrderCampaignHeaderAdapter(
    private val context: Context,
    private val realm: Realm,
    private val headers: List<PreOrderCampaignHeader>,
    private val layoutMode: Int,
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<PreOrderCampaignHeaderAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvName)
        val orderPeriod: TextView = view.findViewById(R.id.tvOrderStartEndDate)
        val deliveryPeriod: TextView = view.findViewById(R.id.tvShipmentStartEndDate)
        val images: RecyclerView = view.findViewById(R.id.rvItemImages)
    }

    override fun getItemCount() = headers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.listitem_pre_order_campaign_header, parent, false)
        // Mode 1 fixes the card at 280 dp converted with the screen density: at density 2 that is
        // 560 px.
        if (layoutMode == 1) view.layoutParams.width = (280 * context.resources.displayMetrics.density).toInt()
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val header = headers[position]
        // The lines are queried again on every bind, so each card is built from the realm's
        // current lines.
        val lines = realm.where(PreOrderCampaignLine::class.java).equalTo("headerNo", header.no).sort("lineNo").findAll()
        holder.name.text = header.name
        // Lines without a date are left out of the period; when no line has one, minOrNull and
        // maxOrNull give null.
        holder.orderPeriod.text = period("OrderPeriod", lines.mapNotNull { it.orderDateStart }, lines.mapNotNull { it.orderDateEnd })
        holder.deliveryPeriod.text =
            period("DeliveryPeriod", lines.mapNotNull { it.deliveryDateStart }, lines.mapNotNull { it.deliveryDateEnd })
        holder.images.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Each line's item is looked up, and lines whose item is missing are dropped. distinctBy
        // keeps one image when several lines share an item. A new layout manager and adapter are
        // set on every bind.
        holder.images.adapter =
            ItemImageAdapter(lines.mapNotNull { Item.getItemQuery(realm, it.itemId, false).findFirst() }.distinctBy { it.id })
        holder.itemView.setOnClickListener { onClick(header.no) }
    }

    /**
     * From the earliest start to the latest end (ISO dates order as text).
     */
    private fun period(key: String, starts: List<String>, ends: List<String>) =
        LocalizedStrings.getString(key) + ": " + PreOrderCampaignLine.getDayAndMonth(starts.minOrNull()) + "-" +
            PreOrderCampaignLine.getDayAndMonth(ends.maxOrNull())
}
