/*
 * Reacts to the result of a basket change for one pre-order campaign line. On success it dismisses
 * the dialog and has the holder re-read the basket quantity to refresh the minus button and count.
 * When the failure needs an under-cost reason, it reopens the holder's reason dialog with the
 * unit's own price so the same quantity can be saved with a reason. Other failures show the
 * message.
 */
package com.aldatix.preordercampaigns.adapter

import dialogs.DialogManager
import com.aldatix.managers.BasketCallback
import com.aldatix.managers.BasketManager
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.Item
import com.aldatix.models.PreOrderCampaignLine
import com.aldatix.models.UnitOfMeasure

class ChangeCountCallback(
    private val dialogManager: DialogManager,
    private val holder: PreOrderCampaignLinesAdapter.ViewHolder,
    private val item: Item,
    private val line: PreOrderCampaignLine,
    private val measure: UnitOfMeasure,
    private val quantity: Double
): BasketCallback {
    override fun onFailure(failure: BasketManager.BasketFailure) {
        dialogManager.dismiss()

        if (failure.reason() != BasketManager.BasketFailure.FailureReason.UNDERCOSTREASONREQUIRED)
            dialogManager.showAlert(failure.message(), LocalizedStrings.getString("OK"), true, true)
        else{
            dialogManager.dismiss()
            val newPrice = measure.price
            // line.headerNo is asserted non-null here, so a line without a header number throws
            // before the reason dialog opens.
            holder.showUnderCostReasonDialog(item, measure, quantity, newPrice, false, line.headerNo!!, line.lineNo)
        }
    }

    override fun onSuccess(lineId: String?) {
        dialogManager.dismiss()

        holder.updateItemViewStatus(holder.btnMinus, holder.txtItemsCountInBasket, item, line.headerNo!!, line.lineNo, line);
    }
}
