/*
 * Sets the basket quantity typed in a count dialog for an item outside any campaign line. The
 * result goes to ChangeCountResultHandler with the refresh callback and the row index.
 */
package com.aldatix.shared

import android.content.Context
import com.aldatix.managers.BasketManager
import com.aldatix.models.Item
import com.aldatix.models.UnitOfMeasure
import dialogs.DialogManager

/**
 * Sets the quantity entered in the count dialog; the result goes to ChangeCountResultHandler.
 */
class ChangeCountDialogListener(
    private val item: Item,
    private val measure: UnitOfMeasure?,
    private val dialog: DialogManager,
    private val refresh: (index: Int) -> Unit,
    private val index: Int,
    private val context: Context
) : DialogManager.InputDialogListener {
    override fun onInput(text: String) {
        val quantity = text.replace(",", ".").toDoubleOrNull() ?: return
        // A null measure falls back to the item's sales unit, while the handler still gets the
        // measure as passed, null included.
        BasketManager.setItem(
            item, quantity, measure ?: item.salesUnitOfMeasure, null, null, null, "", 0,
            callback = ChangeCountResultHandler(dialog, refresh, index, item, context, measure, quantity)
        )
    }
}
