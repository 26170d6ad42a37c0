/*
 * Shows one selectable card for each unit of measure of an item. If preOrderCampaignLines is
 * given, it is read at the same index as the units, so it needs at least as many entries. bind
 * fills the name, the quantity text, the in-basket mark, a unit price and a discount label. It
 * also rebuilds a detail panel with minimum-quantity price rows and deposit rows, and styles the
 * card by comparing its code with selectedUnitOfMeasureCode. A click marks the adapter selected
 * and hands the unit, the matching line and the position to selectListener. From then on the
 * detail panel is shown or hidden with animation when useAnimation is set.
 */
package com.aldatix.item.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import extensions.ImageTintUtils
import com.aldatix.EdafApplication
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.managers.BasketManager
import com.aldatix.managers.LocalizedStrings
import com.aldatix.managers.ViewAnimator
import com.aldatix.models.Campaign
import com.aldatix.models.DepositReference
import com.aldatix.models.Item
import com.aldatix.models.PreOrderCampaignLine
import com.aldatix.models.UnitOfMeasure
import com.aldatix.shared.utils.AppUtils
import io.realm.Realm
import kotlin.math.roundToInt
import widget.InfoRowView

/**
 * bind compares selectedUnitOfMeasureCode with each unit's code, and nothing in this adapter
 * assigns it. A new selection only shows after the caller changes it and rebinds.
 */
