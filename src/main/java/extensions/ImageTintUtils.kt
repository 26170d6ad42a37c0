package extensions

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import com.aldatix.EdafApplication
import com.aldatix.managers.LocalizedStrings

/**
 * Tints, pixel sizes and the text forms the lists use.
 */
object ImageTintUtils {

    fun setTint(imageView: ImageView, color: Int) {
        imageView.imageTintList = ColorStateList.valueOf(color)
    }

    fun tint(imageView: ImageView, color: Int) = setTint(imageView, color)

    /**
     * Tints the view's background.
     */
    fun applyColor(view: View, color: Int) {
        view.backgroundTintList = ColorStateList.valueOf(color)
    }

    fun dpToPx(dp: Float, context: Context): Int = (dp * context.resources.displayMetrics.density).toInt()

    /**
     * Upper case in the app's language, as buttons show it.
     */
    fun formatText(text: String): String = text.uppercase(EdafApplication.getCurrentLocale())

    /**
     * The translation of a title key, starting with a capital letter.
     */
    fun formatTitle(text: String): String =
        LocalizedStrings.getString(text).replaceFirstChar { it.titlecase(EdafApplication.getCurrentLocale()) }
}
