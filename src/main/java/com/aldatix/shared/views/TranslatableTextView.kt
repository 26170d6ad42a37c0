package com.aldatix.shared.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.aldatix.managers.LocalizedStrings

/**
 * A text view whose layout text is a translation key.
 */
class TranslatableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    init {
        text = LocalizedStrings.getString(text.toString())
    }
}
