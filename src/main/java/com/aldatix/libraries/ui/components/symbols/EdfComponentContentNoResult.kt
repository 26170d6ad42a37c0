/*
 * A vertical layout that centres one text view. The view is public so the caller sets the text;
 * only the gravity and the low-emphasis colour are fixed here.
 */
package com.aldatix.libraries.ui.components.symbols

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.aldatix.customer.AltayBerlin.R

/**
 * The centred text a list shows when it has nothing to show.
 */
class EdfComponentContentNoResult @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val tvText: AppCompatTextView = AppCompatTextView(context).apply {
        // The text is centred within its own full-width box.
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.lowEmphasis))
    }

    init {
        orientation = VERTICAL
        // Gravity on the layout centres the text view vertically within whatever height the layout
        // is given.
        gravity = Gravity.CENTER
        addView(tvText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
