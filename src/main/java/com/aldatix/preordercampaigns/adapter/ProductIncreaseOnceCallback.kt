/*
 * Basket callback passed by the remove button. Only its first success animates the basket with
 * true and refreshes the holder's quantity, and every failure shows an error dialog.
 */
package com.aldatix.preordercampaigns.adapter

import dialogs.DialogManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.aldatix.base.BaseActivity
import com.aldatix.managers.BasketCallback
import com.aldatix.managers.BasketManager.BasketFailure
import com.aldatix.models.Item

internal class ProductIncreaseOnceCallback(
    private val adapter: CampaignItemAdapter,
    private val cartImage: AppCompatImageView,
    private val holder: CampaignItemAdapter.CampaignItemViewHolder,
    private val actionTextView: TextView,
    private val removeButton: Button,
    private val item: Item,
    private val shoppingCart: AppCompatImageView
) : BasketCallback {
    /**
     * Turns true after the first success; onSuccess then ignores repeat calls on this instance.
     */
    private var succeeded = false
    override fun onFailure(failure: BasketFailure) {
        // No failure reason is filtered out here, unlike in ProductIncreaseCallback.
        DialogManager(adapter.context).showError(failure.message)
    }

    override fun onSuccess(lineId: String?) {
        if (!succeeded) {
            if (adapter.context is BaseActivity) adapter.context.basketAnimation(
                cartImage,
                true
            )

            // Reads the quantity from tvAction, with a comma decimal swapped for a dot as in
            // ProductIncreaseCallback.
            holder.updateQuantity(
                actionTextView,
                removeButton,
                item,
                shoppingCart,
                holder.binding.tvAction.text.toString().replace(",", ".").toDouble()
            )
            succeeded = true
        }
    }

}
