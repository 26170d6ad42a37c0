/*
 * Basket callback that dismisses the dialog it was given and redraws the row at position after a
 * successful decrease, or shows the failure message in that dialog.
 */
package com.aldatix.preordercampaigns.adapter

import dialogs.DialogManager
import com.aldatix.managers.BasketCallback
import com.aldatix.managers.BasketManager.BasketFailure
import com.aldatix.managers.LocalizedStrings

internal class ProductDecreaseCallback(
    private val dialog: DialogManager,
    private val adapter: CampaignItemAdapter,
    private val position: Int
) : BasketCallback {
    override fun onFailure(failure: BasketFailure) {
        // A failure with reason UNDERCOSTREASONREQUIRED is not shown, and the dialog stays as it
        // was.
        if (failure.reason != BasketFailure.FailureReason.UNDERCOSTREASONREQUIRED) dialog.showDialog(
            failure.message,
            LocalizedStrings.getString("OK"),
            true,
            true
        )
    }

    override fun onSuccess(lineId: String?) {
        dialog.dismiss()
        adapter.notifyItemChanged(position)
    }

}
