/*
 * One view holder serves two roles over the same layout. bindPriceGroup shows the header part with
 * a unit-of-measure name and fills a nested RecyclerView through PriceListAdapter. bindPrices
 * shows the single-line part for one price of that unit. A tap on a nested row runs the lambda
 * created in bindPriceGroup, which stores the chosen price through
 * NewItemPriceGroupPricesActivity.savePriceGroupSelection and then calls the activity's
 * onBackPressed. bindPriceGroup needs a non-null context because it asserts it with !!.
 */
package com.aldatix.item.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.item.activity.NewItemPriceGroupPricesActivity
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.Prices
import com.aldatix.models.PricesListWithMeasureCode
import com.aldatix.models.UnitOfMeasure
import com.aldatix.shared.utils.AppUtils

class PriceGroupViewHolder(itemView: View, val context: Activity?) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * This is public so that PriceListAdapter can attach the price-row click listener to it.
     */
    val singleLineLayout = itemView.findViewById<ConstraintLayout>(R.id.layoutSingleLine)

    /**
     * Orders ascending by code, and both arguments must be non-null because of the !! assertions.
     */
    private fun comparePriceCodes(prices1: Prices?, prices2: Prices?) =
        prices1?.code!!.compareTo(prices2!!.code)

    @SuppressLint("SetTextI18n")
    fun bindPrices(
        prices: ArrayList<Prices>,
        unitOfMeasure: UnitOfMeasure,
        baseUnitOfMeasureName: String,
        position: Int,
    ) {
        val lineHeaderLayout = itemView.findViewById<LinearLayout>(R.id.layoutLineHeader)
        singleLineLayout.visibility = View.VISIBLE
        lineHeaderLayout.visibility = View.GONE

        val tvInfoTitle = itemView.findViewById<TextView>(R.id.tvAdditionalTitle4)
        val tvPrice = itemView.findViewById<TextView>(R.id.tvAdditionalTitle3)
        val tvTitle = itemView.findViewById<TextView>(R.id.tvAdditionalTitle)
        val tvSubTitle = itemView.findViewById<TextView>(R.id.tvAdditionalTitle2)

        // The shared list is sorted in place on every bind, so position indexes the sorted order.
        // The selection lambda in bindPriceGroup reads this same list object, so a tapped index
        // resolves to the price that was shown.
        prices.sortWith { o1, o2 ->
            comparePriceCodes(o1, o2)
        }

        tvTitle.text = prices[position].code
        var priceSuffix = " $baseUnitOfMeasureName"

        val packagePrice = prices[position].price
        // Example: a price of 12 with quantityPer 6 gives a per-unit price of 2. The two differ,
        // so the package price is shown in brackets and the per-unit price gets the base unit name
        // as a suffix. With quantityPer 1 both are equal, so the bracket is hidden and the suffix
        // is dropped.
        val perUnitPrice = prices[position].price / unitOfMeasure.quantityPer

        // The package price is only shown when it differs from the per-unit price
        if (AppUtils.isSamePrice(packagePrice, perUnitPrice)) {
            tvInfoTitle.visibility = View.GONE
            priceSuffix = ""
        } else {
            tvInfoTitle.visibility = View.VISIBLE
            tvInfoTitle.text = "(${AppUtils.formatPrice(prices[position].price)})"
        }

        tvPrice.text = "${AppUtils.formatPrice(perUnitPrice)}$priceSuffix"
        // The MOQ is rounded to the nearest whole number, for example 2.5 shows as 3. A zero or
        // negative minimum clears the text so a recycled row shows no stale value.
        if (prices[position].minimumQuantity > 0.0) {
            tvSubTitle.text =
                "(${LocalizedStrings.translate("MOQ")}: ${Math.round(prices[position].minimumQuantity).toInt()})"
        } else tvSubTitle.text = ""
        if (prices[position].type == 3) {
            tvTitle.text = LocalizedStrings.translate("All")
        }
    }

    fun bindPriceGroup(
        prices: ArrayList<PricesListWithMeasureCode>,
        baseUnitOfMeasureName: String,
        position: Int,
    ) {
        val lineHeaderLayout = itemView.findViewById<LinearLayout>(R.id.layoutLineHeader)
        // This is the reverse of bindPrices, which shows the single-line part and hides the
        // header.
        itemView.findViewById<ConstraintLayout>(R.id.layoutSingleLine).visibility = View.GONE
        lineHeaderLayout.visibility = View.VISIBLE

        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val rView = itemView.findViewById<RecyclerView>(R.id.rView)

        tvTitle.text = prices[position].unitOfMeasure.name

        // A new nested adapter is created on every bind, so the lambda always captures this row's
        // position.
        val listAdapter = PriceListAdapter(
            prices[position].prices,
            context!!,
            prices[position].unitOfMeasure,
            baseUnitOfMeasureName
        ) {
            // This is the same per-unit calculation that bindPrices displays, so the saved base
            // price matches what the user saw.
            val basePrice = prices[position].prices[it].price / prices[position].unitOfMeasure.quantityPer
            NewItemPriceGroupPricesActivity.savePriceGroupSelection(
                basePrice,
                prices[position].prices[it].price,
                prices[position].prices[it].minimumQuantity,
                prices[position].unitOfMeasure.code
            )
            context.onBackPressed()
        }

        rView.layoutManager = LinearLayoutManager(context)
        rView.adapter = listAdapter
    }
}
