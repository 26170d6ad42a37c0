/*
 * Wraps one EditText that starts at 1 and uses the input type from DialogDefaults. text and
 * setText pass straight through to that field.
 */
package com.aldatix.item.viewholder

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import com.aldatix.shared.utils.DialogDefaults

/**
 * A quantity entry field, 1 at start.
 */
class CountField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * The field is created in code, not inflated, and is the layout's only child.
     */
    val editText: EditText = AppCompatEditText(context).apply {
        inputType = DialogDefaults.inputType()
        setText("1")
    }

    val text: Editable? get() = editText.text

    init {
        // The field takes the full width and the height of its own content.
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setText(text: CharSequence) = editText.setText(text)
}
