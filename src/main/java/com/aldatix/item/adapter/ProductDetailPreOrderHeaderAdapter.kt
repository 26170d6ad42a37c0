/*
 * Shows the pre-order campaign headers for one item as cards in a RecyclerView. For each header,
 * bind queries Realm for the campaign lines of that header and item. It fills the date ranges from
 * the first line and turns each line's price into a per-unit price to find the lowest "from" price
 * and its discount. It also lists the item's basket lines in that campaign and shows an
 * added-to-basket icon in place of the detail button when there are any. Tapping a card passes the
 * header number and the cheapest line's number to the caller's listener.
 */
package com.aldatix.item.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import extensions.ImageTintUtils
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.managers.BasketManager
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.Item
import com.aldatix.models.PreOrderCampaignHeader
import com.aldatix.models.PreOrderCampaignLine
import com.aldatix.shared.utils.AppUtils
import com.aldatix.shared.views.TranslatableTextView
import io.realm.Realm

/**
 * The header list is only read by index and size, so it fixes the card count. The realm is queried
 * on every bind, so it has to be usable on the thread that binds the views.
 */
class ProductDetailPreOrderHeaderAdapter(
    private val preOrderCampaignHeaders: List<PreOrderCampaignHeader>,
    val item: Item,
    val realm: Realm,
    val context: Context,
    val clickCampaignLineDetailListener: (String, Int) -> Unit
) : RecyclerView.Adapter<ProductDetailPreOrderHeaderAdapter.ViewHolder>() {
    /**
     * The holder clears its sales line rows and price texts on each call, so a recycled holder
     * does not keep rows from an earlier header.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(preOrderCampaignHeaders[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself. Passing parent
        // still applies the layout's root parameters.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_product_detail_preorder_header_card, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return preOrderCampaignHeaders.size
    }

    /**
     * Inner so that bind can reach the adapter's item, realm, context and listener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvHeaderName: AppCompatTextView
        private val tvOrderDateStartEnd: AppCompatTextView
        private val tvDeliveryDateStartEnd: AppCompatTextView
        private val tvDiscount: AppCompatTextView
        private val tvFromPrice: AppCompatTextView
        val btnDetail: LinearLayout
        val tvDetail: TranslatableTextView
        val layoutCampaignHeaderCard: LinearLayout
        val layoutSalesLines: LinearLayout
        val imgIsAddedToBasket: AppCompatImageView

        /**
         * Views are looked up once per holder, not on every bind.
         */
        init {
            tvHeaderName = itemView.findViewById(R.id.tvHeaderName)
            tvOrderDateStartEnd = itemView.findViewById(R.id.tvOrderDateStartEnd)
            tvDeliveryDateStartEnd = itemView.findViewById(R.id.tvDeliveryDateStartEnd)
            tvDiscount = itemView.findViewById(R.id.tvDiscount)
            tvFromPrice = itemView.findViewById(R.id.tvFromPrice)

            btnDetail = itemView.findViewById(R.id.btnDetail)
            tvDetail = itemView.findViewById(R.id.tvDetail)
            layoutCampaignHeaderCard = itemView.findViewById(R.id.layoutCampaignHeaderCard)
            layoutSalesLines = itemView.findViewById(R.id.layoutSalesLines)
            imgIsAddedToBasket = itemView.findViewById(R.id.imgIsAddedToBasket)
        }

        @SuppressLint("SetTextI18n")
        fun bind(preOrderCampaignHeader: PreOrderCampaignHeader) {

            // Both conditions must match, so lines of this header that belong to other items are
            // left out.
            val lines = realm.where(PreOrderCampaignLine::class.java)
                .equalTo("headerNo", preOrderCampaignHeader.no)
                .and()
                .equalTo("itemId", item.id).findAll()

            // unit price -> discount percentage
            val discountMap = mutableMapOf<Double, Int>()
            val basket = BasketManager.getSalesLines()
            // Only basket lines for this item in this campaign count. They decide the rows listed
            // below and the basket icon.
            val basketLines =
                basket.filter { it.item.id == item.id && it.preOrderCampaignNo == preOrderCampaignHeader.no }
                    .toTypedArray()

            tvHeaderName.text = preOrderCampaignHeader.name
            // Only the first matching line supplies the order and delivery dates. Dates on the
            // other lines are not shown.
            tvOrderDateStartEnd.text =
                PreOrderCampaignLine.getDayAndMonth(lines[0]?.orderDateStart) + " - " + PreOrderCampaignLine.getDayAndMonth(lines[0]?.orderDateEnd)
            tvDeliveryDateStartEnd.text =
                PreOrderCampaignLine.getDayAndMonth(lines[0]?.deliveryDateStart) + " - " + PreOrderCampaignLine.getDayAndMonth(lines[0]?.deliveryDateEnd)

            // Rows are built in code below, so rows left by an earlier bind are removed first.
            layoutSalesLines.removeAllViews()
            var addedToBasket = false

            lines.forEach { line ->

                item.itemUnitOfMeasures.firstOrNull {
                    it.code == line.unitOfMeasureCode
                }?.let {
                    // For example, a price of 12.0 on a unit with quantityPer 6 gives the key 2.0.
                    // A line whose unit code is not among the item's units adds nothing. When two
                    // lines share a per-unit price, the later line's discount overwrites the
                    // earlier one.
                    discountMap[line.price / it.quantityPer] =
                        line.calculatedDiscountPercentage
                }
            }

            // Each basket line becomes one row, ordered by lineNo. Any row at all marks the card
            // as added to the basket.
            basketLines.sortedBy { it.lineNo }.forEach { salesLine ->

                addedToBasket = true
                val source = salesLine.getPreOrderCampaignLine(realm)

                val lineContainer = LinearLayout(context)
                val line1 = AppCompatTextView(context)
                val line2 = AppCompatTextView(context)
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,    // genişlik
                    LinearLayout.LayoutParams.WRAP_CONTENT     // yükseklik
                ).apply {
                    // setMargins takes pixels, so these gaps are 12 px and not density-scaled.
                    setMargins(0, 12, 0, 12)  // left, top, right, bottom
                }
                lineContainer.layoutParams = params
                layoutSalesLines.addView(lineContainer)

                lineContainer.addView(line1)
                lineContainer.addView(line2)

                line1.setTextColor(ContextCompat.getColor(context, R.color.defHighEmphasis))
                line2.setTextColor(ContextCompat.getColor(context, R.color.defMediumEmphasis))

                // The total is the campaign price times the basket quantity. For example, 2.5 × 4
                // gives 10.0. Without its campaign line the line's own price is used.
                line1.text =
                    AppUtils.formatPrice((source?.price ?: salesLine.actualPrice) * salesLine.quantity) + "  "
                line2.text =
                    AppUtils.formatQuantity(salesLine.quantity) + " " + salesLine.unitOfMeasure.name

                // Below API 23 only the overload that takes a Context exists. From 23 on, the
                // overload without it is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    line1.setTextAppearance(
                        context,
                        R.style.EdfTypographySubtitle
                    )
                    line2.setTextAppearance(
                        context,
                        R.style.EdfTypographySubtitle
                    )
                } else {
                    line1.setTextAppearance(R.style.EdfTypographySubtitle)
                    line2.setTextAppearance(R.style.EdfTypographySubtitle)
                }
            }

            // The lowest per-unit price drives the "from" text and the discount shown beside it.
            // Map keys are unique, so at most one entry matches. Without any, both stay empty.
            tvFromPrice.text = ""
            tvDiscount.text = ""
            discountMap.minOfOrNull { it.key }?.let { min ->
                tvFromPrice.text = LocalizedStrings.getString("FromPrice").replace("%@", AppUtils.formatPrice(min))

                discountMap.forEach {
                    if (min == it.key) {
                        tvDiscount.text = AppUtils.formatDiscount(it.value)
                    }
                }
            }

            tvDetail.text = ImageTintUtils.formatText(tvDetail.text.toString())

            // The icon and the detail button swap, so exactly one of them is visible.
            if (addedToBasket) {
                imgIsAddedToBasket.visibility = View.VISIBLE
                btnDetail.visibility = View.GONE
            } else {
                imgIsAddedToBasket.visibility = View.GONE
                btnDetail.visibility = View.VISIBLE
            }

            layoutCampaignHeaderCard.setOnClickListener {

                val minPrice: Double? = discountMap.minOfOrNull { it.key }

                // first campaign line whose unit price is the lowest one
                var lineNo = 0
                for (preOrderCampaignLine in lines) {

                    // A line whose unit is not found on the item keeps a price of 0.0.
                    var price = 0.0

                    preOrderCampaignLine.getUnitOfMeasure(item)?.quantityPer?.let { quantity ->
                        price = preOrderCampaignLine.price / quantity
                    }

                    // If discountMap is empty, minPrice is null and nothing matches, so lineNo
                    // stays 0. The same happens when no computed price equals the minimum.
                    if (price == minPrice) {
                        lineNo = preOrderCampaignLine.lineNo
                        break
                    }
                }
                // The header number must be set here, because the !! throws on null.
                clickCampaignLineDetailListener(preOrderCampaignHeader.no!!, lineNo)
            }
        }
    }
}
