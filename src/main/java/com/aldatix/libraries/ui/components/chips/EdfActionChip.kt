/*
 * A chip made of an action label, add and minus buttons and a shopping cart icon, inflated from a
 * view binding into this LinearLayout. At construction, the isSeen attribute picks the add
 * button's tint from two theme colours. Click handling is wired later through setActionHandlers,
 * which routes every control to one ActionChipHandlers object.
 */
package com.aldatix.libraries.ui.components.chips

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.aldatix.customer.AltayBerlin.R
import databinding.ActionChipBinding

class EdfActionChip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding: ActionChipBinding =
        ActionChipBinding.inflate(LayoutInflater.from(context), this, true)

    val tvAction: AppCompatTextView get() = binding.tvAction
    val btnAdd: Button get() = binding.btnAdd
    val btnRemove: Button get() = binding.btnMinus
    val btnShoppingCart: AppCompatImageView get() = binding.btnShoppingCart

    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.EdfActionChip, 0, 0).recycle()
        attrs?.let {
            val ta = context.theme.obtainStyledAttributes(it, R.styleable.EdfActionChip, 0, 0)
            // Defaults to false, so a chip declared without isSeen gets the primary tint.
            val isSeen = ta.getBoolean(R.styleable.EdfActionChip_isSeen, false)

            val typedValue = TypedValue()
            context.theme.resolveAttribute(R.attr.colorSuccess, typedValue, true)
            // Only the resource id is kept here; ContextCompat.getColor turns it into a colour
            // below. For example, isSeen true resolves colorSuccess and tints btnAdd with it.
            val colorSuccess = typedValue.resourceId

            val typedValue1 = TypedValue()
            context.theme.resolveAttribute(R.attr.colorPrimary, typedValue1, true)
            val colorPrimary = typedValue1.resourceId

            if (isSeen) {
                binding.btnAdd.background.setTint(
                    ContextCompat.getColor(
                        context,
                        colorSuccess
                    )
                )
            } else {
                binding.btnAdd.background.setTint(
                    ContextCompat.getColor(
                        context,
                        colorPrimary
                    )
                )
            }
            ta.recycle()
        }
    }

    /**
     * Each call replaces the previous listeners; the label and the cart icon both go to onAction,
     * so a handler cannot tell those two clicks apart.
     */
    fun setActionHandlers(handlers: ActionChipHandlers) {
        binding.btnAdd.setOnClickListener { handlers.onAdd(tvAction, btnRemove, btnShoppingCart) }
        btnRemove.setOnClickListener { handlers.onRemove(tvAction, btnRemove, btnShoppingCart) }
        tvAction.setOnClickListener { handlers.onAction(tvAction, btnRemove, btnShoppingCart)  }
        btnShoppingCart.setOnClickListener { handlers.onAction(tvAction, btnRemove, btnShoppingCart)  }
    }
}
