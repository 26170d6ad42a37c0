package com.aldatix.managers

import android.widget.EditText

object EditTextFocusHelper {

    fun moveCursorToEnd(editText: EditText) {
        editText.setSelection(editText.text.length)
    }

    /**
     * Keeps the cursor at the end whenever the field gains focus.
     */
    fun attach(editText: EditText) {
        editText.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) moveCursorToEnd(editText) }
    }
}
