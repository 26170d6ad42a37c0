/*
 * Stacks a title text above a subtitle text in a vertical layout built in code. The two setters
 * only change their texts.
 */
package com.aldatix.libraries.ui.components.listItems

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView

/**
 * A title with a smaller subtitle under it.
 */
class EdfSingleLineLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val title = AppCompatTextView(context)
    private val subTitle = AppCompatTextView(context)

    /**
     * Child order sets the stacking: the title comes first, so it sits on top.
     */
    init {
        orientation = VERTICAL
        addView(title)
        addView(subTitle)
    }

    fun setTitle(text: String?) {
        title.text = text
    }

    fun setSubTitle(text: String?) {
        subTitle.text = text
    }
}
