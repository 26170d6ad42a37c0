/*
 * Wires a product row's plus and minus buttons, cart icon and count label to the basket kept by
 * BasketManager, and keeps their visibility in step with the basket quantity. Clicks call
 * BasketManager's increase and decrease methods. Their callbacks animate the basket when the
 * context is a BaseActivity, then call updateItemViewStatus to re-read the quantity and redraw. If
 * an increase fails because an under-cost reason is required, showUnderCostReasonDialog lists
 * localized reasons and resubmits the line through BasketManager.setItem with the chosen one. When
 * no unit of measure is passed, each method falls back to the item's sales unit.
 */
package com.aldatix.shared

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.aldatix.base.BaseActivity
import com.aldatix.managers.BasketCallback
import com.aldatix.managers.BasketManager
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.Item
import com.aldatix.models.ListData
import com.aldatix.models.UnitOfMeasure
import com.aldatix.shared.utils.AppUtils
import com.aldatix.shared.utils.DialogDefaults
import dialogs.DialogManager
import selection.ListSelection

object ActionButtonDecorator {
    /**
     * Re-reads the basket quantity for the item in the chosen unit and sets the views from it.
     * Example: with quantity 0.0, zeroCount false and negatives disallowed, minus is GONE, the
     * cart is VISIBLE and the label is GONE. With 2.5, minus and the label are VISIBLE, the cart
     * is GONE and the label shows formatQuantity(2.5).
     */
    fun updateItemViewStatus(
        item: Item,
        tvAddedItemCount: TextView,
        btnMinus: Button,
        btnShoppingCart: AppCompatImageView,
        zeroCount: Boolean,
        measure: UnitOfMeasure? = null
    ) {
        val um = if (measure != null) measure else item.objSalesunitOfMeasure
        var quantity = BasketManager.getBasketQuantityOfItem(
            item,
            um,
            "",
            0,
            -1.0
        )
        // Minus is hidden only when the line is empty, or zeroCount forces the empty state, and
        // the setting disallows negative quantities.
        if (quantity == 0.0 || zeroCount) {
            val negativeQuantitiesAllowed: Boolean = AppUtils.appSetting().getNegativeQuantitiesAllowed()
            if (!negativeQuantitiesAllowed) {
                btnMinus.setVisibility(View.GONE)
            } else {
                btnMinus.setVisibility(View.VISIBLE)
            }
        } else {
            btnMinus.setVisibility(View.VISIBLE)
        }
        // The cart icon and the count label are mutually exclusive; zeroCount does not affect this
        // choice, only the label text.
        if (quantity == 0.0) {
            btnShoppingCart.setVisibility(View.VISIBLE)
            tvAddedItemCount.setVisibility(View.GONE)
        } else {
            btnShoppingCart.setVisibility(View.GONE)
            tvAddedItemCount.setVisibility(View.VISIBLE)
        }
        // With zeroCount set, the label reads "0" even when the basket holds a quantity.
        if (!zeroCount) {
            tvAddedItemCount.text = AppUtils.formatQuantity(quantity)
        } else {
            tvAddedItemCount.text = "0"
        }
        // The first test is true for every quantity except those strictly between 0 and 1. For
        // example, 0.5 gives false unless negatives are allowed, while 0.0 and 3.0 give true. The
        // minus click handler reads this flag to choose between decreasing and showing the
        // "PleaseEnterAmount" error.
        btnMinus.isActivated = (quantity >= 1 || quantity <= 0) || AppUtils.appSetting().negativeQuantitiesAllowed
    }

