/*
 * Inflates the header layout into this LinearLayout, then copies the title attribute from the XML
 * tag into the bound title view once, during construction.
 */
package com.aldatix.shared.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.aldatix.customer.AltayBerlin.R
import databinding.SectionHeaderBinding

/**
 * A section's icon, title and show-all button; the title comes from the layout's app:title.
 */
class SectionHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Declared above init on purpose: Kotlin runs initializers and init blocks in source order, so
     * binding already exists when the block below sets the title.
     */
    val binding = SectionHeaderBinding.inflate(LayoutInflater.from(context), this)

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.SectionHeaderView)
        // getString gives null when the tag has no title, and a null text leaves the title empty.
        binding.tvTitle.text = attributes.getString(R.styleable.SectionHeaderView_title)
        // The TypedArray must not be read after recycle.
        attributes.recycle()
    }
}
