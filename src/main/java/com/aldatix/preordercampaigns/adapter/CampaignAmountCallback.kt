package com.aldatix.preordercampaigns.adapter

import dialogs.DialogManager

/**
 * Closes the message that asks for an amount when its button is pressed.
 */
internal class CampaignAmountCallback(private val dialog: DialogManager) : DialogManager.DialogButtonListener {
    override fun onPositiveClick() = dialog.dismiss()
}
