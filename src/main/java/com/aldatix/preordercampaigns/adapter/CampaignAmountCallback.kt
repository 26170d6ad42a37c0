package com.aldatix.preordercampaigns.adapter

import dialogs.DialogManager

/**
 * Keeps the dialog that shows the amount prompt.
 */
internal class CampaignAmountCallback(private val dialog: DialogManager) : DialogManager.DialogButtonListener {
    override fun onPositiveClick() = dialog.dismiss()
}
