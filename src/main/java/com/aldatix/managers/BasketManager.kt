/*
 * Keeps the basket in Realm, finding the header by the current customer's id and creating it on
 * the first change. increaseItem, decreaseItem and setItem all lead into change, which checks the
 * quantity and price, picks or creates the target line, writes it in one transaction, then
 * notifies the listeners and reports through the BasketCallback. Lines are matched by item id,
 * unit code and campaign no, and by campaign line no only when a campaign no is given.
 */
package com.aldatix.managers

import com.aldatix.EdafApplication
import com.aldatix.models.Item
import com.aldatix.models.PreOrderCampaignLine
import com.aldatix.models.Prices
import com.aldatix.models.SalesHeader
import com.aldatix.models.SalesLine
import com.aldatix.models.UnitOfMeasure
import com.aldatix.shared.utils.AppUtils
import java.util.UUID

/**
 * The current customer's basket: one SalesHeader with its SalesLines. A line holds an item in one
 * unit, optionally under a pre-order campaign line (a non-empty campaign no; without one the line
 * number means nothing). With split sales lines every addition is a line of its own.
 */
object BasketManager {

    class BasketFailure(val reason: FailureReason, val message: String) {
        enum class FailureReason {
            UNDERCOSTREASONREQUIRED,
            NEGATIVEQUANTITYNOTALLOWED,
            NOPRICE
        }

        fun reason() = reason
        fun message() = message
    }

    /**
     * A set in insertion order: adding the same lambda twice keeps a single entry, and listeners
     * run in the order they were added.
     */
    private val listeners = LinkedHashSet<() -> Unit>()

    /**
     * Called after every basket change.
     */
    fun addListener(listener: () -> Unit) = listeners.add(listener)

    /**
     * Removal only finds the same lambda instance that was added.
     */
    fun removeListener(listener: () -> Unit) = listeners.remove(listener)

    private val realm get() = EdafApplication.getRealm()

    /**
     * Returns null until the first change creates the header.
     */
    private fun header(): SalesHeader? =
        realm.where(SalesHeader::class.java).equalTo("customerId", AppUtils.getCustomer().id).findFirst()

    fun getSalesLines(): List<SalesLine> = header()?.lines?.toList() ?: emptyList()

    /**
     * Units are compared by code, so a null unit matches lines that have no unit.
     */
    private fun linesOf(item: Item, unit: UnitOfMeasure?, campaignNo: String, campaignLineNo: Int) =
        getSalesLines().filter {
            it.item?.id == item.id && it.unitOfMeasure?.code == unit?.code && it.preOrderCampaignNo == campaignNo &&
                (campaignNo.isEmpty() || it.preOrderCampaignLineNo == campaignLineNo)
        }

    /**
     * The quantity of the item in this unit under this campaign line. A price other than -1.0
     * leaves out lines set at another custom price.
     */
    fun getBasketQuantityOfItem(item: Item, unit: UnitOfMeasure?, campaignNo: String, campaignLineNo: Int, price: Double = -1.0): Double =
        linesOf(item, unit, campaignNo, campaignLineNo)
            .filter { price == -1.0 || it.unitPrice == -1.0 || it.unitPrice == price }
            .sumOf { it.quantity }

    fun increaseItem(item: Item, quantity: Double, unit: UnitOfMeasure?, price: Double?, campaignNo: String, campaignLineNo: Int, callback: BasketCallback) {
        val current = getBasketQuantityOfItem(item, unit, campaignNo, campaignLineNo)
        // With split lines the added quantity goes into a new line of its own; otherwise the line
        // gets the new total. Example: 3 in the basket and 2 added gives a new line of 2 when
        // split, or one line of 5.
        change(item, if (AppUtils.getAppSetting().splitSalesLinesEnabled) quantity else current + quantity, unit, price, null, null,
            campaignNo, campaignLineNo, AppUtils.getAppSetting().splitSalesLinesEnabled, callback)
    }

    fun decreaseItem(item: Item, quantity: Double, unit: UnitOfMeasure?, campaignNo: String, campaignLineNo: Int, callback: BasketCallback) {
        val lines = linesOf(item, unit, campaignNo, campaignLineNo)
        val last = lines.lastOrNull()
        // With split lines and several matching lines, only the last is reduced; for lines of 2
        // and 4, decreasing by 1 leaves 2 and 3.
        if (AppUtils.getAppSetting().splitSalesLinesEnabled && last != null && lines.size > 1) {
            change(item, last.quantity - quantity, unit, null, null, null, campaignNo, campaignLineNo, false, callback, last)
        } else {
            // One line of 5 decreased by 5 reaches 0 and is deleted; with no line at all,
            // decreasing by 1 asks for -1, which is refused unless negatives are allowed.
            change(item, (last?.quantity ?: 0.0) - quantity, unit, null, null, null, campaignNo, campaignLineNo, false, callback)
        }
    }

