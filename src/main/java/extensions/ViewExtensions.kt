/*
 * Extension forms of the tint and dp helpers: an image tint, a background tint, and dp to whole
 * pixels through ImageTintUtils.
 */
package extensions

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView

fun ImageView.snRTintImage(color: Int) {
    imageTintList = ColorStateList.valueOf(color)
}

fun View.snTintBackground(color: Int) {
    backgroundTintList = ColorStateList.valueOf(color)
}

fun Float.dpToPx(context: Context): Int = ImageTintUtils.dpToPx(this, context)
