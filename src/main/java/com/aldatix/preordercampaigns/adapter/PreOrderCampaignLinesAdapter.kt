/*
 * Lists pre-order campaign lines in a RecyclerView and lets the user change their basket
 * quantities. Each row looks up a non-deleted Realm Item for its line. bind fills the texts,
 * colors and date ranges and wires the plus, minus, cart and count controls to BasketManager,
 * keyed by the line's header number and line number. Every successful basket change ends in
 * updateItemViewStatus, which re-reads the quantity and switches between the cart icon and the
 * minus/count controls. Under-cost failures go through showUnderCostReasonDialog, which collects a
 * reason and resubmits with setItem.
 */
package com.aldatix.preordercampaigns.adapter

import dialogs.DialogManager
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.base.BaseActivity
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.managers.BasketCallback
import com.aldatix.managers.BasketManager
import com.aldatix.managers.ImageLoader
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.AppSetting
import com.aldatix.models.Item
import com.aldatix.models.ListData
import com.aldatix.models.PreOrderCampaignLine
import com.aldatix.models.UnitOfMeasure
import com.aldatix.shared.utils.AppUtils
import com.aldatix.shared.utils.DialogDefaults
import io.realm.Realm
import io.realm.kotlin.where
import java.text.DecimalFormat
import attributes.AttributesHelper
import selection.ListSelection

/**
 * lines is indexed by position when binding. It is searched again after an under-cost resubmission
 * to find the line to refresh. realm supplies the Item for each line.
 */
