/*
 * A selectable chip with a text label and an optional right-hand image, built from a view binding.
 * Clicking the chip or its image selects it and notifies the delegate only when the selection
 * actually changes. Once selected, it clears isSelected on every other EdfChip in the container
 * two levels above its binding root, so at most one chip there stays selected. Those other chips
 * are cleared through setState, which does not notify their delegates.
 */
package com.aldatix.libraries.ui.components.chips

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import extensions.snRTintImage
import kotlin.properties.Delegates
import com.aldatix.customer.AltayBerlin.R
import databinding.ChipBinding

class EdfChip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var binding: ChipBinding = ChipBinding.inflate(LayoutInflater.from(context), this, true)

    private var defaultColorPlaceHolder by Delegates.notNull<Int>()

    var delegate: SelectionListener? = null

    init {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(R.attr.colorPlaceHolder, typedValue, true)
        // Resolved before the attrs check to the colour itself. It is only read as the default
        // tint for the right image.
        defaultColorPlaceHolder = typedValue.data

        context.theme.obtainStyledAttributes(attrs, R.styleable.EdfChip, 0, 0).recycle()
        attrs?.let {
            val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.EdfChip, 0, 0)
            binding.tvChipText.text = ta.getString(R.styleable.EdfChip_text)

            // A missing drawable hides the image with GONE, so it takes no space in the layout.
            val drawableRight = ta.getDrawable(R.styleable.EdfChip_drawableRight)
            if (drawableRight == null) {
                binding.rightButtonImage.visibility = View.GONE
            } else {
                binding.rightButtonImage.visibility = View.VISIBLE
                binding.rightButtonImage.setImageDrawable(drawableRight)
            }

            // When no tint attribute is given, the themed placeholder colour resolved above is
            // used.
            val drawableRightTint = ta.getColor(R.styleable.EdfChip_drawableRightTint, defaultColorPlaceHolder)
            binding.rightButtonImage.snRTintImage(drawableRightTint)

            ta.recycle()
        }

        // Clicks only ever select; nothing here deselects the chip on a second tap.
        binding.root.setOnClickListener {
            this.setChipSelection(true)
        }

        binding.rightButtonImage.setOnClickListener {
            this.setChipSelection(true)
        }
    }

    // Deselects the other chips in the same container
    private fun checkMultipleSelection() {
        // Only runs when the view two levels above binding.root is a LinearLayout; with any other
        // container, the other chips keep their state.
        if (this.binding.root.parent.parent is LinearLayout) {
            val chipContainer = this.binding.root.parent.parent as LinearLayout
            for (view in chipContainer.children) {
                if (view is EdfChip) {
                    if (view != this) {
                        view.setState(false)
                    }
                }
            }
        }
    }

    /**
     * The delegate hears only real changes: selecting an already selected chip does nothing
     * visible. Deselecting notifies the delegate, and setState then skips the sibling check.
     */
    fun setChipSelection(selected: Boolean) {
        if (selected != isSelected) {
            isSelected = selected
            delegate?.onSelectionChanged(isSelected)
            setState()
        } else
            isSelected = selected

    }

    /**
     * With force false, the chip is cleared silently; with null or true, a selected chip also
     * clears its siblings.
     */
    fun setState(force: Boolean? = null) {
        if (force != null) {
            this.isSelected = force
        }
        if (this.isSelected) {
            checkMultipleSelection()
        }
    }

    interface SelectionListener {
        fun onSelectionChanged(isSelected: Boolean)
    }
}
