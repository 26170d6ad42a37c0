/*
 * Shows one last-price row and, when a listener was given, reports a click on the row together
 * with the bound price.
 */
package viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.models.LastPrice
import com.aldatix.shared.utils.AppUtils

/**
 * A price the customer last bought the item at: date, quantity with unit, price.
 */
class LastPriceViewHolder(val view: View, private val listener: ((LastPrice) -> Unit)?) : RecyclerView.ViewHolder(view) {
    private val tvDate: TextView = view.findViewById(R.id.tvDate)
    private val tvQuantity: TextView = view.findViewById(R.id.tvQuantity)
    private val tvPrice: TextView = view.findViewById(R.id.tvPrice)

    fun bind(lastPrice: LastPrice) {
        tvDate.text = lastPrice.date
        // The formatted quantity and the unit code are joined by a single space.
        tvQuantity.text = AppUtils.formatQuantity(lastPrice.quantity) + " " + lastPrice.unitOfMeasureCode
        tvPrice.text = AppUtils.formatPrice(lastPrice.price)
        // Each bind replaces the click listener, so a click reports the price bound now and not
        // one from an earlier bind.
        listener?.let { onClick -> view.setOnClickListener { onClick(lastPrice) } }
    }
}