    /**
     * Adds 1.0 of the unit to the basket. Success animates the basket and redraws the row; failure
     * shows an error or starts the under-cost reason flow.
     */
    private fun plusButtonClick(
        item: Item,
        measure: UnitOfMeasure?,
        context: Context,
        imgLogo: ImageView,
        tvAddedItemCount: AppCompatTextView,
        btnMinus: Button,
        btnShoppingCart: AppCompatImageView,
        zeroCount: Boolean
    ) {
        BasketManager.increaseItem(
            item,
            1.0,
            if (measure != null) measure else item.salesUnitOfMeasure,
            null,
            "",
            0,
            object : BasketCallback {
                override fun onSuccess(lineId: String?) {
                    if (context is BaseActivity) {
                        context.basketAnimation(imgLogo, false)
                    }
                    updateItemViewStatus(
                        item,
                        tvAddedItemCount,
                        btnMinus,
                        btnShoppingCart,
                        zeroCount,
                        measure
                    )
                }

                override fun onFailure(failure: BasketManager.BasketFailure) {
                    // Enum constants are singletons, so the identity comparison picks out exactly
                    // the under-cost case.
                    if (failure.reason() !== BasketManager.BasketFailure.FailureReason.UNDERCOSTREASONREQUIRED) {
                        val dialogManager = DialogManager( context)
                        dialogManager.showDialog(
                            LocalizedStrings.accessor.localize("Error"), failure.message(), LocalizedStrings.accessor.localize("OK"), true,
                            false, null, false
                        )
                    } else {
                        val um =
                            if (measure != null) measure else item.objSalesunitOfMeasure
                        // The increase failed, so this is the quantity still in the basket; the
                        // reason dialog submits it with the unit's own price.
                        val quantity = BasketManager.getBasketQuantityOfItem(item, um, "", 0, -1.0)
                        showUnderCostReasonDialog(
                            item, context, um,
                            quantity,
                            um.price
                        )
                    }
                }
            })
    }

    /**
     * Replaces any earlier click listeners on these buttons. The new listeners capture this item,
     * unit and zeroCount flag, so this must be called again whenever a row is bound to a different
     * item.
     */
    fun addActionsButtonEvents(
            item: Item,
            context: Context,
            imgLogo: ImageView,
            btnMinus: Button,
            btnPlus: Button,
            btnShoppingCart: AppCompatImageView,
            tvAddedItemCount: AppCompatTextView,
            zeroCount: Boolean,
            measure: UnitOfMeasure?
            ) {
        // Click events for plus and minus
        btnPlus.setOnClickListener {
                plusButtonClick(
                        item,
                        measure,
                        context,
                        imgLogo,
                        tvAddedItemCount,
                        btnMinus,
                        btnShoppingCart,
                        zeroCount
                )
            }
        // Minus is disabled while its click is handled and re-enabled as soon as decreaseItem
        // returns, whether or not the basket callback has run by then.
        btnMinus.setOnClickListener {view ->
            btnMinus.setEnabled(false)
            // The activated flag comes from updateItemViewStatus. A quantity strictly between 0
            // and 1, with negatives disallowed, leads to the error dialog instead of a decrease.
            if (btnMinus.isActivated()) {
                BasketManager.decreaseItem(item, 1.0,
                        if (measure!=null) measure else item.objSalesunitOfMeasure, "", 0,
                        object : BasketCallback {
                            override fun onFailure(failure: BasketManager.BasketFailure) {
                                DialogManager(context).showInfo(failure.message())
                            }

                            override fun onSuccess(lineId: String?) {
                                if (context is BaseActivity) {
                                    context.basketAnimation(imgLogo, true)
                                }
                                updateItemViewStatus(
                                        item,
                                        tvAddedItemCount,
                                        btnMinus,
                                        btnShoppingCart,
                                        zeroCount,
                                        measure
                                )
                            }
                        })
            } else {
                val dialogManager = DialogManager( context)
                dialogManager.showDialog(LocalizedStrings.accessor.localize("Error"), LocalizedStrings.accessor.localize("PleaseEnterAmount"),
                        LocalizedStrings.accessor.localize("OK"), true, false,
                        object: DialogManager.DialogButtonListener {
                            override fun onNegativeClick() {
                                dialogManager.dismiss()
                            }

                            override fun onPositiveClick() {
                                dialogManager.dismiss()
                            }

                        }, false)
            }
            btnMinus.setEnabled(true)
        }
    }

