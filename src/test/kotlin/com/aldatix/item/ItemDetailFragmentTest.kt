/*
 * Robolectric tests of the item detail page against the local test server. One test walks the
 * page's lists, the unit choice, the return from the price-group screen and adding a pre-order
 * quantity to the basket. The other fills the basket first, then rebinds reused holders to check
 * that no values from an earlier binding remain.
 */
package com.aldatix.item

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.TestSupport
import com.aldatix.TestSupport.row
import com.aldatix.TestSupport.text
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.item.activity.NewItemPriceGroupPricesActivity
import com.aldatix.item.adapter.WarehouseLotAdapter
import com.aldatix.item.viewholder.CountField
import com.aldatix.main.activity.MainActivity
import com.aldatix.managers.BasketCallback
import com.aldatix.managers.BasketManager
import com.aldatix.managers.Routes
import com.aldatix.models.Item
import com.aldatix.models.ScreenType
import com.aldatix.models.WarehouseLot
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ItemDetailFragmentTest {
    @get:Rule
    val serverRule = TestSupport.ServerRule()

    /**
     * The view of the fragment the nav host shows now; it changes after each navigation.
     */
    private fun page(main: MainActivity) = main.navHost.childFragmentManager.primaryNavigationFragment!!.requireView()

    /**
     * Lays the list out at the test size so all its rows have holders before they are read.
     */
    private fun list(main: MainActivity, id: Int): RecyclerView = TestSupport.layout(page(main).findViewById(id))

    /**
     * One text per adapter position, taken from the view with the given id in each row.
     */
    private fun texts(list: RecyclerView, id: Int) = (0 until list.adapter!!.itemCount).map { text(row(list, it), id) }

    @Test
    fun showsTheItemsListsAndActsOnThem() {
        val main = TestSupport.openMain()
        val units = TestSupport.openPage(main, Routes.itemDetail("1001"), R.id.rvUnitOfMeasures)
        assertEquals(listOf("Piece", "Box"), texts(units, R.id.tvUnitOfMeasureName))
        // Item 1001 has one last price, and its row shows the price with the currency.
        assertEquals(listOf("2024-05-02"), texts(list(main, R.id.rvLastPrices), R.id.tvDate))
        assertEquals("3.19 EUR", text(row(list(main, R.id.rvLastPrices), 0), R.id.tvPrice))
        // This item has no pre-order campaign headers.
        assertEquals(0, list(main, R.id.rvPreOrderHeaders).adapter!!.itemCount)
        // Warehouse lots arrive from the server asynchronously, so the test waits until all five
        // rows are there.
        TestSupport.waitUntil { list(main, R.id.rvWarehouseLots).adapter!!.itemCount == 5 }
        val lots = list(main, R.id.rvWarehouseLots)
        assertEquals("Berlin Zentrallager", text(row(lots, 0), R.id.tvWarehouseName))
        assertEquals("90 STK", text(row(lots, 0), R.id.tvChildCount))
        assertEquals("50", text(row(lots, 1), R.id.tvNetQuantity))
        assertEquals("Potsdam Lager", text(row(lots, 3), R.id.tvWarehouseName))

        // The sales unit comes first; choosing the box shows the box's minimum-quantity prices
        assertEquals(listOf("10", "50"), texts(list(main, R.id.rvMinimumQuantityPrices), R.id.txtQuantity))
        // Clicking the box's card selects that unit and reloads the minimum-quantity prices for
        // it.
        row(units, 1).findViewById<View>(R.id.layoutCard).performClick()
        assertEquals(listOf("5"), texts(list(main, R.id.rvMinimumQuantityPrices), R.id.txtQuantity))

        // A price group of the piece chosen on the price-group screen selects the piece again
        page(main).findViewById<View>(R.id.btnPriceGroups).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals("1001", started.intent.getStringExtra("ItemID"))
        // The selection is saved before the result comes back; even with RESULT_CANCELED the page
        // reads it and selects the piece again.
        NewItemPriceGroupPricesActivity.savePriceGroupSelection(3.19, 3.19, 0.0, "STK")
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("10", "50"), texts(list(main, R.id.rvMinimumQuantityPrices), R.id.txtQuantity))
        // The selection line combines the price, currency, unit name and a minimum order quantity
        // of 0.
        assertEquals("3.19 EUR / Piece (Minimum order quantity: 0)", text(page(main), R.id.tvPriceGroupSelection))

        // 2001, opened from its category's list: its deposits, and a quantity added from its
        // pre-order line goes in under that line
        val items = TestSupport.openPage(main, Routes.items("20", ScreenType.Category, ""), R.id.recyclerView)
        // Row 1 of category 20's items is 2001; its click area opens the detail page.
        row(items, 1).findViewById<View>(R.id.panelItemClickArea).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("1", "12"), texts(list(main, R.id.rvDeposits), R.id.txtQuantity))
        assertEquals("Pfand Flasche 0,15", text(row(list(main, R.id.rvDeposits), 0), R.id.tvName))
        val headers = list(main, R.id.rvPreOrderHeaders)
        assertEquals(listOf("Sommergetränke"), texts(headers, R.id.tvHeaderName))
        // Opening the campaign header lists its lines in layoutPreOrderLines; the first of them
        // gets the quantity 3.
        row(headers, 0).findViewById<View>(R.id.layoutCampaignHeaderCard).performClick()
        val line = page(main).findViewById<LinearLayout>(R.id.layoutPreOrderLines).getChildAt(0)
        line.findViewById<CountField>(R.id.edtCountForCampaign).setText("3")
        line.findViewById<View>(R.id.btnAdd).performClick()
        // single fails unless exactly one basket line exists after the add.
        val added = BasketManager.getSalesLines().single()
        // The line keeps the campaign number, the campaign line number, the crate's unit code and
        // the quantity.
        assertEquals(listOf("PO-002", "10000", "KASTEN", "3.0"),
            listOf(added.preOrderCampaignNo, "${added.preOrderCampaignLineNo}", added.unitOfMeasure.code, "${added.quantity}"))
        // The new line also appears in the page's sales-line list.
        assertEquals(1, list(main, R.id.rvSalesLines).adapter!!.itemCount)
    }

    /** A row's holder bound again to another sales line, unit or lot shows only that one's values. */
    @Test
    fun aRowBoundAgainShowsOnlyItsNewValues() {
        val main = TestSupport.openMain()
        val item = Item.getItemQuery(TestSupport.realm, "2001", false).findFirst()!!
        val crate = item.itemUnitOfMeasures.first { it.code == "KASTEN" }
        // The callback ignores results; the three setItem calls only fill the basket.
        val done = object : BasketCallback {
            override fun onSuccess(lineId: String?) {}
            override fun onFailure(failure: BasketManager.BasketFailure) {}
        }
        // Two crate lines belong to campaign PO-002, with campaign line numbers 10000 and 30000;
        // the third is an ordinary line with an empty campaign.
        BasketManager.setItem(item, 3.0, crate, null, null, null, "PO-002", 10000, callback = done)
        BasketManager.setItem(item, 2.0, crate, null, null, null, "PO-002", 30000, callback = done)
        BasketManager.setItem(item, 1.0, crate, null, null, null, "", 0, callback = done)
        val units = TestSupport.openPage(main, Routes.itemDetail("2001"), R.id.rvUnitOfMeasures)

        // A pre-order line without its campaign line shows its own quantity and price
        val lines = list(main, R.id.rvSalesLines)
        assertEquals("12.98 EUR", text(row(lines, 1), R.id.tvPrice))
        // The pre-order line's row bound to the ordinary line: no discount, old price or green
        val ordinary = TestSupport.rebind(lines, 0, 2)
        assertEquals(View.GONE, ordinary.findViewById<View>(R.id.tvDiscount).visibility)
        assertEquals(View.GONE, ordinary.findViewById<View>(R.id.tvOldPrice).visibility)
        assertNotEquals(main.getColor(R.color.success), ordinary.findViewById<TextView>(R.id.tvPrice).currentTextColor)

        // The crate's row (two minimum-quantity prices and a deposit) bound to the bottle: its deposit only
        val bottle = TestSupport.rebind(units, 1, 0)
        assertEquals(1, bottle.findViewById<LinearLayout>(R.id.layoutUnitOfMeasureDetail).childCount)

        // Item 2001 has one lot; waiting lets its holder exist before it is bound by hand.
        TestSupport.waitUntil { list(main, R.id.rvWarehouseLots).adapter!!.itemCount == 1 }
        val lot = list(main, R.id.rvWarehouseLots).findViewHolderForAdapterPosition(0) as WarehouseLotAdapter.WarehouseLotViewHolder
        // The first bind fills a reserved quantity; the second lot has none, so the field must be
        // cleared to empty rather than keep the earlier value.
        lot.bind(0, WarehouseLot(JSONObject("""{"quantity": 60, "reservedQuantity": 10}""")))
        lot.bind(0, WarehouseLot(JSONObject("""{"quantity": 5}""")))
        assertEquals("", text(lot.itemView, R.id.tvReservedQuantity))
    }
}
