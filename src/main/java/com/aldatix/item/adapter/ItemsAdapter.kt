/*
 * Shows a mixed list of category titles, search titles, single-unit item rows and multi-unit item
 * rows in a RecyclerView, and lets the user change basket quantities from the rows. Each
 * ListItem's type value chooses both the layout that onCreateViewHolder inflates and the branch
 * that ViewHolder.bind runs. bind looks up its views on every call, sends row taps to
 * onItemClickListener and sends plus and minus taps to BasketManager, after which
 * ActionButtonDecorator redraws the count and buttons. The adapter shares state across rows:
 * animationEnable is flipped by basket callbacks, searchQuery and sortMode are forwarded to every
 * basket call, isSearchActive hides purchase controls, and positionsById fills in as rows are
 * bound.
 */
package com.aldatix.item.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import com.aldatix.models.ListItem
import com.aldatix.models.Prices
import com.aldatix.models.enum_.ItemLayoutType.GroupTitle
import com.aldatix.models.enum_.ItemLayoutType.GroupTitleSearch
import com.aldatix.models.enum_.ItemLayoutType.Normal
import com.aldatix.models.enum_.ItemLayoutType.UOM
import com.aldatix.shared.ActionButtonDecorator
import com.aldatix.shared.extensions.getAvailableUnitOfMeasures
import com.aldatix.shared.utils.AppUtils
import com.aldatix.shared.views.components.UomListView
import dialogs.DialogManager
import io.realm.Realm
import attributes.AttributesHelper
import kotlin.math.roundToInt

/**
 * The adapter reads the passed list directly by index and by filtering, so callers that change
 * data must also call the matching notify method. animationEnable is read and rewritten by the
 * basket callbacks inside bind.
 */
