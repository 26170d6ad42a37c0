/*
 * Lists the sales lines of one item, one row per line, with the quantity in its unit, a unit price
 * per base unit, a total price, note visibility and a campaign discount or old price. Each bind
 * reads the line's item, units and campaigns from Realm, and may run a Realm transaction to look
 * up a pre-order campaign line. When that line is found the row turns green and its prices come
 * from the campaign line; otherwise they come from the sales line itself. Taps on a row's layout
 * go to the optional onLineClickListener.
 */
package com.aldatix.item.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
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
import com.aldatix.models.Campaign
import com.aldatix.models.PreOrderCampaignLine
import com.aldatix.models.Prices
import com.aldatix.models.SalesLine
import com.aldatix.shared.utils.AppUtils
import io.realm.Realm
import io.realm.RealmResults
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * salesLines is a live Realm result read by position on each bind, and realm and context are
 * handed unchanged to every SalesLineViewHolder.bind call; onLineClickListener may be null, in
 * which case taps do nothing.
 */
class SalesLineForItemAdapter(private val salesLines: RealmResults<SalesLine>, val realm: Realm, val context: Activity, private val onLineClickListener: ((SalesLine) -> Unit)?) :
    RecyclerView.Adapter<SalesLineForItemAdapter.SalesLineViewHolder>() {

    class SalesLineViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun getView(): View {
            return view
        }

        /**
         * Looked up once when the holder is built, while the other row views are looked up again
         * on each bind.
         */
        private val layoutLine: LinearLayout = view.findViewById(R.id.layoutLine)

        fun getLayout(): LinearLayout {
            return layoutLine
        }

        /**
         * The result goes into the ref so the caller can read it after the block passed to
         * executeTransaction returns. A lambda cannot assign a local val.
         */
        private fun queryPreOrderCampaignLine(
            preOrderCampaignLine: Ref.ObjectRef<PreOrderCampaignLine?>,
            realm: Realm,
            salesLine: SalesLine,
            transactionRealm: Realm
        ) {
            // Matches both lineNo and headerNo of the sales line; findFirst leaves the ref null
            // when no campaign line has that pair.
            preOrderCampaignLine.element = realm
                .where(PreOrderCampaignLine::class.java)
                .equalTo("lineNo", salesLine.preOrderCampaignLineNo)
                .and()
                .equalTo("headerNo", salesLine.preOrderCampaignNo)
                .findFirst()
        }

        @SuppressLint("ResourceAsColor", "SetTextI18n")
        fun bind(salesLine: SalesLine, realm: Realm, context: Activity) {
            // The views are found again on every bind, so a layout must contain all seven ids or
            // findViewById yields null and the non-null declared type throws.
            val tvQuantityWidthUnitOFMeasureCode: AppCompatTextView =
                itemView.findViewById(R.id.tvQuantityWidthUnitOFMeasureCode)
            val tvUnitPrice: AppCompatTextView = itemView.findViewById(R.id.tvUnitPrice)
            val tvNote: AppCompatTextView = itemView.findViewById(R.id.tvNote)
            val tvPrice: AppCompatTextView = itemView.findViewById(R.id.tvPrice)
            val icon: AppCompatImageView = itemView.findViewById(R.id.icon)
            val tvDiscount: AppCompatTextView = itemView.findViewById(R.id.tvDiscount)
            val tvOldPrice: AppCompatTextView = itemView.findViewById(R.id.tvOldPrice)

            // Only visibility is decided here: a null and an empty note both hide the view.
            if (salesLine.getNote().isNullOrEmpty() ) {
                tvNote.visibility = View.GONE
            } else
                tvNote.visibility = View.VISIBLE


            // Sets the discount and old price from a campaign first; if a pre-order campaign line
            // is found further down, its own flags overwrite both views.
            if (salesLine.item.isCampaign) {
                val campaign: Campaign? =
                    salesLine.item.getCampaignByUnitOfMeasure(realm, salesLine.getUnitOfMeasure())
                if (campaign != null) {
                    if (campaign.isDiscountPercentageVisible) {
                        tvDiscount.visibility = View.VISIBLE
                        tvDiscount.text =
                            AppUtils.formatPercentage((campaign.discountPercentage).roundToInt())
                    } else {
                        tvDiscount.visibility = View.GONE
                    }


                    if (campaign.isSalesPriceVisible) {
                        tvOldPrice.visibility = View.VISIBLE
                        // Shows the campaign price per base unit: a sales price of 24 for a unit
                        // holding 12 base units shows 2.
                        tvOldPrice.text = AppUtils.formatPrice(
                            campaign.salesPrice / salesLine.getUnitOfMeasure()
                                .getQuantityPer()
                        )
                    } else {
                        tvOldPrice.visibility = View.GONE
                    }
                } else {
                    tvDiscount.visibility = View.GONE
                    tvOldPrice.visibility = View.GONE
                }

            } else {
                tvDiscount.visibility = View.GONE
                tvOldPrice.visibility = View.GONE
            }


            // A pre-order line needs both a non-empty campaign number and a line number of zero or
            // more, and its campaign line must be found; otherwise it shows as an ordinary line.
            val preOrderCampaignLine: Ref.ObjectRef<PreOrderCampaignLine?> =
                Ref.ObjectRef()
            if (!salesLine.getPreOrderCampaignNo().isNullOrEmpty() && salesLine.getPreOrderCampaignLineNo() >= 0) {
                // The query runs inside a write transaction on realm, and its result is read from
                // the ref only after executeTransaction returns.
                realm.executeTransaction { transactionRealm ->
                    queryPreOrderCampaignLine(
                        preOrderCampaignLine,
                        realm,
                        salesLine,
                        transactionRealm
                    )
                }
            }
            // Green text and icon mark a line priced by a pre-order campaign.
            if (preOrderCampaignLine.element != null) {
                tvQuantityWidthUnitOFMeasureCode.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.success
                    )
                )
                tvUnitPrice.setTextColor(ContextCompat.getColor(context, R.color.success))
                tvPrice.setTextColor(ContextCompat.getColor(context, R.color.success))

                ImageTintUtils.tint(
                    icon, ContextCompat.getColor(context, R.color.success)
                )

                if (preOrderCampaignLine.element != null) {
                    var quantityText = ""
                    // The quantity text is built with the same four cases in both branches below,
                    // so a change to its format must be made in both. Example: 2 of a unit named
                    // Box holding 12 base units, where the sales unit holds 6 and is named Pack,
                    // is neither the base nor the sales unit; 12 % 6 is 0, so the third case shows
                    // 2 Box (12 / 6 = 2 Pack). With 10 base units per Box the remainder is 4 and
                    // the last case shows 2 Box (10 and the base unit's name).
                    if (salesLine.getUnitOfMeasure()
                            .getCode() == salesLine.item.getObjBaseUnitOfMeasure().getCode()
                    ) {
                        quantityText =
                            AppUtils.formatQuantity(salesLine.quantity) + " " + salesLine.getUnitOfMeasure()
                                .getName()
                    } else if (salesLine.getUnitOfMeasure()
                            .getCode() == salesLine.item.getObjSalesunitOfMeasure().getCode()
                    ) {
                        quantityText = AppUtils.formatQuantity(
                            salesLine.quantity
                        ) + " " +
                                salesLine.getUnitOfMeasure().getName() + " (" + AppUtils.formatQuantity(
                            salesLine.getUnitOfMeasure().getQuantityPer()
                        ) + " " + salesLine.item.getObjBaseUnitOfMeasure().getName() + ")"
                    } else if (salesLine.getUnitOfMeasure().getQuantityPer() % salesLine.item
                            .getObjSalesunitOfMeasure().getQuantityPer() == 0.0
                    ) {
                        quantityText = AppUtils.formatQuantity(
                            salesLine.quantity
                        ) + " " +
                                salesLine.getUnitOfMeasure().getName() + " (" + AppUtils.formatQuantity(
                            salesLine.getUnitOfMeasure().getQuantityPer() / salesLine.item
                                .getObjSalesunitOfMeasure().getQuantityPer()
                        ) + " " + salesLine.item.getObjSalesunitOfMeasure().getName() + ")"
                    } else {
                        quantityText = AppUtils.formatQuantity(
                            salesLine.quantity
                        ) + " " +
                                salesLine.getUnitOfMeasure().getName() + " (" + AppUtils.formatQuantity(
                            salesLine.getUnitOfMeasure().getQuantityPer()
                        ) + " " + salesLine.item.getObjBaseUnitOfMeasure().getName() + ")"
                    }
                    tvQuantityWidthUnitOFMeasureCode.text = quantityText
                    // The total uses the campaign line's price, not the sales line's: a price of
                    // 3.5 and a quantity of 4 show 14.
                    tvPrice.text =
                        AppUtils.formatPrice(preOrderCampaignLine.element!!.price * salesLine.quantity)

                    // The unit price is set only from an item unit whose code equals the campaign
                    // line's unit code, as that price divided by the unit's base quantity; if
                    // several units match, the last one wins.
                    for (ium in salesLine.item.getItemUnitOfMeasures()) {
                        Log.d("test_log", "-- " + preOrderCampaignLine.element!!.unitOfMeasureCode)
                        Log.d("test_log", "-- " + ium.getCode())
                        if (preOrderCampaignLine.element!!.unitOfMeasureCode == ium.getCode()) {
                            tvUnitPrice.text =
                                AppUtils.formatPrice(preOrderCampaignLine.element!!.price / ium.getQuantityPer()) + " (" + salesLine.item.getObjBaseUnitOfMeasure().getName() + ")"
                        }
                    }

                    // Unlike the campaign branch above, this percentage is passed to the formatter
                    // without rounding.
                    if (preOrderCampaignLine.element!!.isDiscountPercentageVisible) {
                        tvDiscount.visibility = View.VISIBLE
                        tvDiscount.text =
                            AppUtils.formatPercentage(preOrderCampaignLine.element!!.calculatedDiscountPercentage)
                    } else {
                        tvDiscount.visibility = View.GONE
                    }


                    if (preOrderCampaignLine.element!!.isSalesPriceVisible) {
                        tvOldPrice.visibility = View.VISIBLE
                        tvOldPrice.text = AppUtils.formatPrice(
                            preOrderCampaignLine.element!!.salesPrice / salesLine.getUnitOfMeasure()
                                .getQuantityPer()
                        )
                    } else {
                        tvOldPrice.visibility = View.GONE
                    }
                }
            } else {
                // A recycled row may still carry a pre-order line's green.
                tvQuantityWidthUnitOFMeasureCode.setTextColor(ContextCompat.getColor(context, R.color.highEmphasis))
                // Resets every colour the pre-order branch changes, with the icon going back to
                // the primary tint.
                tvUnitPrice.setTextColor(ContextCompat.getColor(context, R.color.highEmphasis))
                tvPrice.setTextColor(ContextCompat.getColor(context, R.color.highEmphasis))
                ImageTintUtils.tint(icon, ContextCompat.getColor(context, R.color.primary))
                var quantityText = ""
                if (salesLine.getUnitOfMeasure()
                        .getCode() == salesLine.item.getObjBaseUnitOfMeasure().getCode()
                ) {
                    quantityText =
                        AppUtils.formatQuantity(salesLine.quantity) + " " + salesLine.getUnitOfMeasure()
                            .getName()
                } else if (salesLine.getUnitOfMeasure()
                        .getCode() == salesLine.item.getObjSalesunitOfMeasure().getCode()
                ) {
                    quantityText = AppUtils.formatQuantity(
                        salesLine.quantity
                    ) + " " +
                            salesLine.getUnitOfMeasure().getName() + " (" + AppUtils.formatQuantity(
                        salesLine.getUnitOfMeasure().getQuantityPer()
                    ) + " " + salesLine.item.getObjBaseUnitOfMeasure().getName() + ")"
                } else if (salesLine.getUnitOfMeasure().getQuantityPer() % salesLine.item
                        .getObjSalesunitOfMeasure().getQuantityPer() == 0.0
                ) {
                    quantityText = AppUtils.formatQuantity(
                        salesLine.quantity
                    ) + " " +
                            salesLine.getUnitOfMeasure().getName() + " (" + AppUtils.formatQuantity(
                        salesLine.getUnitOfMeasure().getQuantityPer() / salesLine.item
                            .getObjSalesunitOfMeasure().getQuantityPer()
                    ) + " " + salesLine.item.getObjSalesunitOfMeasure().getName() + ")"
                } else {
                    quantityText = AppUtils.formatQuantity(
                        salesLine.quantity
                    ) + " " +
                            salesLine.getUnitOfMeasure().getName() + " (" + AppUtils.formatQuantity(
                        salesLine.getUnitOfMeasure().getQuantityPer()
                    ) + " " + salesLine.item.getObjBaseUnitOfMeasure().getName() + ")"
                }
                tvQuantityWidthUnitOFMeasureCode.text = quantityText
                // A line without a price is shown as "-"
                if (salesLine.actualPrice != Prices.NO_PRICE) {
                    // Per base unit, e.g. an actual price of 24 for a unit holding 12 base units
                    // shows 2 followed by the base unit's name; the total is actual price times
                    // quantity, e.g. 24 × 3 = 72.
                    tvUnitPrice.text =
                        AppUtils.formatPrice(salesLine.actualPrice / salesLine.getUnitOfMeasure()
                            .getQuantityPer()) + " (" + salesLine.item.getObjBaseUnitOfMeasure()
                            .getName() + ")"
                    tvPrice.text = AppUtils.formatPrice(salesLine.actualPrice * salesLine.quantity)

                    // When a unit price is present it replaces the unit price text just set,
                    // divided by the base quantity of the item unit whose code matches the line's
                    // unit; with no match the actual-price text stays.
                    if (salesLine.unitPrice != -1.0) {
                        for (itemUnitOfMeasure in salesLine.item.getItemUnitOfMeasures()) {
                            // Both the unit and its code are asserted non-null here, so a line
                            // without them throws instead of skipping the row.
                            if (salesLine.getUnitOfMeasure()!!.getCode()!!
                                    .contentEquals(itemUnitOfMeasure.getCode())
                            ) {
                                tvUnitPrice.text =
                                    AppUtils.formatPrice(salesLine.unitPrice / itemUnitOfMeasure.getQuantityPer()) +
                                            " (" + salesLine.item.getObjBaseUnitOfMeasure().getName() + ")"
                            }
                        }
                    }


                } else {
                    // Both prices are dashed together so a recycled row shows no stale amounts.
                    tvUnitPrice.text = "-"
                    tvPrice.text = "-"
                }

            }
        }
    }

    /**
     * The row is inflated against the parent for its layout params but not attached; RecyclerView
     * attaches it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SalesLineViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.listitem_units_added, parent, false)
        return SalesLineViewHolder(view)
    }

    override fun onBindViewHolder(holder: SalesLineViewHolder, position: Int) {
        // Indexing RealmResults can yield null, and then neither bind nor the click listener runs
        // for that row.
        val salesLine = salesLines[position]
        salesLine?.let {
            holder.bind(salesLine, realm, context)
            // The listener captures the salesLine bound here, so a tap reports the line shown at
            // bind time.
            holder.getLayout().setOnClickListener { onLineClickListener?.invoke(salesLine) }
        }
        // The last row has no separator below it
        if (position == itemCount - 1) {
            val view = holder.getView()
            view.findViewById<View>(R.id.divider).visibility = View.GONE
        } else holder.getView().findViewById<View>(R.id.divider).visibility = View.VISIBLE
    }

    override fun getItemCount(): Int {
        // Follows the live Realm results, so the count reflects the results at the moment
        // RecyclerView asks.
        return salesLines.size
    }
}