class UnitOfMeasureAdapter(
    val realm: Realm,
    val context: Context,
    var selectedUnitOfMeasureCode: String,
    private val item: Item,
    private val unitOfMeasures: ArrayList<UnitOfMeasure>,
    private val preOrderCampaignLines: ArrayList<PreOrderCampaignLine>?,
    private val useAnimation: Boolean,
    private val selectListener: (unitOfMeasure: UnitOfMeasure, preOrderCampaignLine: PreOrderCampaignLine?, position: Int) -> Unit
) : RecyclerView.Adapter<UnitOfMeasureAdapter.UnitOfMeasureViewHolder>() {
    /**
     * Stays false until the first click, so styling on the first display is applied without
     * animation.
     */
    var selected = false
    /**
     * Set by bind to the position of the card whose code is selected, and by a click to the
     * clicked position.
     */
    var selectedPosition = 0

    inner class UnitOfMeasureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val name: AppCompatTextView = itemView.findViewById(R.id.tvUnitOfMeasureName)
        private val quantity: AppCompatTextView = itemView.findViewById(R.id.tvQuantityPer)
        private val isAddedToBasket: AppCompatImageView =
            itemView.findViewById(R.id.imgIsAddedToBasket)
        private val tvDiscount: AppCompatTextView =
            itemView.findViewById(R.id.tvDiscount)
        private val tvPrice: AppCompatTextView = itemView.findViewById(R.id.tvPrice)
        private val tvIsCampaign: AppCompatTextView = itemView.findViewById(R.id.tvIsCampaign)
        val cardLayout: LinearLayout = itemView.findViewById(R.id.layoutCard)
        val layout: RelativeLayout = itemView.findViewById(R.id.layout)
        private val layoutUnitOfMeasureDetail: LinearLayout =
            itemView.findViewById(R.id.layoutUnitOfMeasureDetail)
        private val image: AppCompatImageView = itemView.findViewById(R.id.imgUnitOfMeasureIcon)

        @SuppressLint("SetTextI18n")
        fun bind(
            unitOfMeasure: UnitOfMeasure,
            preOrderCampaignLine: PreOrderCampaignLine?,
            pos: Int
        ) {
            this.name.text = unitOfMeasure.name
            // An empty measure text hides the quantity view instead of showing a blank label.
            var notBase = item.getMeasureTextForWithoutBaseUnit(unitOfMeasure).uppercase(EdafApplication.getCurrentLocale())

            if (notBase.isEmpty())
                this.quantity.visibility = View.GONE
            else {

                this.quantity.visibility = View.VISIBLE
                this.quantity.text = notBase

            }

            // -1.0 is also passed as the lookup's default, and it counts as "not in basket" in the
            // check below.
            var basketQuantity: Double = -1.0

            if (preOrderCampaignLine != null)
                basketQuantity = BasketManager.getBasketQuantityOfItem(
                    item,
                    unitOfMeasure,
                    preOrderCampaignLine.headerNo!!,
                    preOrderCampaignLine.lineNo,
                    -1.0
                )

            else
                basketQuantity =
                    BasketManager.getBasketQuantityOfItem(item, unitOfMeasure, "", 0, -1.0)

            // Only a strictly positive quantity shows the mark, so the -1.0 default hides it.
            if (basketQuantity > 0.0)
                this.isAddedToBasket.visibility = View.VISIBLE
            else
                this.isAddedToBasket.visibility = View.GONE

            // The price is shown per single quantity: a price of 12.00 with quantityPer 6 shows
            // 2.00. The campaign line's price replaces the unit's price when a line is given.
            this.tvPrice.text = (if (preOrderCampaignLine == null) AppUtils.formatMoney(
                unitOfMeasure.price / unitOfMeasure.quantityPer
            ) else AppUtils.formatMoney(preOrderCampaignLine.price / unitOfMeasure.quantityPer))

            // Hidden first on every bind, so a recycled holder does not keep a previous unit's
            // discount.
            this.tvDiscount.visibility = View.GONE

            // The Campaign is found by item id and unit code. Its percentage is rounded before
            // display, so 12.6 shows as 13.
            if (item.isCampaign) {
                val campaign =
                    realm.where(Campaign::class.java).equalTo(
                        "itemId",
                        item.id
                    ).equalTo("unitOfMeasureCode", unitOfMeasure.code).findFirst()
                if (campaign != null && campaign.isDiscountPercentageVisible) {
                    this.tvDiscount.text = AppUtils.formatPercentage(campaign.discountPercentage.roundToInt())
                    this.tvDiscount.visibility = View.VISIBLE
                }
            }
            // A campaign line's own calculated discount overwrites whatever the Campaign lookup
            // put in the label.
            if (preOrderCampaignLine != null) {
                tvDiscount.visibility = View.VISIBLE
                tvDiscount.text =
                    AppUtils.formatPercentage(preOrderCampaignLine.calculatedDiscountPercentage)
            }
            if (preOrderCampaignLine != null) {
                tvIsCampaign.visibility = View.GONE
            }

            // The rows of the unit this holder showed before are removed, so binding again shows
            // only this unit's rows, header and margins.
            layoutUnitOfMeasureDetail.removeAllViews()
            // Right after removeAllViews the count is 0, so this block runs on every bind.
            if (layoutUnitOfMeasureDetail.childCount == 0) {

                // Minimum-quantity price rows are built only for cards without a campaign line.
                if (preOrderCampaignLine == null) {
                    unitOfMeasure.minimumQuantityPrices.forEach {
                        val row = InfoRowView(context)

                        // The first placeholder gets the quantity and unit name, and the second
                        // gets the per-quantity price. For example, a minimum of 10 "Box" at price
                        // 60 with quantityPer 6 fills "10 Box" and 10.00.
                        row.setTitleText(LocalizedStrings.instance.get("ForPurchasesOverQuantity").replace("%1\$@", (AppUtils.formatQuantity(it.minimumQuantity) + " " + unitOfMeasure.name)).replace("%2\$@", AppUtils.formatMoney(it.price / unitOfMeasure.quantityPer)) )

                        row.setIconDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_shopping_basket
                            )
                        )

                        // Each detail row is indented 6dp and spaced 12dp from the one above.
                        val params = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        params.setMargins(
                            ImageTintUtils.dpToPx(6f, context),
                            ImageTintUtils.dpToPx(12f, context),
                            0,
                            0
                        )
                        row.layoutParams = params
                        layoutUnitOfMeasureDetail.addView(row)
                    }

                    // The card keeps its current width and height but gets an 8dp top margin. That
                    // margin is taken back to 0 below when no minimum-quantity rows were added.
                    val params1 = RelativeLayout.LayoutParams(
                        cardLayout.layoutParams.width,
                        cardLayout.layoutParams.height
                    )

                    params1.setMargins(
                        0,
                        AppUtils.dpToPx(8f, context).toInt(),
                        0,
                        0
                    )
                    cardLayout.layoutParams = params1

                    // Deposit rows are added later, so at this point the panel holds only
                    // minimum-quantity rows. The header is shown only if there is at least one.
                    if (layoutUnitOfMeasureDetail.childCount > 0) {
                        tvIsCampaign.visibility = View.VISIBLE
                        tvIsCampaign.text =
                            LocalizedStrings.instance.get("MinimumQuantityPrices")
                                .uppercase(EdafApplication.getCurrentLocale())

                    } else {
                        tvIsCampaign.visibility = View.GONE
                        val params2 = RelativeLayout.LayoutParams(
                            cardLayout.layoutParams.width,
                            cardLayout.layoutParams.height
                        )

                        params2.setMargins(
                            0,
                            0,
                            0,
                            0
                        )
                        cardLayout.layoutParams = params2
                    }
                }

                // Deposit rows are added whether or not a campaign line is given, after any
                // minimum-quantity rows.
                if (item.hasDeposit) {

                    var depositReferences =
                        realm.where(DepositReference::class.java).equalTo(
                            "itemId",
                            item.id
                        ).findAll()

                    depositReferences.forEach {

                        // Only references for this card's unit code are used. A reference whose
                        // deposit item is not found is skipped.
                        if (unitOfMeasure.code == it.unitOfMeasureCode) {
                            val row = InfoRowView(context)
                            val depositItem = Item.getItemQuery(realm, it.depositItemId, false).findFirst()
                                ?: return@forEach

                            // The title reads as the unit's quantityPer times the deposit's
                            // per-unit price, followed by the deposit's base unit and name. For
                            // example, quantityPer 6 and a deposit price of 0.50 for quantityPer 2
                            // give "6 x 0.25 / …".
                            row.setTitleText(LocalizedStrings.instance.get("Deposits") + ": " + AppUtils.formatQuantity(unitOfMeasure.quantityPer) + " x " + AppUtils.formatMoney(
                                depositItem.objSalesunitOfMeasure.price / depositItem.objSalesunitOfMeasure.quantityPer
                            ) + " / " + depositItem.objBaseUnitOfMeasure.name + " " + depositItem.name)

                            row.setIconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lightbulb))

                            val params = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            params.setMargins(
                                ImageTintUtils.dpToPx(6f, context),
                                ImageTintUtils.dpToPx(12f, context),
                                0,
                                0
                            )
                            row.layoutParams = params
                            layoutUnitOfMeasureDetail.addView(row)
                        }
                    }
                }
            }

            this.image.setImageDrawable(ContextCompat.getDrawable(context, unitOfMeasure.getUnitOfMeasureDrawable()))
            // Only the selected card gets the selected background and colors and shows its detail
            // panel. Every other card hides its panel.
            if (selectedUnitOfMeasureCode == unitOfMeasure.code) {
                this.cardLayout.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_rounded_rect_8dp_selected)
                ImageTintUtils.applyColor(quantity, ContextCompat.getColor(context, R.color.surface))
                this.quantity.setTextColor(ContextCompat.getColor(context, R.color.primary))

                applyVisibility(layoutUnitOfMeasureDetail, selected, true)

                selectedPosition = pos
            } else {
                this.cardLayout.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_rounded_rect_8dp_surface)
                ImageTintUtils.applyColor(quantity, ContextCompat.getColor(context, R.color.surfacePrimary))
                this.quantity.setTextColor(ContextCompat.getColor(context, R.color.onPrimaryVariant))

                applyVisibility(layoutUnitOfMeasureDetail, selected, false)

            }

            // For a campaign-line card the minimum-quantity block above was skipped. This sets the
            // card to full width, wrap height and no margins.
            if (preOrderCampaignLine != null) {
                val params2 = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                params2.setMargins(
                    0,
                    0,
                    0,
                    0
                )
                cardLayout.layoutParams = params2
            }
        }
    }

    /**
     * A click does not change selectedUnitOfMeasureCode or refresh any row. The restyling depends
     * on selectListener doing that.
     */
    private fun onUnitOfMeasureClick(position: Int, view: View) {
        selected = true
        val unitOfMeasure = unitOfMeasures[position]
        // The campaign line is taken at the same index as the unit, or null when no lines were
        // given.
        selectListener(unitOfMeasure, preOrderCampaignLines?.get(position), position)

        selectedPosition = position
    }

    /**
     * Animation is used only after a first click and with useAnimation set. Otherwise visibility
     * is switched at once, as on first display and on ordinary rebinds.
     */
    private fun applyVisibility(
        view: View,
        isSelected: Boolean,
        shouldBeVisible: Boolean
    ) {
        if (isSelected && useAnimation) {
            if (shouldBeVisible) {
                ViewAnimator.show(view) { false }
            } else {
                ViewAnimator.hide(view)
            }
        } else {
            if (shouldBeVisible) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int {
        return unitOfMeasures.size
    }

    override fun onBindViewHolder(holder: UnitOfMeasureViewHolder, position: Int) {
        val unitOfMeasure = unitOfMeasures[position]
        // The click listener is set again on each bind, so a recycled holder reports its current
        // position.
        holder.bind(unitOfMeasure, preOrderCampaignLines?.get(position), position)
        holder.cardLayout.setOnClickListener { view ->
            onUnitOfMeasureClick(position, view)
        }
        // Only the first row gets the extra 12dp top margin. It is changed in place on the
        // existing params, and taken back on a holder rebound to another row.
        val params = (holder.layout.layoutParams as RecyclerView.LayoutParams)
        if (position == 0) {
            params.setMargins(
                params.leftMargin,
                AppUtils.dpToPx(12f, context).toInt(),
                params.rightMargin,
                params.bottomMargin
            )
        } else params.topMargin = 0
    }

    /**
     * The card is inflated without attaching, so RecyclerView adds it and the card's layout params
     * come from the parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitOfMeasureViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_product_detail_unit_of_measure_card, parent, false)
        return UnitOfMeasureViewHolder(view)
    }
}