class ItemsAdapter(
    val context: Context,
    val realm: Realm,
    val data: ArrayList<ListItem>,
    var animationEnable: Boolean,
    var screenWidth: Int,
    val onItemClickListener: (lineItemId: String) -> Unit
) : RecyclerView.Adapter<ItemsAdapter.ViewHolder>() {

    /**
     * Maps an item id to the adapter position it was last bound at. Entries are only added or
     * overwritten in onBindViewHolder and never removed here, so an id can map to an old position
     * until that row is bound again.
     */
    private var positionsById: MutableMap<String, Int> = HashMap()

    /**
     * sortMode and searchQuery are passed unchanged to every increaseItem, decreaseItem and
     * getBasketQuantityOfItem call made from a row.
     */
    var sortMode: Int = 0
    var searchQuery: String = ""
    /**
     * Read only inside bind for Normal rows, so changing it has no effect on rows already on
     * screen until they are rebound.
     */
    var isSearchActive: Boolean = false
    /**
     * ColorStateList uses the first state set that matches. Pressed is therefore listed first, and
     * the negated set catches every other state.
     */
    private val stateColorStates = arrayOf(
        intArrayOf(android.R.attr.state_pressed),
        intArrayOf(-android.R.attr.state_pressed)
    )
    /**
     * Paired by index with stateColorStates: index 0, primaryPressed, goes with pressed and index
     * 1, primary, goes with everything else. Both colours are resolved once, from the
     * constructor's context.
     */
    private val stateColors = intArrayOf(
        ContextCompat.getColor(context, R.color.primaryPressed),
        ContextCompat.getColor(context, R.color.primary)
    )
    /**
     * One shared instance, applied to the cart button and count label of every bound row.
     */
    private val tintColors = ColorStateList(stateColorStates, stateColors)
    /**
     * Read once when the adapter is built, so a later change to the setting is not seen by this
     * adapter.
     */
    private val splitSalesLines: Boolean = AppUtils.getAppSetting().splitSalesLinesEnabled

    /**
     * Its lateinit fields are assigned only in the bind branch for the holder's own view type.
     * Reading a field that belongs to another branch throws UninitializedPropertyAccessException.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        lateinit var layoutActions: RelativeLayout
        lateinit var layoutAttributes: LinearLayout
        lateinit var layoutAttributesParent: LinearLayout
        lateinit var layoutCampaignInfo: LinearLayout
        lateinit var layoutChip: LinearLayout
        lateinit var panelItemClickArea: LinearLayout
        lateinit var layoutNewItemTag: LinearLayout
        lateinit var layoutItemAttributes: LinearLayout

        lateinit var tvDiscount: AppCompatTextView
        lateinit var tvOldPrice: AppCompatTextView
        lateinit var tvOrderStartEndDate: AppCompatTextView
        lateinit var tvShipmentStartEndDate: AppCompatTextView
        lateinit var tvLocation: AppCompatTextView
        lateinit var layoutLocation: LinearLayout

        lateinit var txtFirstParentName: TextView
        lateinit var txtCategoryItemCount: TextView
        lateinit var imgLogo: AppCompatImageView
        lateinit var txtName: TextView
        lateinit var uomListView: UomListView
        /**
         * Nullable rather than lateinit so that onBindViewHolder can use ?. on any row type. It
         * stays null on title and multi-unit rows, which never assign it.
         */
        var btnShoppingCart: AppCompatImageView? = null
        lateinit var btnPlus: Button
        lateinit var txtPrice: TextView
        lateinit var txtItemId: TextView
        var tvAddedItemCount: AppCompatTextView? = null
        lateinit var btnMinus: Button
        lateinit var txtInventoryQuantity: TextView
        lateinit var txtItemsCountInBasket: TextView
        lateinit var txtMeasurementDescription: TextView
        lateinit var txtNew: TextView

        /**
         * Picks a branch by viewType. Any view type not listed here leaves the inflated view
         * untouched. Because holders are reused, each branch sets every visibility and colour it
         * may have changed on an earlier bind.
         */
        @SuppressLint("SetTextI18n")
        fun bind(list: ListItem, viewType: Int) {

            if (viewType == GroupTitle.value) {

                txtFirstParentName = itemView.findViewById(R.id.txtFirstParentName)
                txtCategoryItemCount = itemView.findViewById(R.id.txtCategoryItemCount)

                // A GroupTitle row must carry a category; if it does not, this line throws.
                val category = list.category!!

                // Main rows show the category name and all other rows show subCategoryName, which
                // must then be non-null.
                txtFirstParentName.text = if (list.isMain()) list.category!!.name else list.subCategoryName!!
                txtFirstParentName.tag = list.category
                // Scans the whole data list on each bind and counts rows whose item's
                // subCategoryId equals this category's id. Title rows have no item and so are not
                // counted. For example, three matching rows give "3 " followed by the localized
                // "Items".
                txtCategoryItemCount.text = "${data.filter { it.item?.subCategoryId == category.id }.size} ${LocalizedStrings.getString("Items")}"

            } else if (viewType == Normal.value) {

                imgLogo = itemView.findViewById(R.id.imgVisual)
                txtName = itemView.findViewById(R.id.tvName)
                txtItemId = itemView.findViewById(R.id.tvItemId)
                txtItemsCountInBasket = itemView.findViewById(R.id.tvAddedItemCount)
                txtMeasurementDescription = itemView.findViewById(R.id.txtMeasurementDescription)
                txtInventoryQuantity = itemView.findViewById(R.id.txtInventoryQuantity)
                txtPrice = itemView.findViewById(R.id.txtPrice)
                txtNew = itemView.findViewById(R.id.tvNewItemTag)
                layoutNewItemTag = itemView.findViewById(R.id.layoutNewItemTag)
                panelItemClickArea = itemView.findViewById(R.id.panelItemClickArea)
                layoutCampaignInfo = itemView.findViewById(R.id.layoutCampaignInfo)
                tvOrderStartEndDate = layoutCampaignInfo.findViewById(R.id.tvOrderStartEndDate)
                tvShipmentStartEndDate = layoutCampaignInfo.findViewById(R.id.tvShipmentStartEndDate)
                layoutActions = itemView.findViewById(R.id.layoutActions)
                layoutChip = layoutActions.findViewById(R.id.layoutChip)
                btnMinus = layoutActions.findViewById(R.id.btnMinus)
                btnPlus = layoutActions.findViewById(R.id.iconButtonPlus)
                btnShoppingCart = layoutActions.findViewById(R.id.btnShoppingCart)
                tvAddedItemCount = layoutActions.findViewById(R.id.tvAddedItemCount)
                layoutAttributes = layoutActions.findViewById(R.id.layoutAttributes)
                layoutItemAttributes = layoutActions.findViewById(R.id.layoutItemAttributes)
                layoutAttributesParent = layoutActions.findViewById(R.id.layoutAttributesParent)
                tvDiscount = itemView.findViewById(R.id.tvDiscount)
                tvOldPrice = itemView.findViewById(R.id.tvItemOldPrice)
                tvLocation = itemView.findViewById(R.id.tvLocation)
                layoutLocation = itemView.findViewById(R.id.layoutLocation)

                // Normal rows require a non-null item. The first direct use is the !! below, and
                // the click lambdas dereference the same captured value.
                val item = list.item

                // All four areas open the same item id, so a tap anywhere outside the buttons
                // leads to the item's details.
                panelItemClickArea.setOnClickListener {
                    onItemClickListener(item!!.id)
                }
                layoutItemAttributes.setOnClickListener {
                    onItemClickListener(item!!.id)
                }
                layoutAttributes.setOnClickListener {
                    onItemClickListener(item!!.id)
                }
                layoutActions.setOnClickListener {
                    onItemClickListener(item!!.id)
                }

                // Reset to primary on every bind because the campaign branch below recolours the
                // price to success on a reused holder.
                txtPrice.setTextColor(ContextCompat.getColor(context, R.color.primary))
                txtName.text = item!!.name
                txtItemId.text = "#${item.id}"

                val mesaurementDescription = item.mesaurementDescription

                // The chip is shown by default and hidden only when the price for one sales unit
                // equals Prices.NO_PRICE. The default must be set first, or a recycled holder
                // would keep the chip hidden.
                layoutChip.visibility = View.VISIBLE
                if (item.getActualPrice(item.objSalesunitOfMeasure, 1.0) == Prices.NO_PRICE) {
                    layoutChip.visibility = View.GONE
                }
                txtMeasurementDescription.text = mesaurementDescription
                // Stock is shown only in two display modes. Amounts shows longQuantityText,
                // TextWithBackground shows getStockText, and both modes also set the text and
                // background colours. Any other mode hides the field.
                if (AppUtils.getAppSetting().inventoryStatusType == AppSetting.InventoryStatusType.InventoryStatusTypeTextWithBackground.value ||
                    AppUtils.getAppSetting().inventoryStatusType == AppSetting.InventoryStatusType.InventoryStatusTypeAmounts.value) {

                    txtInventoryQuantity.visibility = View.VISIBLE
                    if (AppUtils.getAppSetting().inventoryStatusType == AppSetting.InventoryStatusType.InventoryStatusTypeAmounts.value) {
                        txtInventoryQuantity.text = item.longQuantityText
                    } else if (AppUtils.getAppSetting().inventoryStatusType == AppSetting.InventoryStatusType.InventoryStatusTypeTextWithBackground.value) {
                        txtInventoryQuantity.text = item.getStockText()
                    }
                    txtInventoryQuantity.setTextColor(item.getStockForegroundColor(context))
                    txtInventoryQuantity.background.setTint(item.getStockBackgroundColor(context))
                } else
                    txtInventoryQuantity.visibility = View.GONE
                txtPrice.text = item.getPriceForUnits()
                panelItemClickArea.tag = item.id
                ImageLoader.loadImage(imgLogo, item.visual)
                if (item.isNew) {
                    txtNew.visibility = View.VISIBLE
                    txtNew.text = LocalizedStrings.getString("NewItem")
                    layoutNewItemTag.visibility = View.VISIBLE
                } else
                    layoutNewItemTag.visibility = View.GONE
                // Draws the count label, the minus button and the cart button from the item's
                // current basket state before any tap happens.
                ActionButtonDecorator.updateItemViewStatus(item, tvAddedItemCount!!, btnMinus, btnShoppingCart!!, splitSalesLines)

                // Captured so that a callback arriving later animates this holder's own image
                // view.
                val logo = imgLogo
                // Adds 1.0 of the item's salesUnitOfMeasure, passing null as the fourth argument.
                btnPlus.setOnClickListener {
                    BasketManager.increaseItem(item, 1.0, item.salesUnitOfMeasure, null, searchQuery, sortMode, object: BasketCallback {
                        override fun onSuccess(lineId: String?) {
                            // The smart cast to BaseActivity allows basketAnimation. Success sets
                            // animationEnable to true and failure sets it to false, so the success
                            // right after a failure skips the animation once. For example: a
                            // failure sets false, the next success does not animate and sets true,
                            // and the one after that animates.
                            if (animationEnable && context is BaseActivity) {
                                context.basketAnimation(logo, false)
                            }
                            animationEnable = true
                            ActionButtonDecorator.updateItemViewStatus(item, tvAddedItemCount!!, btnMinus, btnShoppingCart!!, splitSalesLines)
                        }

                        override fun onFailure(failure: BasketManager.BasketFailure) {
                            // When a reason for selling under cost is required, the current basket
                            // quantity in the sales unit (queried with -1.0 as the last argument)
                            // and the unit's price go to the reason dialog. Every other failure
                            // shows a plain error dialog with the failure message.
                            if (failure.reason == BasketManager.BasketFailure.FailureReason.UNDERCOSTREASONREQUIRED) {
                                val currentBasketQuantity = BasketManager.getBasketQuantityOfItem(item,
                                        item.objSalesunitOfMeasure, searchQuery, sortMode, -1.0)
                                ActionButtonDecorator.showUnderCostReasonDialog(item, context, item.salesUnitOfMeasure, currentBasketQuantity,
                                    item.salesUnitOfMeasure.price)
                            } else {
                                val dialogManager = DialogManager(context)
                                dialogManager.showDialog(LocalizedStrings.getString("Error"), failure.message,
                                    LocalizedStrings.getString("OK"), true, false, null, false)
                            }
                            animationEnable = false
                        }
                    })
                }

                btnMinus.setOnClickListener {
                    // The button is disabled at the start of the handler and enabled again at its
                    // end.
                    btnMinus.isEnabled = false
                    // When the button is not activated, no decrease is sent; a PleaseEnterAmount
                    // dialog appears, and both of its buttons only dismiss it.
                    if (!btnMinus.isActivated) {
                        val dialog = DialogManager(context)
                        dialog.showDialog(LocalizedStrings.getString("Error"), LocalizedStrings.getString("PleaseEnterAmount"),
                            LocalizedStrings.getString("OK"), true, false, object : DialogManager.DialogButtonListener {
                                override fun onPositiveClick() {
                                    dialog.dismiss()
                                }

                                override fun onNegativeClick() {
                                    dialog.dismiss()
                                }
                            }, false)
                    } else {
                        // Removes 1.0 in objSalesunitOfMeasure. On success the animation gets true
                        // as its second argument, where the plus path passes false.
                        BasketManager.decreaseItem(item, 1.0, item.objSalesunitOfMeasure, searchQuery, sortMode, object: BasketCallback {
                            override fun onSuccess(lineId: String?) {
                                if (animationEnable && context is BaseActivity) {
                                    context.basketAnimation(logo, true)
                                }
                                animationEnable = true
                                ActionButtonDecorator.updateItemViewStatus(item, tvAddedItemCount!!, btnMinus, btnShoppingCart!!, splitSalesLines)
                            }

                            // Failures here only show the message; unlike the plus path, there is
                            // no under-cost handling.
                            override fun onFailure(failure: BasketManager.BasketFailure) {
                                val dialog = DialogManager(context)
                                dialog.showMessage(failure.message)
                                animationEnable = false
                            }
                        })
                    }
                    btnMinus.isEnabled = true

                }

                // Runs after the regular visibility setup, so during a search the price, actions,
                // stock and new tag stay hidden whatever was set above. Otherwise the price, actions
                // and plus button are shown again on a holder a search bound.
                if (isSearchActive){
                    layoutActions.visibility = View.GONE
                    txtPrice.visibility = View.GONE
                    btnPlus.visibility = View.GONE
                    btnMinus.visibility = View.GONE
                    txtInventoryQuantity.visibility = View.GONE
                    txtNew.visibility = View.GONE
                    layoutNewItemTag.visibility = View.GONE
                } else {
                    layoutActions.visibility = View.VISIBLE
                    txtPrice.visibility = View.VISIBLE
                    btnPlus.visibility = View.VISIBLE
                }

                // On API 23 (M) and above, mutate() gives the icon its own drawable state so that
                // the tint does not spread to other users of ic_add. Below M only the background
                // is tinted.
                if (!item.isCampaign) {
                    btnPlus.background.setTint(ContextCompat.getColor(context, R.color.primary))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val icon = ContextCompat.getDrawable(context, R.drawable.ic_add)!!.mutate()
                        btnPlus.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
                        btnPlus.compoundDrawableTintList =
                            ContextCompat.getColorStateList(context, R.color.text_color_selector_on_primary)
                    }

                }
                layoutAttributes.visibility = View.GONE
                // Campaign items use the success colour for the plus button and the price,
                // replacing the primary colour set above.
                if (item.isCampaign) {
                    btnPlus.background.setTint(ContextCompat.getColor(context, R.color.background_color_selector_success))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val icon = ContextCompat.getDrawable(context, R.drawable.ic_add)!!.mutate()
                        btnPlus.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
                        btnPlus.compoundDrawableTintList =
                            ContextCompat.getColorStateList(context, R.color.text_color_selector_on_success)
                    }

                    txtPrice.setTextColor(ContextCompat.getColor(context, R.color.success))

                    // The campaign is looked up for the sales unit and can be null, in which case
                    // both the old price and the discount are hidden.
                    val campaign = item.getCampaignByUnitOfMeasure(realm, item.objSalesunitOfMeasure)

                    if (campaign != null) {
                        if (campaign.isSalesPriceVisible) {
                            tvOldPrice.visibility = View.VISIBLE
                            // The old price is per single unit. For example, a salesPrice of 12.0
                            // with quantityPer 6 is formatted as 2.0.
                            tvOldPrice.text = AppUtils.formatPrice(campaign.salesPrice / item.objSalesunitOfMeasure.quantityPer)
                        } else {
                            tvOldPrice.visibility = View.GONE
                        }
                        if (tvOldPrice.text != "-")
                            // OR-ing keeps the view's other paint flags and adds strike-through.
                            tvOldPrice.paintFlags = tvOldPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        if (campaign.isDiscountPercentageVisible) {
                            tvDiscount.visibility = View.VISIBLE
                            // roundToInt rounds to the nearest integer, with halves going up, so
                            // 12.5 is shown as 13.
                            tvDiscount.text = AppUtils.formatPercentage(campaign.discountPercentage.roundToInt())
                        } else
                            tvDiscount.visibility = View.GONE
                    } else {
                        tvOldPrice.visibility = View.GONE
                        tvDiscount.visibility = View.GONE
                    }
                } else {
                    tvOldPrice.visibility = View.GONE
                    tvDiscount.visibility = View.GONE
                }
                layoutAttributes.visibility = View.GONE


                // addAttributes fills layoutItemAttributes and its return value is compared with
                // zero. Zero hides the outer layoutAttributes and any other value shows it.
                if (AttributesHelper.addAttributes(context, item,layoutItemAttributes, 16F) == 0)
                    layoutAttributes.visibility = View.GONE
                else
                    layoutAttributes.visibility = View.VISIBLE


                // A null or empty shipsFrom hides the whole location row. Otherwise the text is
                // set before the row is shown.
                if (item.shipsFrom.isNullOrEmpty()) {
                    layoutLocation.visibility = View.GONE
                } else {
                    tvLocation.text = item.shipsFrom
                    layoutLocation.visibility = View.VISIBLE
                }


            } else if (viewType == GroupTitleSearch.value) {

                // Search titles show only the subcategory name, with no item count.
                txtFirstParentName = itemView.findViewById(R.id.txtFirstParentName)
                txtFirstParentName.text = list.subCategoryName

            } else if (viewType == UOM.value) {

                // Multi-unit rows bind a smaller set of views. They have no price, plus, minus or
                // cart views, and isSearchActive is not applied to them.
                imgLogo = itemView.findViewById(R.id.imgVisual)
                txtName = itemView.findViewById(R.id.tvName)
                txtInventoryQuantity = itemView.findViewById(R.id.txtInventoryQuantity)
                txtNew = itemView.findViewById(R.id.tvNewItemTag)
                layoutNewItemTag = itemView.findViewById(R.id.layoutNewItemTag)
                panelItemClickArea = itemView.findViewById(R.id.panelItemClickArea)
                layoutItemAttributes = itemView.findViewById(R.id.layoutItemAttributes)
                tvLocation = itemView.findViewById(R.id.tvLocation)
                uomListView = itemView.findViewById(R.id.unitOfMeasureView)

                // As on Normal rows, the item must be non-null; the !! on txtName is the first
                // place that enforces it.
                val item = list.item
                panelItemClickArea.setOnClickListener {
                    onItemClickListener(item!!.id)
                }
                layoutItemAttributes.setOnClickListener {
                    onItemClickListener(item!!.id)
                }
                txtName.text = item!!.name
                ImageLoader.loadImage(imgLogo, item.visual)
                // Passes the units from getAvailableUnitOfMeasures to the list view, and its
                // callback also opens the item.
                uomListView.setup(item, item.getAvailableUnitOfMeasures(), imgLogo, realm) {
                    onItemClickListener(item.id)
                }
                if (AppUtils.getAppSetting().inventoryStatusType == AppSetting.InventoryStatusType.InventoryStatusTypeTextWithBackground.value ||
                    AppUtils.getAppSetting().inventoryStatusType == AppSetting.InventoryStatusType.InventoryStatusTypeAmounts.value) {

                    txtInventoryQuantity.visibility = View.VISIBLE
                    if (AppUtils.getAppSetting().inventoryStatusType == AppSetting.InventoryStatusType.InventoryStatusTypeAmounts.value) {
                        txtInventoryQuantity.text = item.longQuantityText
                    } else if (AppUtils.getAppSetting().inventoryStatusType == AppSetting.InventoryStatusType.InventoryStatusTypeTextWithBackground.value) {
                        txtInventoryQuantity.text = item.getStockText()
                    }
                    txtInventoryQuantity.setTextColor(item.getStockForegroundColor(context))
                    txtInventoryQuantity.background.setTint(item.getStockBackgroundColor(context))
                } else
                    txtInventoryQuantity.visibility = View.GONE

                panelItemClickArea.tag = item.id
                if (item.isNew) {
                    txtNew.visibility = View.VISIBLE
                    txtNew.text = LocalizedStrings.getString("NewItem")
                    layoutNewItemTag.visibility = View.VISIBLE
                } else
                    layoutNewItemTag.visibility = View.GONE


                // Unlike Normal rows, this passes 24F and hides layoutItemAttributes itself when
                // no attributes were added.
                if (AttributesHelper.addAttributes(context, item,layoutItemAttributes, 24F) == 0)
                    layoutItemAttributes.visibility = View.GONE
                else
                    layoutItemAttributes.visibility = View.VISIBLE

                // The location text view itself is toggled, not a wrapping layout.
                if (item.shipsFrom.isNullOrEmpty()) {
                    tvLocation.visibility = View.GONE
                } else {
                    tvLocation.text = item.shipsFrom
                    tvLocation.visibility = View.VISIBLE
                }


            }

        }

    }

    /**
     * Returns -1 for an item that has not been bound yet, and the last bound position otherwise.
     */
    fun getItemPosition(itemId: String): Int {
        return positionsById[itemId] ?: -1
    }

    override fun getItemCount(): Int = data.size

    /**
     * The same type value is compared in onCreateViewHolder and in bind, so both must list the
     * same cases.
     */
    override fun getItemViewType(position: Int): Int {
        return data[position].type.value
    }

    /**
     * Records the item's position before binding, which is what getItemPosition reads. Title rows
     * have no item and are skipped.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = data[position].item
        if (item != null) positionsById[item.id] = position

        holder.bind(data[position], getItemViewType(position))

        // The listener keeps the position from this bind. The dialog callback receives a position,
        // and notifyItemChanged redraws that row. Only rows with a count label get this listener,
        // so the !! applies to item rows.
        holder.tvAddedItemCount?.setOnClickListener {
            val dataItem = data[position].item!!
            ActionButtonDecorator.changeCountDialogShow(
                context, dataItem,
                position, null
            ) {
                notifyItemChanged(it)
            }
        }

        holder.btnShoppingCart?.setOnClickListener {
            val dataItem = data[position].item!!

            ActionButtonDecorator.changeCountDialogShow(
                context, dataItem,
                position, null
            ) {
                notifyItemChanged(it)
            }
        }

        // Set on every bind so that reused holders keep the pressed and normal tint.
        holder.btnShoppingCart?.backgroundTintList = tintColors
        holder.tvAddedItemCount?.backgroundTintList = tintColors
    }


    /**
     * Unknown view types fall back to listitem_item_new, the same layout as Normal. The view is
     * inflated with attach false because the RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view: View = LayoutInflater.from(parent.context).inflate(R.layout.listitem_item_new, parent, false)
        if (viewType == GroupTitle.value) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.listitem_items_group_title, parent, false)
        } else if (viewType == Normal.value) {

            view = LayoutInflater.from(parent.context).inflate(R.layout.listitem_item_new, parent, false)

        } else if (viewType == GroupTitleSearch.value) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.listitem_items_group_title_search, parent, false)
        } else if (viewType == UOM.value) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.listitem_item_multi_uom, parent, false)
        }
        return ViewHolder(view)
    }

}