    /**
     * Sets the quantity of the item in this unit, at an optional custom price, with the reason for
     * an under-cost price and a note.
     */
    fun setItem(
        item: Item,
        quantity: Double,
        unit: UnitOfMeasure?,
        price: Double?,
        underCostReason: String?,
        note: String?,
        campaignNo: String,
        campaignLineNo: Int,
        newLine: Boolean = false,
        negativePrice: Boolean = false,
        callback: BasketCallback
    ) = change(item, if (negativePrice) -quantity else quantity, unit, price, underCostReason, note, campaignNo, campaignLineNo, newLine, callback)

    private fun change(
        item: Item,
        quantity: Double,
        unit: UnitOfMeasure?,
        price: Double?,
        underCostReason: String?,
        note: String?,
        campaignNo: String,
        campaignLineNo: Int,
        newLine: Boolean,
        callback: BasketCallback,
        target: SalesLine? = null
    ) {
        // The campaign line no is stored only under a campaign; otherwise it is 0.
        val lineNo = if (campaignNo.isEmpty()) 0 else campaignLineNo
        // Checked before anything is written, so a refused change leaves the basket as it was.
        if (quantity < 0.0 && !AppUtils.getAppSetting().negativeQuantitiesAllowed) {
            callback.onFailure(BasketFailure(BasketFailure.FailureReason.NEGATIVEQUANTITYNOTALLOWED, LocalizedStrings.getString("NegativeQuantityNotAllowed")))
            return
        }
        // A reason only comes with the price the line would have without it; the passed price stays its unitPrice.
        val actualPrice = price.takeIf { underCostReason.isNullOrEmpty() } ?: campaignPrice(item, unit, campaignNo, lineNo) ?: item.getActualPrice(unit, quantity)
        // actualPrice takes the passed price only when no under-cost reason is given; otherwise it
        // uses the campaign line's price, or else the item's price for this unit and quantity. A
        // missing unit also fails as NOPRICE.
        if (actualPrice == Prices.NO_PRICE || unit == null) {
            callback.onFailure(BasketFailure(BasketFailure.FailureReason.NOPRICE, LocalizedStrings.getString("ItemHasNoPrice")))
            return
        }
        // A given target wins; newLine forces a fresh line; otherwise the latest matching line is
        // changed.
        var line = target ?: if (newLine) null else linesOf(item, unit, campaignNo, lineNo).lastOrNull()
        realm.executeTransaction { realm ->
            val header = header() ?: realm.copyToRealmOrUpdate(SalesHeader().apply {
                id = UUID.randomUUID().toString()
                customerId = AppUtils.getCustomer().id
            })
            // A zero quantity deletes the line if there is one and creates none; line is set to
            // null, so onSuccess gets a null id.
            if (quantity == 0.0) {
                line?.let { header.lines.remove(it); it.deleteFromRealm() }
                line = null
                return@executeTransaction
            }
            val changed = line ?: realm.copyToRealmOrUpdate(SalesLine().apply {
                id = UUID.randomUUID().toString()
                // New lines number 10000 above the highest one: with 10000 and 20000 in the basket
                // the next is 30000, and the first line is 10000. Deleting a line does not
                // renumber the others.
                this.lineNo = (header.lines.maxOfOrNull { it.lineNo } ?: 0) + 10000
                this.item = item
                unitOfMeasure = unit
                preOrderCampaignNo = campaignNo
                preOrderCampaignLineNo = lineNo
            }).also { header.lines.add(it) }
            // The price, reason and note are only written when they are given, so a change without
            // them keeps the line's earlier values.
            changed.quantity = quantity
            changed.actualPrice = actualPrice
            if (price != null) changed.unitPrice = price
            if (!underCostReason.isNullOrEmpty()) changed.underCostReason = underCostReason
            if (note != null) changed.note = note
            line = changed
        }
        // Iterating over a copy lets a listener remove itself while it runs.
        listeners.toList().forEach { it() }
        val result = line
        // The line is already saved when this check runs, so the change stays even when
        // UNDERCOSTREASONREQUIRED is reported. Example: a price of 12 for a unit of 6 gives 2 a
        // piece, which is below a unit cost of 2.5.
        if (result != null && result.underCostReason.isEmpty() && item.unitCost > 0.0 &&
            actualPrice / unit.quantityPer < item.unitCost
        ) {
            callback.onFailure(BasketFailure(BasketFailure.FailureReason.UNDERCOSTREASONREQUIRED, LocalizedStrings.getString("UnderCostReasonRequired")))
        } else {
            callback.onSuccess(result?.id)
        }
    }

    /**
     * Returns null when there is no campaign, no matching line or a different unit, so the caller
     * falls back to the item's price.
     */
    private fun campaignPrice(item: Item, unit: UnitOfMeasure?, campaignNo: String, campaignLineNo: Int): Double? {
        if (campaignNo.isEmpty()) return null
        return realm.where(PreOrderCampaignLine::class.java).equalTo("headerNo", campaignNo)
            .equalTo("lineNo", campaignLineNo).equalTo("itemId", item.id).findFirst()
            ?.takeIf { it.unitOfMeasureCode == unit?.code }?.price
    }
}
