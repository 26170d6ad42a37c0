/*
 * A chip that shows a title with an optional end icon and a custom background, filled from XML
 * attributes at construction. The layout, the title view and the icon view are exposed so callers
 * can change them later. The titleText property reads and writes the title view's text directly.
 */
package com.aldatix.libraries.ui.components.chips

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.aldatix.customer.AltayBerlin.R
import databinding.ChipMultiBinding

class EdfChipMulti @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding: ChipMultiBinding = ChipMultiBinding.inflate(LayoutInflater.from(context), this, true)

    val layout: LinearLayout get() = binding.layout
    val tvTitle: AppCompatTextView get() = binding.tvTitle
    val imgEndIcon: AppCompatImageView get() = binding.imgEndIcon

    var titleText: String
        get() = tvTitle.text.toString()
        set(value) {
            tvTitle.text = value
        }

    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.EdfChipMulti, 0, 0).recycle()
        attrs?.let {
            val ta = context.theme.obtainStyledAttributes(it, R.styleable.EdfChipMulti, 0, 0)
            // A missing title attribute gives null, which leaves the title empty.
            tvTitle.text = ta.getString(R.styleable.EdfChipMulti_title)

            // The end icon and the background are replaced only when their attributes are present;
            // otherwise the inflated layout's own drawables stay.
            ta.getDrawable(R.styleable.EdfChipMulti_endIcon)?.let { imgEndIcon.setImageDrawable(it) }
            ta.getDrawable(R.styleable.EdfChipMulti_background)?.let { layout.background = it }

            ta.recycle()
        }

    }

}
