/*
 * Handles the basket result of a quantity change confirmed in the change-count dialog. Success
 * dismisses the dialog and calls refresh with the row index. Other failures show the message. When
 * an under-cost reason is required, it opens ActionButtonDecorator's reason dialog for the same
 * quantity, priced by the given unit, or by the item's sales unit when no unit was passed.
 */
package com.aldatix.shared

import android.content.Context
import com.aldatix.managers.BasketCallback
import com.aldatix.managers.BasketManager
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.Item
import com.aldatix.models.UnitOfMeasure
import dialogs.DialogManager

class ChangeCountResultHandler(
    private val dialog: DialogManager,
    private val refresh: (index: Int) -> Unit,
    private val index: Int,
    private val item: Item,
    private val context: Context,
    private val measure: UnitOfMeasure?,
    private val quantity: Double
    ) :
    BasketCallback  {
    override fun onFailure(failure: BasketManager.BasketFailure) {
        if (failure.reason() !== BasketManager.BasketFailure.FailureReason.UNDERCOSTREASONREQUIRED) {
            dialog.showMessage(failure.message(), LocalizedStrings.accessor.localize("OK"), true, true)
        } else {

            val um =
                if (measure != null) measure else item.salesUnitOfMeasure
            val price = if (measure !=null) measure.price else null
            ActionButtonDecorator.showUnderCostReasonDialog(
                item, context, um,
                quantity,
                price ?: item.getSalesUnitOfMeasure().price
            )
        }
    }

    /**
     * The dialog is dismissed first, so the row at this index is redrawn after the input dialog
     * has closed.
     */
    override fun onSuccess(lineId: String?) {
        dialog.dismiss()
        refresh(index)
    }
}
