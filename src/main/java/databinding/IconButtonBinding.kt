/*
 * Holds the icon button layout's image and its clickable container, found by id once.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.aldatix.customer.AltayBerlin.R

class IconButtonBinding private constructor(val root: View) {
    val icon: AppCompatImageView = root.findViewById(R.id.icon)
    val layout: LinearLayout = root.findViewById(R.id.layout)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): IconButtonBinding {
            // Passing the parent with attach false keeps its layout params. Attaching by hand
            // afterwards means a null parent just returns a detached view.
            val root = inflater.inflate(R.layout.icon_button, parent, false)
            if (attachToParent) parent?.addView(root)
            return IconButtonBinding(root)
        }
    }
}
