/*
 * Binds one card per campaign in the given RealmList and looks up the campaign's item in the realm
 * for its name and image. Prices and the discount come from the campaign itself. Each of these
 * labels is shown only when the campaign's visibility flag allows it, and a tap hands the campaign
 * to onClick.
 */
package com.aldatix.preordercampaigns.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.managers.ImageLoader
import com.aldatix.models.Campaign
import com.aldatix.shared.utils.AppUtils
import databinding.ListitemCampaignItemBinding
import io.realm.Realm
import io.realm.RealmList

/**
 * A card per campaign: its item with the campaign price, the former price and, when showDiscount,
 * the discount.
 */
class DiscountedItemsAdapter(
    private val context: Context,
    private val realm: Realm,
    private val showDiscount: Boolean,
    private val campaigns: RealmList<Campaign>,
    private val onClick: (Campaign) -> Unit
) : RecyclerView.Adapter<DiscountedItemsAdapter.ViewHolder>() {

    class ViewHolder(val binding: ListitemCampaignItemBinding) : RecyclerView.ViewHolder(binding.root)

    @SuppressLint("NotifyDataSetChanged")
    fun reloadData() = notifyDataSetChanged()

    override fun getItemCount() = campaigns.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ListitemCampaignItemBinding.inflate(LayoutInflater.from(context), parent))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val campaign = campaigns[position]!!
        // A campaign whose item the realm does not return leaves this row unbound.
        val item = campaign.getItem(realm) ?: return
        val binding = holder.binding
        binding.tvName.text = item.name
        binding.tvPrice.text = AppUtils.formatPrice(campaign.price)
        binding.tvOldPrice.visibility = if (campaign.isSalesPriceVisible) View.VISIBLE else View.GONE
        binding.tvOldPrice.text = AppUtils.formatPrice(campaign.salesPrice)
        // The strike-through flag is added to the existing paint flags, so any flags already set
        // stay set.
        binding.tvOldPrice.paintFlags = binding.tvOldPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        binding.tvDiscount.visibility = if (showDiscount && campaign.isDiscountPercentageVisible) View.VISIBLE else View.GONE
        // toInt drops the fraction, so 12.7 shows as -12%. The text is set even when the label is
        // hidden.
        binding.tvDiscount.text = AppUtils.formatDiscount(campaign.discountPercentage.toInt())
        // The card layout's action chip is hidden on campaign cards.
        binding.actionChip.visibility = View.GONE
        ImageLoader.load(binding.imgVisual, item.visual)
        binding.root.setOnClickListener { onClick(campaign) }
    }
}
