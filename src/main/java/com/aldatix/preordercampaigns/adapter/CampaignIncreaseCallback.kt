/*
 * Basket callback for adding an item. On success it plays the basket animation with false and
 * refreshes the holder's quantity. On failure it shows the message in a newly created dialog.
 */
package com.aldatix.preordercampaigns.adapter

import dialogs.DialogManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.aldatix.base.BaseActivity
import com.aldatix.managers.BasketCallback
import com.aldatix.managers.BasketManager.BasketFailure
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.Item

internal class CampaignIncreaseCallback(
    private val adapter: CampaignItemAdapter,
    private val cartImage: AppCompatImageView,
    private val holder: CampaignItemAdapter.CampaignItemViewHolder,
    private val actionTextView: TextView,
    private val removeButton: Button,
    private val item: Item,
    private val shoppingCart: AppCompatImageView
) : BasketCallback {
    override fun onFailure(failure: BasketFailure) {
        val dialog = DialogManager(adapter.context)
        // Failures with reason UNDERCOSTREASONREQUIRED are passed over silently; the dialog is
        // created but never shown.
        if (failure.reason != BasketFailure.FailureReason.UNDERCOSTREASONREQUIRED) {
            dialog.showDialog(
                failure.message,
                LocalizedStrings.getString("OK"),
                true,
                true
            )
        }
    }

    override fun onSuccess(lineId: String?) {
        if (adapter.context is BaseActivity) adapter.context.basketAnimation(
            cartImage,
            false
        )
        holder.updateQuantity(
            actionTextView,
            removeButton,
            item,
            shoppingCart,
            holder.binding.tvAction.text.toString().replace(",", ".").toDouble()
        )
    }

}
