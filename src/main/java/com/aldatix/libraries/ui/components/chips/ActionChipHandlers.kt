/*
 * Callbacks an EdfActionChip calls on clicks, each given the chip's action text, minus button and
 * cart image so the handler can update them.
 */
package com.aldatix.libraries.ui.components.chips

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView

interface ActionChipHandlers {
    fun onRemove(tvAction: TextView, btnMinus: Button, btnShoppingCart: AppCompatImageView)
    fun onAction(tvAction: TextView, btnMinus: Button, btnShoppingCart: AppCompatImageView)
    fun onAdd(tvAction: TextView, btnMinus: Button, btnShoppingCart: AppCompatImageView)
}
