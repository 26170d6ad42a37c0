package com.aldatix.preordercampaigns.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.managers.BasketManager
import com.aldatix.managers.ImageLoader
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.Item
import com.aldatix.shared.utils.AppUtils
import com.aldatix.shared.utils.DialogDefaults
import databinding.ListitemCampaignItemBinding
import dialogs.DialogManager
import extensions.ImageTintUtils
import io.realm.Realm
import io.realm.RealmList

/**
 * Card widths in dp, applied in onCreateViewHolder: 160 for SMALL, 280 for BIG.
 */
enum class CampaignItemSize(val widthDp: Float) {
    SMALL(160f),
    BIG(280f)
}

/**
 * Item cards of a horizontal list, each with a chip that changes the item's basket quantity in its
 * sales unit.
 */
class CampaignItemAdapter(
    private val size: CampaignItemSize,
    val context: Context,
    private val realm: Realm,
    private val items: RealmList<Item>,
    private val onItemClick: (String, String) -> Unit,
    private val onLoaded: () -> Unit
) : RecyclerView.Adapter<CampaignItemAdapter.CampaignItemViewHolder>() {

    @SuppressLint("NotifyDataSetChanged")
    fun reloadData() {
        // onLoaded is called only after every row has been marked for redraw.
        notifyDataSetChanged()
        onLoaded()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CampaignItemViewHolder {
        val binding = ListitemCampaignItemBinding.inflate(LayoutInflater.from(context), parent)
        binding.layoutCard.layoutParams.width = ImageTintUtils.dpToPx(size.widthDp, context)
        return CampaignItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CampaignItemViewHolder, position: Int) = holder.bind(items[position]!!, position)

    inner class CampaignItemViewHolder(val binding: ListitemCampaignItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: Item, position: Int) {
            binding.tvName.text = item.name
            binding.tvPrice.text = item.getPriceForUnits()
            ImageLoader.load(binding.imgVisual, item.visual)
            binding.root.setOnClickListener { onItemClick(item.id, item.salesUnitOfMeasure.code) }
            binding.actionChip.setActionHandlers(CampaignChipActionListener(item, this@CampaignItemAdapter, binding.imgVisual, this, position))
            // Passing -1.0 as the shown quantity makes the check in updateQuantity fail for any
            // basket quantity other than -1, so a freshly bound or recycled card gets its views
            // written.
            updateQuantity(binding.tvAction, binding.actionChip.btnRemove, item, binding.actionChip.btnShoppingCart, -1.0)
        }

        /**
         * Shows the item's basket quantity; nothing changes when it is still the shown one.
         */
        fun updateQuantity(tvAction: TextView, btnMinus: Button, item: Item, btnShoppingCart: AppCompatImageView, shownQuantity: Double) {
            val quantity = BasketManager.getBasketQuantityOfItem(item, item.salesUnitOfMeasure, "", 0)
            if (quantity == shownQuantity) return
            tvAction.text = AppUtils.formatQuantity(quantity)
            // With nothing in the basket the minus button hides and the cart icon shows; any other
            // quantity swaps them. The minus button is activated from 1 upward, or at any quantity
            // when negatives are allowed: 0.5 leaves it visible but not activated unless that
            // setting is on.
            btnMinus.visibility = if (quantity == 0.0) View.GONE else View.VISIBLE
            btnMinus.isActivated = quantity >= 1 || AppUtils.getAppSetting().negativeQuantitiesAllowed
            btnShoppingCart.visibility = if (quantity == 0.0) View.VISIBLE else View.GONE
        }

        /**
         * Asks for a quantity and sets it in the basket.
         */
        fun enterAmount(item: Item, position: Int) {
            val dialog = DialogManager(context)
            dialog.showInputDialog(
                LocalizedStrings.getString("Basket"), LocalizedStrings.getString("EnterNewQuantity"),
                LocalizedStrings.getString("OK"), true, true, binding.tvAction.text.toString(), "",
                DialogDefaults.inputType(), null,
                object : DialogManager.InputDialogListener {
                    override fun onInput(text: String) {
                        // A comma counts as the decimal point, so "2,5" sets 2.5; text that is no
                        // number is ignored.
                        val quantity = text.replace(",", ".").toDoubleOrNull() ?: return
                        BasketManager.setItem(item, quantity, item.salesUnitOfMeasure, null, null, null, "", 0,
                            callback = CampaignDecreaseCallback(dialog, this@CampaignItemAdapter, position))
                    }
                })
        }
    }
}
