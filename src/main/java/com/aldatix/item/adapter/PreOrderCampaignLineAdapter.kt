/*
 * Shows the pre-order campaign lines of one item as list rows and lets the user add a chosen count
 * of a line. getView reuses the view holder kept in a recycled row's tag, binds the row against
 * the realm and item, and wires the add button. A click reads the typed count and passes the line
 * and that count to the caller's callback, then resets the field. The row whose line and header
 * numbers match the ones given to the constructor gets focus on the count field, and the keyboard
 * opens too if the setting allows it.
 */
package com.aldatix.item.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.item.viewholder.PreOrderCampaignLineViewHolderForItem
import com.aldatix.managers.EditTextFocusHelper
import com.aldatix.models.Item
import com.aldatix.models.PreOrderCampaignLine
import com.aldatix.shared.utils.AppUtils
import com.aldatix.shared.utils.DialogDefaults
import io.realm.Realm

/**
 * A null lineNo means no row gets focus. A non-null lineNo only matters when headerNo also matches
 * a line's header number.
 */
class PreOrderCampaignLineAdapter(
    private val lines: ArrayList<PreOrderCampaignLine>,
    private val lineNo: Int?,
    private val headerNo: String,
    private val realm: Realm,
    private val item: Item,
    private val context: Activity,
    private val onAddButtonClickCompletion: ((PreOrderCampaignLine, Double) -> Unit)?
) : BaseAdapter() {
    private fun onAddButtonClick(
        holder: PreOrderCampaignLineViewHolderForItem,
        line: PreOrderCampaignLine,
        view: View
    ) {
        // Everything in this block depends on the callback. Without one, a click neither resets
        // the field nor hides the keyboard.
        onAddButtonClickCompletion?.apply {
            // A comma is turned into a dot so "2,5" parses as 2.5. Blank text is sent as 0.0.
            var count = holder.edtCountForCampaign.text.toString().replace(",", ".")
            this(line, if (count.isNotBlank()) count.toDouble() else 0.0)
            // The field is reset only after the callback has read the count, so the next entry
            // starts again at 1.
            holder.edtCountForCampaign.setText("1")

            DialogDefaults.hideKeyboard(context)
            holder.edtCountForCampaign.editText.clearFocus()
        }
    }


    override fun getCount(): Int = lines.size

    override fun getItem(position: Int): Any = lines[position]

    override fun getItemId(position: Int): Long = position.toLong()


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val (rowView, holder) = if (convertView == null) {
            val v = LayoutInflater.from(parent?.context).inflate(
                R.layout.listitem_pre_order_campaign,
                parent,
                false
            )
            val h = PreOrderCampaignLineViewHolderForItem(v)
            Pair(v, h)
        } else {
            // A recycled row brings back the holder that was stored in its tag below.
            val h = convertView.tag as PreOrderCampaignLineViewHolderForItem
            Pair(convertView, h)
        }

        val preOrderCampaignLine = lines[position]
        holder.bind(lines[position], realm, item)
        rowView.tag = holder

        // The listener is set again on every getView, so a recycled row's button reports the line
        // it shows now, not the one it first showed.
        holder.btnAdd.setOnClickListener {
            onAddButtonClick(holder, preOrderCampaignLine, it)
        }

        lineNo?.apply {
            // getView can run again for this row on any layout pass, and each run asks for focus
            // again.
            if (preOrderCampaignLine.lineNo == lineNo && preOrderCampaignLine.headerNo!! == headerNo) {
                // With the setting on, the keyboard is opened on the field. With it off, the field
                // only takes focus, and the cursor goes to the end in both cases.
                if (AppUtils.getSettings().getAutoFocusToQuantityOnProductDetailScreen()) {
                    DialogDefaults.showKeyboard(context, holder.edtCountForCampaign.editText)
                    EditTextFocusHelper.moveCursorToEnd(holder.edtCountForCampaign.editText)
                } else {
                    holder.edtCountForCampaign.editText.requestFocus()
                    EditTextFocusHelper.moveCursorToEnd(holder.edtCountForCampaign.editText)
                }
            }
        }
        holder.edtCountForCampaign.editText.let { EditTextFocusHelper.attach(it) }

        return rowView
    }
}
