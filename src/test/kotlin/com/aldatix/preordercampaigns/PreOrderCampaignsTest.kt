/*
 * Checks the pre-order campaign pages: the list of campaign headers, the lines of one campaign,
 * and how adding a line fills the basket. A sales line added from a campaign line carries the
 * campaign number and line number. The tests read these back from BasketManager by item id.
 * currentList idles the main looper first, so a navigation started by a click has finished before
 * the new page's list is read. The second test adds a line that is under its cost and checks the
 * chosen reason, price and quantity.
 */
package com.aldatix.preordercampaigns

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.TestSupport
import com.aldatix.TestSupport.row
import com.aldatix.TestSupport.text
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.main.activity.MainActivity
import com.aldatix.managers.BasketManager
import com.aldatix.managers.Routes
import com.aldatix.models.PreOrderCampaignHeader
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreOrderCampaignsTest {
    @get:Rule
    val serverRule = TestSupport.ServerRule()

    private fun basket(itemId: String) = BasketManager.getSalesLines().filter { it.item.id == itemId }

    private fun currentList(main: MainActivity) = shadowOf(Looper.getMainLooper()).idle().let {
        TestSupport.layout(main.navHost.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById(R.id.recyclerView))
    }

    @Test
    fun campaignsListHeadersWithLinesAndTheLinesGoToTheBasketUnderTheirLine() {
        val main = TestSupport.openMain()
        // A header PO-000 with no lines is stored. Only two headers are listed, so a header
        // without lines is not shown.
        TestSupport.realm.executeTransaction { it.copyToRealmOrUpdate(PreOrderCampaignHeader().apply { no = "PO-000"; name = "Empty" }) }
        val headers = TestSupport.openPage(main, Routes.PRE_ORDER_CAMPAIGNS, R.id.recyclerView)

        assertEquals(2, headers.adapter!!.itemCount)
        assertEquals("Weihnachtsaktion", text(row(headers, 0), R.id.tvName))
        assertEquals("Order period: 01.01-31.12", text(row(headers, 0), R.id.tvOrderStartEndDate))
        // The first header's row shows one image for each of its two lines.
        assertEquals(2, row(headers, 0).findViewById<RecyclerView>(R.id.rvItemImages).adapter!!.itemCount)
        assertEquals("Sommergetränke", text(row(headers, 1), R.id.tvName))

        // Clicking a header opens the list of its lines.
        row(headers, 0).performClick()
        val lines = currentList(main)
        assertEquals(2, lines.adapter!!.itemCount)
        assertEquals("Bienenhonig cremig 500 g", text(row(lines, 0), R.id.tvName))

        row(lines, 0).findViewById<View>(R.id.iconButtonPlus).performClick()
        assertEquals("1", text(row(lines, 0), R.id.tvAddedItemCount))
        val line = basket("1005").single()
        // The line goes into the basket in the box unit KRT, with header PO-001 and line number
        // 10000.
        assertEquals(listOf("KRT", "PO-001", "10000"), listOf(line.unitOfMeasure.code, line.preOrderCampaignNo, "${line.preOrderCampaignLineNo}"))

        // Tapping the count opens the count dialog, and the 3 entered there becomes the line's
        // quantity.
        row(lines, 0).findViewById<View>(R.id.tvAddedItemCount).performClick()
        TestSupport.enterInDialog("3")
        assertEquals(3.0, basket("1005").single().quantity, 0.0)
        assertEquals("3", text(row(lines, 0), R.id.tvAddedItemCount))

        // Minus takes one unit off, leaving 2.
        row(lines, 0).findViewById<View>(R.id.btnMinus).performClick()
        assertEquals(2.0, basket("1005").single().quantity, 0.0)
        assertEquals("2", text(row(lines, 0), R.id.tvAddedItemCount))
    }

    @Test
    fun aLineUnderCostAsksForAReason() {
        val main = TestSupport.openMain()
        // Routes straight to the lines of PO-002 without passing through the header list.
        val lines = TestSupport.openPage(main, Routes.preOrderCampaignLines("PO-002"), R.id.recyclerView)
        assertEquals("Apfelsaft klar 1 l", text(row(lines, 1), R.id.tvName))

        // The row shows each new count as soon as the basket has it
        val row = row(lines, 1)
        row.findViewById<View>(R.id.iconButtonPlus).performClick()
        // The first add opens the reason list, and index 1 is chosen.
        TestSupport.chooseInDialog(1)
        assertEquals("1", text(row, R.id.tvAddedItemCount))
        // The second add to the same line is answered by no dialog before the count reads 2.
        row.findViewById<View>(R.id.iconButtonPlus).performClick()
        assertEquals("2", text(row, R.id.tvAddedItemCount))

        val line = basket("2002").single()
        assertEquals("Price match with competitor", line.underCostReason)
        assertEquals(listOf("PO-002", "20000"), listOf(line.preOrderCampaignNo, "${line.preOrderCampaignLineNo}"))
        // The sales line is priced at 4.9.
        assertEquals(4.9, line.actualPrice, 0.0)
        assertEquals(2.0, line.quantity, 0.0)
    }
}
