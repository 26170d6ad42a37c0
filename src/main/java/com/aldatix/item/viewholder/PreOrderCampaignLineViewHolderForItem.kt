/*
 * Binds one pre-order campaign line of an item: its unit text and formatted price. The count field
 * and add button are public so the adapter can read the quantity and handle the tap.
 */
package com.aldatix.item.viewholder

import android.view.View
import android.widget.TextView
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.models.Item
import com.aldatix.models.PreOrderCampaignLine
import com.aldatix.shared.utils.AppUtils
import io.realm.Realm

/**
 * A pre-order line of one item: its unit and price, and a count to add.
 */
class PreOrderCampaignLineViewHolderForItem(view: View) {
    private val tvUnit: TextView = view.findViewById(R.id.tvUnit)
    private val tvPrice: TextView = view.findViewById(R.id.tvPrice)
    val edtCountForCampaign: CountField = view.findViewById(R.id.edtCountForCampaign)
    val btnAdd: View = view.findViewById(R.id.btnAdd)

    fun bind(line: PreOrderCampaignLine, realm: Realm, item: Item) {
        // The unit text is the item's wording for the unit this line uses.
        tvUnit.text = item.getMeasureTextForUnit(line.getUnitOfMeasure(item))
        // The price comes from the campaign line, not from the item.
        tvPrice.text = AppUtils.formatPrice(line.price)
    }
}
