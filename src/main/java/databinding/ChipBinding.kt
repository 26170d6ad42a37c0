/*
 * Wraps the chip layout's text and right-hand image, found by id when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.aldatix.customer.AltayBerlin.R

class ChipBinding private constructor(val root: View) {
    val tvChipText: TextView = root.findViewById(R.id.tvChipText)
    val rightButtonImage: ImageView = root.findViewById(R.id.rightButtonImage)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ChipBinding {
            // The parent only supplies layout params here. The view joins the parent only when
            // attachToParent is true, and a null parent leaves it detached.
            val root = inflater.inflate(R.layout.chip, parent, false)
            if (attachToParent) parent?.addView(root)
            return ChipBinding(root)
        }
    }
}
