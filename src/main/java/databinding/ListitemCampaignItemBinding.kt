/*
 * Holds one campaign item card's views: its card container, image, name, current and old price,
 * discount text and action chip. The chip's text view is reached through the chip rather than
 * looked up in this layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.libraries.ui.components.chips.EdfActionChip

class ListitemCampaignItemBinding private constructor(val root: View) {
    val layoutCard: LinearLayout = root.findViewById(R.id.layoutCard)
    val imgVisual: AppCompatImageView = root.findViewById(R.id.imgVisual)
    val tvName: TextView = root.findViewById(R.id.tvName)
    val tvPrice: TextView = root.findViewById(R.id.tvPrice)
    val tvOldPrice: TextView = root.findViewById(R.id.tvOldPrice)
    val tvDiscount: TextView = root.findViewById(R.id.tvDiscount)
    /**
     * An EdfActionChip, so its plus, minus and cart controls belong to that component, not to this
     * layout.
     */
    val actionChip: EdfActionChip = root.findViewById(R.id.actionChip)
    /**
     * A getter, not a stored field: each read goes through actionChip, so it always returns
     * whatever the chip currently exposes as tvAction.
     */
    val tvAction: AppCompatTextView get() = actionChip.tvAction

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            ListitemCampaignItemBinding(inflater.inflate(R.layout.listitem_campaign_item, parent, false))
    }
}
