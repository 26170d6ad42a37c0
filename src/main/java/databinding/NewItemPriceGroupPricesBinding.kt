/*
 * Inflates the price group prices layout with no parent and keeps its back button, its price list,
 * an empty state view and a progress bar.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.libraries.ui.components.symbols.EdfComponentContentNoResult

class NewItemPriceGroupPricesBinding private constructor(val root: View) {
    val backButton: TextView = root.findViewById(R.id.backButton)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    /**
     * The empty state and the loading view are both held, so the caller can switch between list,
     * empty and loading states itself.
     */
    val emptyState: EdfComponentContentNoResult = root.findViewById(R.id.emptyState)
    val loadingView: ProgressBar = root.findViewById(R.id.loadingView)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            NewItemPriceGroupPricesBinding(inflater.inflate(R.layout.new_item_price_group_prices, null, false))
    }
}
