/*
 * Turns the text of a quantity dialog into a basket entry for a pre-order campaign line.
 * ChangeCountCallback receives the dialog, holder, item, line, unit and the parsed quantity.
 */
package com.aldatix.preordercampaigns.adapter

import com.aldatix.managers.BasketManager
import com.aldatix.models.Item
import com.aldatix.models.PreOrderCampaignLine
import com.aldatix.models.UnitOfMeasure
import dialogs.DialogManager

/**
 * Sets the quantity entered in the count dialog under the campaign line; the result goes to
 * ChangeCountCallback.
 */
class ChangeCountDialogListener(
    private val item: Item,
    private val measure: UnitOfMeasure,
    private val line: PreOrderCampaignLine,
    private val dialogManager: DialogManager,
    private val holder: PreOrderCampaignLinesAdapter.ViewHolder
) : DialogManager.InputDialogListener {
    override fun onInput(text: String) {
        // A comma is read as the decimal point; text that is no number sets nothing.
        val quantity = text.replace(",", ".").toDoubleOrNull() ?: return
        BasketManager.setItem(
            item, quantity, measure, null, null, null, line.headerNo, line.lineNo,
            callback = ChangeCountCallback(dialogManager, holder, item, line, measure, quantity)
        )
    }
}
