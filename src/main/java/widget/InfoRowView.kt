/*
 * Builds its own icon and text views in code rather than from a layout, adding the icon first so
 * it sits before the text.
 */
package widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import extensions.ImageTintUtils

/**
 * A line of detail text with an icon before it.
 */
class InfoRowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val icon = AppCompatImageView(context)
    private val title = AppCompatTextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        // The icon is a 16dp square with 8dp after it; at density 2.0 that is 32px and 16px,
        // truncated by toInt.
        val size = ImageTintUtils.dpToPx(16f, context)
        addView(icon, LayoutParams(size, size).apply { marginEnd = ImageTintUtils.dpToPx(8f, context) })
        addView(title)
    }

    fun setTitleText(text: String) {
        title.text = text
    }

    fun setIconDrawable(drawable: Drawable?) = icon.setImageDrawable(drawable)
}
