/*
 * A LinearLayout-based button that shows an icon and tints its background and icon from XML
 * attributes and theme colours. The init block stores the theme's primary, disabled and surface
 * colours as resource ids, then sets stateEnabled, backgroundTint and iconTint in that order.
 * Because backgroundTint is set after stateEnabled, its tint is the one the layout keeps. Both
 * tint setters first try the value as a colour resource and, if that throws, pass the same int to
 * an extension helper.
 */
package com.aldatix.libraries.ui.components.buttons

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import extensions.snRTintImage
import extensions.snTintBackground
import kotlin.properties.Delegates
import com.aldatix.customer.AltayBerlin.R
import databinding.IconButtonBinding

class EdfIconButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding: IconButtonBinding = IconButtonBinding.inflate(LayoutInflater.from(context), this, true)

    val icon: AppCompatImageView get() = binding.icon
    val layout: LinearLayout get() = binding.layout

    /**
     * Resource ids assigned only inside the attrs branch of init; Delegates.notNull throws if one
     * is read before it has been assigned.
     */
    private var defaultColorPrimary by Delegates.notNull<Int>()
    private var defaultColorDisabled by Delegates.notNull<Int>()
    private var defaultColorSurface by Delegates.notNull<Int>()

    /**
     * A null value stores null and leaves the current tint unchanged; a non-null value is tried as
     * a colour resource id, and snTintBackground gets it when that lookup throws.
     */
    var backgroundTint: Int? = null
        set(value) {
            value?.let {
                try {
                    layout.backgroundTintList = ContextCompat.getColorStateList(context, it)
                } catch (e: Exception) {
                    // Fall back when the value can't be resolved as a color resource
                    Log.d("my_test", " ${e.localizedMessage}")
                    layout.snTintBackground(it)
                }
            }
            field = value
        }

    /**
     * Same two-step path as backgroundTint, applied to the icon's imageTintList with snRTintImage
     * as the fallback.
     */
    var iconTint: Int? = null
        set(value) {
            value?.let {
                try {
                    icon.imageTintList = ContextCompat.getColorStateList(context, it)
                } catch (e: Exception) {
                    // Fall back when the value can't be resolved as a color resource
                    icon.snRTintImage(it)
                }
            }
            field = value
        }

    /**
     * The stored value is the input unchanged; the setter exists to retint the background as a
     * side effect.
     */
    var stateEnabled: Boolean = true
        set(value) {
            field = applyEnabledTint(value)
        }

    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.EdfIconButton, 0, 0).recycle()
        attrs?.let {
            val ta = context.theme.obtainStyledAttributes(it, R.styleable.EdfIconButton, 0, 0)
            val typedValue = TypedValue()

            // One TypedValue is reused for all three lookups, and only resourceId is kept, so each
            // default names a colour resource rather than a resolved colour.
            context.theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
            defaultColorPrimary = typedValue.resourceId

            context.theme.resolveAttribute(R.attr.colorDisabled, typedValue, true)
            defaultColorDisabled = typedValue.resourceId

            context.theme.resolveAttribute(R.attr.colorSurface, typedValue, true)
            defaultColorSurface = typedValue.resourceId

            ta.getDrawable(R.styleable.EdfIconButton_icon)?.let { icon.setImageDrawable(it) }


            stateEnabled = ta.getBoolean(R.styleable.EdfIconButton_enabled, true)

            // getColor returns a colour int, or the primary resource id when the attribute is
            // absent; the setter then decides which tinting path that int takes.
            backgroundTint = ta.getColor(R.styleable.EdfIconButton_backgroundTint, defaultColorPrimary)
            iconTint = ta.getColor(R.styleable.EdfIconButton_iconTint, defaultColorSurface)

            ta.recycle()
        }
    }

    /**
     * Only the layout background changes (true gives primary, false gives disabled); the icon tint
     * and the view's own enabled flag stay as they are.
     */
    private fun applyEnabledTint(isEnabled: Boolean): Boolean {
        if (isEnabled) {
            layout.backgroundTintList =
                ContextCompat.getColorStateList(context, this.defaultColorPrimary)
        } else
            layout.backgroundTintList =
                ContextCompat.getColorStateList(context, this.defaultColorDisabled)
        return isEnabled
    }
}