    /**
     * Opens an input dialog prefilled with the current basket quantity. This lookup passes the
     * unit price where updateItemViewStatus passes -1.0. The row index and refresh lambda are
     * handed to ChangeCountDialogListener.
     */
    fun changeCountDialogShow(context: Context, item: Item, index: Int,
                              measure: UnitOfMeasure?,
                              refresh: (index: Int) -> Unit
    ) {
        val um = if (measure != null) measure else item.objSalesunitOfMeasure
        val quantity = BasketManager.getBasketQuantityOfItem(item,
            um, "", 0,
            measure?.price ?: item.objSalesunitOfMeasure.price
        )
        var qty = AppUtils.formatQuantity(quantity)
        // An empty line is shown as a plain "0" rather than whatever formatQuantity returns for
        // 0.0.
        if (quantity == 0.0) qty = "0"
        val dialog = DialogManager(context)
        dialog.showInputDialog(LocalizedStrings.accessor.localize("Basket"),
            LocalizedStrings.accessor.localize("EnterNewQuantity"), LocalizedStrings.accessor.localize("OK"), true,
            true, qty, "",
            DialogDefaults.inputDefaults(),
                null,
                    ChangeCountDialogListener(
                    item,
                    measure,
                    dialog,
                    refresh, index, context
                        )
        )
    }

    /**
     * Builds the reason list from localized keys "UnderCostReason1" to "UnderCostReason10" and
     * skips any that are blank after trimming, so the list has between zero and ten options. Each
     * ListData uses the same text as both of its values.
     */
    fun showUnderCostReasonDialog(
        item: Item,
        context: Context,
        selectedUnitOfMeasure: UnitOfMeasure,
        quantity: Double,
        customPriceForSelectedUnit: Double
    ) {
        val dialogManager = DialogManager( context)
        val underCostReasons: MutableList<ListData?> = ArrayList<ListData?>()
        var i = 0
        // The counter is incremented before use, so the keys run from 1 to 10, not from 0.
        while (i < 10) {
            i++
            val underCostReason =
                    LocalizedStrings.accessor.localize("UnderCostReason" + i).trim { it <= ' ' }
            if (underCostReason != "") underCostReasons.add(
                ListData(
                    underCostReason,
                    underCostReason
                )
            )
        }
        dialogManager.showListDialog(
            LocalizedStrings.accessor.localize("DiscountReason"),
            underCostReasons, null,
            object : DialogManager.DialogListener {
                override fun negativeButtonHandler(view: View) {
                    dialogManager.dismiss()
                }

                // With no option chosen, the dialog shows a prompt and stays open. After setItem,
                // the dialog is dismissed only on success, so the user can pick again after a
                // failure message.
                override fun positiveButtonHandler(selection: ListSelection?, view: View) {
                    if (selection != null) {
                        BasketManager.setItem(
                            item,
                            quantity,
                            selectedUnitOfMeasure,
                            customPriceForSelectedUnit,
                            selection.getSelectionName().trim { it <= ' ' },
                            null,
                            "",
                            0,
                            false,
                            false,
                            object : BasketCallback {
                                override fun onFailure(failure: BasketManager.BasketFailure) {
                                    dialogManager.showMessage(failure.message(), LocalizedStrings.accessor.localize("OK"), true, true)
                                }
                                override fun onSuccess(lineId: String?) {
                                    dialogManager.dismiss()
                                }
                            })
                    } else {
                        dialogManager.showMessage(LocalizedStrings.accessor.localize("YouHaveToSelectOneOption"),
                            LocalizedStrings.accessor.localize("OK"), true, true)
                    }
                }
            }, true, true)
    }
}
