/*
 * Shows the unit-of-measure choices for a single item as a list. Each row shows the unit's name
 * and price, a price per unit and, when a campaign applies, a green tint and an optional
 * struck-through old price. onCreateViewHolder inflates a row, and onBindViewHolder fills it
 * through bind and then attaches click listeners. Count, minus and cart controls are set up
 * through ActionButtonDecorator. Every row shares the same item, realm and split-sales-lines
 * setting, and tapping a row passes its unit to the delegate callback.
 */
package com.aldatix.shared.views.components

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import extensions.ImageTintUtils
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.models.Item
import com.aldatix.models.UnitOfMeasure
import com.aldatix.shared.ActionButtonDecorator
import com.aldatix.shared.utils.AppUtils
import io.realm.Realm

class UnitOfMeasureAdapter(
    val context: Context, val item: Item,
    private val uoms: ArrayList<UnitOfMeasure>,
    val imgLogo: ImageView, val realm: Realm,
    private val delegate: (UnitOfMeasure) -> Unit
): RecyclerView.Adapter<UnitOfMeasureAdapter.UomViewHolder>(){
    /**
     * Read once when the adapter is built, so a later change to the app setting does not reach
     * rows of an existing adapter.
     */
    val splitSalesLinesEnabled: Boolean = AppUtils.getAppSetting().splitSalesLinesEnabled
    override fun getItemCount(): Int {
        return uoms.size
    }

    inner class UomViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val unitAndPriceText: TextView = itemView.findViewById(R.id.tvUnitOfMeasureAndPrice)
        val plusButton: Button = itemView.findViewById(R.id.iconButtonPlus)
        val tvAddedItemCount: AppCompatTextView = itemView.findViewById(R.id.tvAddedItemCount)
        val minusButton: Button = itemView.findViewById(R.id.btnMinus)
        val oldPriceText: TextView = itemView.findViewById(R.id.tvOldPrice)
        val quantityPriceText: TextView = itemView.findViewById(R.id.tvQuantityPrice)
        val unitImage: AppCompatImageView = itemView.findViewById(R.id.ivUnitOfMeasure)
        val actionLayout: LinearLayout = itemView.findViewById(R.id.actionLayout)
        val baseLayout: LinearLayout = itemView.findViewById(R.id.baseLayout)
        val btnShoppingCart: AppCompatImageView = itemView.findViewById(R.id.btnShoppingCart)
        /**
         * Fills every view of the row from one unit of measure. The campaign look is applied only
         * when the item is a campaign item and a campaign exists for this unit. Otherwise the
         * defaults set at the top of bind remain.
         */
        @SuppressLint("SetTextI18n")
        fun bind(data: UnitOfMeasure){
            // Colors, tints and the old price are reset to their defaults on every bind because
            // holders are reused and the campaign branch below may have set them.
            quantityPriceText.setTextColor(ContextCompat.getColor(context, R.color.lowEmphasis))
            unitAndPriceText.setTextColor(ContextCompat.getColor(context, R.color.highEmphasis))
            ImageTintUtils.setTint(unitImage, ContextCompat.getColor(context, R.color.highEmphasis))
            plusButton.compoundDrawableTintList = null
            oldPriceText.visibility = View.GONE
            oldPriceText.paintFlags = oldPriceText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            unitAndPriceText.text = "${data.name} - ${item.getPriceFor(data)}"
            // Uses the same price lookup as the line above with the extra true argument, then
            // appends "/" and the unit name.
            quantityPriceText.text = "${item.getPriceFor(data, true)}/${data.name}"
            unitImage.setImageDrawable(ContextCompat.getDrawable(context, data.unitOfMeasureDrawable))
            if(item.isCampaign){
                // The campaign is looked up per unit through the realm, so one unit of an item can
                // be on campaign while another is not.
                val campaign = item.getCampaignByUnitOfMeasure(realm, data)
                if(campaign!=null){
                    unitAndPriceText.setTextColor(ContextCompat.getColor(context, R.color.success))
                    // compoundDrawableTintList exists only from API 23, so on older devices the
                    // plus button keeps its default tint.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        plusButton.compoundDrawableTintList = ContextCompat.getColorStateList(context, R.color.text_color_selector_on_primary)
                    }
                    quantityPriceText.setTextColor(ContextCompat.getColor(context, R.color.success))
                    ImageTintUtils.setTint(unitImage, ContextCompat.getColor(context, R.color.success))
                    if (campaign.isSalesPriceVisible){
                        oldPriceText.visibility = View.VISIBLE
                        // The old price is the campaign sales price split across the unit's
                        // quantity, for example salesPrice 12.0 with quantityPer 6 gives
                        // formatPrice(2.0).
                        oldPriceText.text = AppUtils.formatPrice(campaign.salesPrice /data.quantityPer)
                    }else {
                        oldPriceText.visibility = View.GONE
                    }
                    // Strike through the old price unless it is a placeholder dash
                    if (oldPriceText.text != "-") {
                        oldPriceText.paintFlags = oldPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    }
                }
            }
            // The count, minus and cart views are first brought up to date for this unit, then
            // their click handlers are attached, with the same setting and unit passed to both.
            ActionButtonDecorator.updateItemViewStatus(item, tvAddedItemCount, minusButton,
                btnShoppingCart, splitSalesLinesEnabled, data)
            ActionButtonDecorator.addActionsButtonEvents(item, context, imgLogo, minusButton,
                plusButton, btnShoppingCart, tvAddedItemCount, splitSalesLinesEnabled, data)
        }
    }

    /**
     * Listeners are set again on every bind, so a recycled holder drops the handlers of the row it
     * showed before. Each lambda uses the position captured at bind time.
     */
    override fun onBindViewHolder(holder: UomViewHolder, position: Int) {
        val uom: UnitOfMeasure = uoms[position]
        holder.bind(uom)
        holder.tvAddedItemCount.setOnClickListener {
            // Tapping the count opens the change-count dialog. Its callback rebinds the reported
            // row through notifyItemChanged and forces the action area to redraw and lay out
            // again.
            ActionButtonDecorator.changeCountDialogShow(context, item, position, uoms[position]){ pos ->
                notifyItemChanged(pos)
                holder.actionLayout.invalidate()
                holder.actionLayout.requestLayout()
            }
        }
        holder.btnShoppingCart.setOnClickListener {
            // The cart icon opens the same dialog as the count text and refreshes the row in the
            // same way.
            ActionButtonDecorator.changeCountDialogShow(context, item, position, uoms[position]){ pos ->
                notifyItemChanged(pos)
                holder.actionLayout.invalidate()
                holder.actionLayout.requestLayout()
            }
        }
        holder.baseLayout.setOnClickListener {
            delegate(uoms[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UomViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the list itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.molecule_uom_list, parent, false)
        return UomViewHolder(view)
    }

}
