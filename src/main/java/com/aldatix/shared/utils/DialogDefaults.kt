/*
 * A shared input type for quantity dialogs, and helpers that hide or show the soft keyboard.
 */
package com.aldatix.shared.utils

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object DialogDefaults {

    /**
     * Quantities: decimal numbers.
     */
    fun inputType(): Int = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

    fun inputDefaults(): Int = inputType()

    fun hideKeyboard(activity: Activity) {
        // Nothing is hidden when no view in the activity has focus.
        val view = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(context: Context, editText: EditText) {
        // Focus goes to the field first, because showSoftInput targets the view that receives
        // input.
        editText.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
