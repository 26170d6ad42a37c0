/*
 * Shows an item's attribute texts as a row of coloured labels in a given layout. One call clears
 * the layout, turns the requested height from dp into pixels, and adds one label per attribute,
 * sized and padded from that pixel height.
 */
package attributes

import android.content.Context
import android.util.TypedValue
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.models.Item

object AttributesHelper {
    /**
     * Shows the item's attributes as labels of the given height (dp) in the layout; returns how
     * many.
     */
    fun addAttributes(context: Context, item: Item, layout: LinearLayout, height: Float): Int {
        // Clearing first means a repeated call for the same layout replaces the labels instead of
        // adding a second set.
        layout.removeAllViews()
        // Example: height 40 dp at a density of 2 gives 80 px, so each label is 80 px tall with 20
        // px of padding on each side.
        val pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.resources.displayMetrics).toInt()
        for (attribute in item.attributes) {
            val label = AppCompatTextView(context)
            label.text = attribute
            label.setTextColor(ContextCompat.getColor(context, R.color.primary))
            label.setPadding(pixels / 4, 0, pixels / 4, 0)
            layout.addView(label, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, pixels))
        }
        // An item with no attributes leaves the layout empty and returns 0.
        return item.attributes.size
    }
}
