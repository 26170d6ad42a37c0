/*
 * Holds the item detail page's views: a price group button with its selection text, the unit list,
 * and the sales lines, minimum quantity prices, last prices, deposits, warehouse lots and
 * pre-order headers sections, each as a title plus a RecyclerView, and a container for pre-order
 * lines.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.customer.AltayBerlin.R

class FragmentItemDetailBinding private constructor(val root: View) {
    /**
     * Typed only as View, so a click listener and visibility are available without a cast.
     */
    val btnPriceGroups: View = root.findViewById(R.id.btnPriceGroups)
    val tvPriceGroupSelection: TextView = root.findViewById(R.id.tvPriceGroupSelection)
    val rvUnitOfMeasures: RecyclerView = root.findViewById(R.id.rvUnitOfMeasures)
    /**
     * The section titles are plain Views, so code can show or hide them with their lists but can't
     * set their text without a cast.
     */
    val tvSalesLinesTitle: View = root.findViewById(R.id.tvSalesLinesTitle)
    val rvSalesLines: RecyclerView = root.findViewById(R.id.rvSalesLines)
    val tvMinimumQuantityPricesTitle: View = root.findViewById(R.id.tvMinimumQuantityPricesTitle)
    val rvMinimumQuantityPrices: RecyclerView = root.findViewById(R.id.rvMinimumQuantityPrices)
    val tvLastPricesTitle: View = root.findViewById(R.id.tvLastPricesTitle)
    val rvLastPrices: RecyclerView = root.findViewById(R.id.rvLastPrices)
    val tvDepositsTitle: View = root.findViewById(R.id.tvDepositsTitle)
    val rvDeposits: RecyclerView = root.findViewById(R.id.rvDeposits)
    val tvWarehouseLotsTitle: View = root.findViewById(R.id.tvWarehouseLotsTitle)
    val rvWarehouseLots: RecyclerView = root.findViewById(R.id.rvWarehouseLots)
    val tvPreOrderHeadersTitle: View = root.findViewById(R.id.tvPreOrderHeadersTitle)
    val rvPreOrderHeaders: RecyclerView = root.findViewById(R.id.rvPreOrderHeaders)
    val layoutPreOrderLines: LinearLayout = root.findViewById(R.id.layoutPreOrderLines)

    companion object {
        // The parent only provides layout params; the caller must return or attach root.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            FragmentItemDetailBinding(inflater.inflate(R.layout.fragment_item_detail, parent, false))
    }
}
