/*
 * Holds the multi chip layout's clickable container, its title and its end icon.
 * SortFilterMainFragment sets the click listener on that container and writes the title through
 * it.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.aldatix.customer.AltayBerlin.R

class ChipMultiBinding private constructor(val root: View) {
    val layout: LinearLayout = root.findViewById(R.id.layout)
    val tvTitle: AppCompatTextView = root.findViewById(R.id.tvTitle)
    val imgEndIcon: AppCompatImageView = root.findViewById(R.id.imgEndIcon)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ChipMultiBinding {
            // Inflated against parent for its layout params but never attached by the inflater.
            // The explicit addView makes attachToParent work even when parent is null.
            val root = inflater.inflate(R.layout.chip_multi, parent, false)
            if (attachToParent) parent?.addView(root)
            return ChipMultiBinding(root)
        }
    }
}
