/*
 * Handles an item's action chip. Add raises the basket quantity by one sales unit through
 * ProductIncreaseCallback. Remove lowers it by one unit through ProductIncreaseOnceCallback. The
 * middle action opens the view holder's amount entry.
 */
package com.aldatix.preordercampaigns.adapter

import dialogs.DialogManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.aldatix.libraries.ui.components.chips.ActionChipHandlers
import com.aldatix.managers.BasketManager
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.Item

internal class ProductChipActionListener(
    private val item: Item,
    private val adapter: CampaignItemAdapter,
    private val cartImage: AppCompatImageView,
    private val holder: CampaignItemAdapter.CampaignItemViewHolder,
    private val position: Int
) : ActionChipHandlers {

    override fun onRemove(
        actionTextView: TextView,
        removeButton: Button,
        btnShoppingCart: AppCompatImageView
    ) {
        // When the remove button is not activated, no basket call is made. Instead a
        // non-auto-hiding dialog with only an OK button asks for an amount, and
        // ProductAmountCallback closes it. Unlike CampaignChipActionListener, this method leaves
        // the button's enabled state untouched.
        if (!removeButton.isActivated) {
            val dialog = DialogManager(adapter.context)
            dialog.showConfirm(
                LocalizedStrings.getString("Error"),
                LocalizedStrings.getString("PleaseEnterAmount"),
                LocalizedStrings.getString("OK"),
                isCancellable = true,
                showCancelButton = false, callback = ProductAmountCallback(dialog),
                autoHide = false
            )
        } else {
            // The decrease is one unit of objSalesunitOfMeasure, a different property from the
            // salesUnitOfMeasure that onAdd passes.
            val saleUnitOfMeasure = item.objSalesunitOfMeasure
            BasketManager.decreaseItem(
                item, 1.0, saleUnitOfMeasure, "", 0,
                ProductIncreaseOnceCallback(
                    adapter,
                    cartImage, holder, actionTextView, removeButton,
                    item, btnShoppingCart
                )
            )
        }
    }

   override fun onAction(
       actionTextView: TextView,
       removeButton: Button,
       btnShoppingCart: AppCompatImageView
   ) {
        // Reads none of the chip views; the holder handles amount entry from the item and its row
        // position.
        holder.enterAmount(item, position)
    }

  override fun onAdd(
      actionTextView: TextView,
      removeButton: Button,
      btnShoppingCart: AppCompatImageView
  ) {
        val salesUnitOfMeasure = item.salesUnitOfMeasure
        BasketManager.increaseItem(
            item, 1.0, salesUnitOfMeasure, null, "", 0,
            ProductIncreaseCallback(
                adapter,
                cartImage, holder, actionTextView, removeButton,
                item, btnShoppingCart
            )
        )


    }
}