class PreOrderCampaignLinesAdapter(
    private val lines: ArrayList<PreOrderCampaignLine>,
    private val realm: Realm,
    private val context: Context,
    private val screenWidth: Int,
    private val onItemClickListener: (PreOrderCampaignLine) -> Unit
) :
    RecyclerView.Adapter<PreOrderCampaignLinesAdapter.ViewHolder>() {
    private val readOnly = false
    /**
     * One manager is shared by every row, and the plus and minus failure handlers show their
     * errors through it. The quantity and reason dialogs each create their own manager instead.
     */
    private val dialogManager = DialogManager(context)
    // Set to false after a failed increase, so the next successful one skips the animation
    private var basketIdle = true

    override fun getItemCount() = lines.size

    /**
     * When no Item with the line's itemId exists, or it is marked deleted, bind is skipped and the
     * holder keeps its views as inflated. The click listeners below are still set, so a tap still
     * reports the line.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val line: PreOrderCampaignLine = lines[position]
        val item = realm.where<Item>().equalTo("id", line.itemId)
            .and().equalTo("isDeleted", false).findFirst()
        item?.let { holder.bind(it, line) }
        // All four areas report the same line, so a tap on the attributes or the campaign info
        // acts like a tap on the row.
        holder.panelItemClickArea.setOnClickListener { onItemClickListener(line) }
        holder.layoutAttributes.setOnClickListener { onItemClickListener(line) }
        holder.layoutAttributesParent.setOnClickListener { onItemClickListener(line) }
        holder.layoutCampaignInfo.setOnClickListener { onItemClickListener(line) }
    }

    /**
     * Every row inflates the same layout whatever its view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_item_new, parent, false)
        return ViewHolder(itemView)
    }

    // Each position has its own view type, so holders are not shared between rows
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Inner class, so it can use the adapter's context, lines, dialogManager and basketIdle. The
     * non-private views are set from onBindViewHolder or passed in by ChangeCountCallback.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var imgLogo = itemView.findViewById<AppCompatImageView>(R.id.imgVisual)
        private var txtName = itemView.findViewById<AppCompatTextView>(R.id.tvName)
        private var txtItemId = itemView.findViewById<AppCompatTextView>(R.id.tvItemId)
        private var txtMeasurementDescription =
            itemView.findViewById<AppCompatTextView>(R.id.txtMeasurementDescription)
        private var txtPrice = itemView.findViewById<AppCompatTextView>(R.id.txtPrice)
        private var txtInventoryQuantity =
            itemView.findViewById<AppCompatTextView>(R.id.txtInventoryQuantity)
        private var txtNew = itemView.findViewById<TextView>(R.id.tvNewItemTag)
        private var layoutNewItemTag = itemView.findViewById<LinearLayout>(R.id.layoutNewItemTag)
        var panelItemClickArea = itemView.findViewById<LinearLayout>(R.id.panelItemClickArea)
        private var layoutActions = itemView.findViewById<View>(R.id.layoutActions)
        /**
         * The count, plus, minus, cart and attribute views are looked up inside layoutActions, not
         * in the whole row.
         */
        var txtItemsCountInBasket =
            layoutActions.findViewById<AppCompatTextView>(R.id.tvAddedItemCount)
        private var btnPlus = layoutActions.findViewById<Button>(R.id.iconButtonPlus)
        val btnMinus = layoutActions.findViewById<Button>(R.id.btnMinus)
        private var btnShoppingCart = layoutActions.findViewById<AppCompatImageView>(R.id.btnShoppingCart)
        var layoutCampaignInfo = itemView.findViewById<LinearLayout>(R.id.layoutCampaignInfo)
        private var tvShipmentStartEndDate = layoutCampaignInfo.findViewById<AppCompatTextView>(R.id.tvShipmentStartEndDate)
        private var tvOrderStartEndDate = layoutCampaignInfo.findViewById<AppCompatTextView>(R.id.tvOrderStartEndDate)
        private var tvDiscount = itemView.findViewById<AppCompatTextView>(R.id.tvDiscount)
        private var tvItemOldPrice = itemView.findViewById<AppCompatTextView>(R.id.tvItemOldPrice)
        var layoutAttributes =
            layoutActions.findViewById<LinearLayout>(R.id.layoutAttributes)
        private var tvLocation = itemView.findViewById<AppCompatTextView>(R.id.tvLocation)
        private var layoutLocation = itemView.findViewById<LinearLayout>(R.id.layoutLocation)

        private var layoutItemAttributes = layoutActions.findViewById<LinearLayout>(R.id.layoutItemAttributes)
        var layoutAttributesParent = layoutActions.findViewById<LinearLayout>(R.id.layoutAttributesParent)

        /**
         * Opens a quantity input for the line's unit, prefilled with what the basket already holds
         * for this campaign line. Returns silently when the line has no unit of measure for this
         * item.
         */
        private fun changeCountDialogShow(item: Item, line: PreOrderCampaignLine) {
            val measure = line.getUnitOfMeasure(item) ?: return
            var quantity = BasketManager.getBasketQuantityOfItem(
                    item,
                    measure,
                    line.headerNo!!,
                    line.lineNo,
                )
            // The pattern keeps at most one decimal and drops a trailing zero: 2.5 gives "2.5",
            // 4.0 gives "4" and 1.26 gives "1.3".
            var quantityString = DecimalFormat("###.#").format(quantity)
            // An empty basket is written as "0" explicitly, so the prefilled text for it does not
            // depend on the pattern.
            if(quantity == 0.0)
                quantityString = "0";

            // A fresh manager for each input dialog; it is handed to the listener together with
            // the item, unit, line and this holder.
            val dialogManager  = DialogManager(context)
            dialogManager.showInputDialog(
                    LocalizedStrings.getString("Basket"),
                    LocalizedStrings.getString("EnterNewQuantity"),
                    LocalizedStrings.getString("OK"),
                    true,
                    true,
                    quantityString,
                    "",
                    DialogDefaults.inputType(),
                null,
                    ChangeCountDialogListener(
                            item,
                            measure,
                            line,
                            dialogManager,
                            this@ViewHolder
                    )
            )
        }

        /**
         * Asks for an under-cost reason, then stores the given quantity at
         * customPriceForSelectedUnit with that reason. The campaign number and line number pick
         * both the basket line that setItem writes and the row refreshed afterwards.
         */
        fun showUnderCostReasonDialog(item: Item, selectedUnitOfMeasure: UnitOfMeasure, quantity: Double, customPriceForSelectedUnit: Double, negativePrice: Boolean, preOrderCampaignNo: String, preOrderCampaignLineNo: Int) {
            val _dialogManager = DialogManager(context)
            val listData = ArrayList<ListData>()
            // Reasons come from the localized keys UnderCostReason1 to UnderCostReason10. Keys
            // whose text trims to empty are left out, so the list holds zero to ten entries, each
            // using the reason text for both of its values.
            for (i in 1..10) {
                // Trimming every char up to the space character also strips tabs and line breaks
                // from the ends.
                val undercostReason = LocalizedStrings.getString("UnderCostReason$i").trim { it <= ' ' }
                if (undercostReason != "") {
                    listData.add(ListData(undercostReason, undercostReason))
                }
            }
            _dialogManager.showListDialog(
                    LocalizedStrings.getString("DiscountReason"),
                    listData,
                    null,
                    object: DialogManager.DialogListener {
                        override fun negativeButtonHandler(view: View) {
                            super.negativeButtonHandler(view)
                            _dialogManager.dismiss()
                        }
                        // A missing or blank selection only shows an alert and does not dismiss
                        // the list dialog, so the user can pick again.
                        override fun positiveButtonHandler(selection: ListSelection?, view: View) {
                            super.positiveButtonHandler(selection, view)
                            val selectionName = selection?.selectionName?.trim { it <= ' ' }
                            if (selectionName.isNullOrEmpty())
                                _dialogManager.showAlert(LocalizedStrings.getString("YouHaveToSelectOneOption"), LocalizedStrings.getString("OK"), true, true)
                            else{
                                // setItem gets the trimmed reason text along with the quantity and
                                // price passed to this method.
                                BasketManager.setItem(
                                        item,
                                        quantity,
                                        selectedUnitOfMeasure,
                                        customPriceForSelectedUnit,
                                        selectionName,
                                        null,
                                        preOrderCampaignNo,
                                        preOrderCampaignLineNo,
                                        callback = object: BasketCallback {
                                            override fun onFailure(failure: BasketManager.BasketFailure) {
                                                _dialogManager.dismiss()
                                                _dialogManager.showAlert(failure.message(), LocalizedStrings.getString("OK"), true, true)
                                            }

                                            override fun onSuccess(lineId: String?) {
                                                _dialogManager.dismiss()
                                                // lines.first needs a line in this adapter with the
                                                // same header number and line number; if none
                                                // matches, it throws NoSuchElementException.
                                                updateItemViewStatus(btnMinus, txtItemsCountInBasket, item, preOrderCampaignNo, preOrderCampaignLineNo,
                                                    lines.first { it.headerNo == preOrderCampaignNo && it.lineNo == preOrderCampaignLineNo })
                                            }
                                        }
                                )
                            }
                        }
                    }
            )
        }

        /**
         * Re-reads the basket quantity for this campaign line and switches the row between an add
         * state and an edit state. button and view are the minus button and count text the callers
         * pass in, while the cart icon is always this holder's own. Returns without change when
         * the line has no unit for the item.
         */
        fun updateItemViewStatus(
            button: Button,
            view: TextView,
            item: Item,
            preOrderCampaignNo: String,
            preOrderCampaignLineNo: Int,
            line: PreOrderCampaignLine,
        ) {

            val measure = line.getUnitOfMeasure(item) ?: return
            val quantity = BasketManager.getBasketQuantityOfItem(
                item,
                measure,
                preOrderCampaignNo,
                preOrderCampaignLineNo
            )

            // Example: quantity 2 with split sales lines off shows the minus button and a count of
            // "2" and hides the cart. Quantity 0 hides minus and count and shows the cart. With
            // split sales lines on, minus and count stay hidden and the cart shows at any
            // quantity.
            if((quantity != 0.0) && !AppUtils.getSettings().splitSalesLinesEnabled){
                button.visibility = View.VISIBLE
                btnShoppingCart.visibility = View.GONE
                view.visibility  = View.VISIBLE
            }
            else{
                button.visibility = View.GONE
                btnShoppingCart.visibility = View.VISIBLE
                view.visibility  = View.GONE
            }

            // The count text is written only when split sales lines are off; with them on, it
            // keeps its old text but stays hidden by the branch above.
            if (!AppUtils.getSettings().splitSalesLinesEnabled) {
                view.text = AppUtils.formatQuantity(quantity)

                if(quantity != 0.0)
                    btnShoppingCart.visibility = View.GONE
            }
            else
                btnShoppingCart.visibility = View.VISIBLE
        }


        /**
         * Fills one row from the item and its campaign line. The listeners capture item, line and
         * measure, so each rebind replaces them with the current row's values. measure may be
         * null; the plus and minus handlers then do nothing.
         */
        fun bind(item: Item, line: PreOrderCampaignLine) {
            val measure = line.getUnitOfMeasure(item)

            txtName.text = item.name
            txtItemId.text = "#" + item.id
            txtMeasurementDescription.text = item.getMeasureTextForUnit(measure)
            // This price text is replaced further down by the campaign line's price.
            txtPrice.text = item.getPriceForUnits()
            panelItemClickArea.tag = item.id

            ImageLoader.loadImage(imgLogo, item.visual)

            txtNew.text = LocalizedStrings.getString("NewItem")

            // Stock is shown only for the amounts and text-with-background types, and any other
            // setting hides it. Both shown types take their text and background colors from the
            // item.
            if (AppUtils.getSettings().inventoryStatusType == AppSetting.InventoryStatusType.InventoryStatusTypeTextWithBackground.value ||
                AppUtils.getSettings().inventoryStatusType == AppSetting.InventoryStatusType.InventoryStatusTypeAmounts.value
            ) {
                txtInventoryQuantity.visibility = View.VISIBLE
                if (AppUtils.getSettings().inventoryStatusType == AppSetting.InventoryStatusType.InventoryStatusTypeAmounts.value)
                    txtInventoryQuantity.text = item.getLongQuantityText()
                else if (AppUtils.getSettings().inventoryStatusType == AppSetting.InventoryStatusType.InventoryStatusTypeTextWithBackground.value)
                    txtInventoryQuantity.text = item.getStockText()
                txtInventoryQuantity.setTextColor(item.getStockForegroundColor(context))
                txtInventoryQuantity.background.setTint(item.getStockBackgroundColor(context))
            } else txtInventoryQuantity.visibility = View.GONE

            txtPrice.setTextColor(ContextCompat.getColorStateList(context, R.color.success))
            btnPlus.background.setTint(
                ContextCompat.getColor(
                    context,
                    R.color.background_color_selector_success
                )
            )
            // compoundDrawableTintList needs API 23, so older devices keep the drawable's own tint
            // on the plus button.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                btnPlus.compoundDrawableTintList = ContextCompat.getColorStateList(
                    context, R.color.text_color_selector_on_success
                )
            }

            if (item.isNew) layoutNewItemTag.visibility = View.VISIBLE
            else layoutNewItemTag.visibility = View.GONE

            // Tapping the count or the cart opens the same quantity input dialog.
            txtItemsCountInBasket.setOnClickListener {
                changeCountDialogShow(item, line)
            }

            btnShoppingCart.setOnClickListener {
                changeCountDialogShow(item, line)
            }

            // The pressed state gets primaryPressed and every other state gets primary.
            // ColorStateList uses the first state set that matches, so this order decides the
            // color.
            val colorStates = arrayOf(intArrayOf(
                    android.R.attr.state_pressed), intArrayOf(-android.R.attr.state_pressed))
            val colors = intArrayOf(
                ContextCompat.getColor(context, R.color.primaryPressed),
                ContextCompat.getColor(context, R.color.primary)
            )
            val colorStateList = ColorStateList(colorStates, colors)
            btnShoppingCart.backgroundTintList = colorStateList

            // Shown only when addAttributes returns something other than 0.
            layoutAttributes.visibility = View.GONE
            if (AttributesHelper.addAttributes(context, item, layoutItemAttributes, 16f) == 0) {
                layoutAttributes.visibility = View.GONE
            } else layoutAttributes.visibility = View.VISIBLE

            // Sets the starting basket state, so a new or rebound row matches the basket before
            // any tap.
            updateItemViewStatus(
                    btnMinus,
                    txtItemsCountInBasket,
                    item,
                    line.headerNo!!,
                    line.lineNo,
                    line
            )

            btnPlus.setOnClickListener {
                if(measure==null){return@setOnClickListener}
                // Adds one of the line's unit per tap; for example, 3 in the basket becomes 4.
                BasketManager.increaseItem(item, 1.0, measure, null, line.headerNo!!, line.lineNo, object:BasketCallback{
                    override fun onSuccess(lineId: String?) {
                        if (basketIdle) {
                            if (context is BaseActivity) {
                                context.basketAnimation(imgLogo, false)
                            }
                        }
                        updateItemViewStatus(
                                btnMinus,
                                txtItemsCountInBasket,
                                item,
                                line.headerNo!!,
                                line.lineNo,
                                line
                        )
                        // Reset after every success, so only the first success after a failure
                        // skips the animation.
                        basketIdle = true
                    }

                    override fun onFailure(failure: BasketManager.BasketFailure) {
                        // Other failures show an error through the shared manager. For an
                        // under-cost failure, the current basket quantity and the unit's own price
                        // go to the reason dialog, so the user can save with a reason.
                        if (failure.reason() != BasketManager.BasketFailure.FailureReason.UNDERCOSTREASONREQUIRED)
                            dialogManager.showError(failure.message())
                        else{
                                val quantity = BasketManager.getBasketQuantityOfItem(
                                        item,
                                        measure,
                                        line.headerNo!!,
                                        line.lineNo
                                )
                                val newPrice = measure.price
                                showUnderCostReasonDialog(item, measure, quantity, newPrice, false, line.headerNo!!, line.lineNo)
                            }
                        // Set in both branches, so the next successful increase skips the
                        // animation.
                        basketIdle = false
                    }
                })
            }

            // Removes one unit per tap. A successful decrease always plays the animation, whatever
            // basketIdle holds, and does not change basketIdle.
            btnMinus.setOnClickListener {
                if(measure==null){return@setOnClickListener}

                BasketManager.decreaseItem(item, 1.0, measure, line.headerNo!!, line.lineNo, object: BasketCallback{
                    override fun onSuccess(lineId: String?) {
                        if(context is BaseActivity) {
                            context.basketAnimation(imgLogo, true)
                        }

                        updateItemViewStatus(
                            btnMinus,
                            txtItemsCountInBasket,
                            item,
                            line.headerNo!!,
                            line.lineNo,
                            line
                        )
                    }

                    override fun onFailure(failure: BasketManager.BasketFailure) {
                        dialogManager.showError(failure.message())
                    }
                })
            }

            if (readOnly) {
                txtPrice.visibility = View.GONE
                btnPlus.visibility = View.GONE
                btnMinus.visibility = View.GONE
                txtInventoryQuantity.visibility = View.GONE
                txtNew.visibility = View.GONE
            }
            // Campaign info is always shown for these rows. Both ranges read start-end through
            // getDayAndMonth: the order window first, then the delivery window.
            layoutCampaignInfo.visibility = View.VISIBLE
            var startDate = line.orderDateStart
            var endDate = line.orderDateEnd
            tvOrderStartEndDate.text = PreOrderCampaignLine.getDayAndMonth(startDate) + "-" + PreOrderCampaignLine.getDayAndMonth(endDate)

            startDate = line.deliveryDateStart
            endDate = line.deliveryDateEnd
            tvShipmentStartEndDate.text = PreOrderCampaignLine.getDayAndMonth(startDate) + "-" + PreOrderCampaignLine.getDayAndMonth(endDate)

            // The line price is treated as the price of its unit. When the line's unit code
            // matches one of the item's units, it is divided by that unit's quantityPer: price
            // 12.0 with quantityPer 6 shows 2.0. With several matches the last one wins; with
            // none, the undivided price stays.
            txtPrice.text = AppUtils.formatPrice(line.price);
            val units = item.itemUnitOfMeasures;
            var unitOfMeasure: UnitOfMeasure? = null;
            for (i in 0 until units.size) {
                if ((line.unitOfMeasureCode == units[i]!!.code)) {
                    txtPrice.text = AppUtils.formatPrice(line.price / units[i]!!.quantityPer)
                    unitOfMeasure = units[i]!!
                }
            }

            if (line.isDiscountPercentageVisible) {
                tvDiscount.visibility = View.VISIBLE
                tvDiscount.text = AppUtils.formatPercentage(line.calculatedDiscountPercentage)
            }
            else {
                tvDiscount.visibility = View.GONE
            }

            // The old price is divided by the same matched unit, so a sales price of 18.0 with
            // quantityPer 6 shows 3.0 next to 2.0.
            if (line.isSalesPriceVisible) {
                tvItemOldPrice.visibility = View.VISIBLE
                if(unitOfMeasure != null)
                    tvItemOldPrice.text = AppUtils.formatPrice(line.salesPrice / unitOfMeasure.quantityPer)
                else
                    tvItemOldPrice.text = AppUtils.formatPrice(line.salesPrice)
            }
            else {
                tvItemOldPrice.visibility = View.GONE
            }

            // The ship-from location appears only when the item names one; null and empty both
            // hide it.
            if (item.shipsFrom.isNullOrEmpty()) {
                layoutLocation.visibility = View.GONE
            } else {
                tvLocation.text = item.shipsFrom
                layoutLocation.visibility = View.VISIBLE
            }
        }
    }
}
