/*
 * Drives a category's items page through Robolectric and checks its rows against the sales lines
 * held by BasketManager. Each test opens the main activity, routes to a category's item list and
 * clicks views inside the rows. It then reads both the row texts and the basket. The basket helper
 * filters sales lines by item id and unit code, so one item can be checked unit by unit. The tests
 * cover group title rows, the plus and minus buttons, the count dialog, the search field,
 * under-cost reasons and a unit row bound again.
 */
package com.aldatix.item

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.aldatix.TestSupport
import com.aldatix.TestSupport.row
import com.aldatix.TestSupport.text
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.main.activity.MainActivity
import com.aldatix.managers.BasketManager
import com.aldatix.managers.Routes
import com.aldatix.models.Item
import com.aldatix.models.ScreenType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItemsFragmentTest {
    @get:Rule
    val serverRule = TestSupport.ServerRule()

    /**
     * Returns the sales lines of one item in one unit code. An empty list means nothing of that
     * unit is in the basket. Where the tests call single() on it, a second line for the same item
     * and unit would fail the test.
     */
    private fun basket(itemId: String, unit: String) =
        BasketManager.getSalesLines().filter { it.item.id == itemId && it.unitOfMeasure.code == unit }

    @Test
    fun aCategoryListsItsSubCategoriesAndTheBasketButtonsWork() {
        val main = TestSupport.openMain()
        // Opens category 30 as a Category screen with an empty third argument and returns the list
        // with id recyclerView.
        val list = TestSupport.openPage(main, Routes.items("30", ScreenType.Category, ""), R.id.recyclerView)

        // 3003 lies directly in the main category: listed first, without a group title
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals("Schwammtuch 3er Pack", text(row(list, 0), R.id.tvName))
        assertEquals("Reinigung", text(row(list, 1), R.id.txtFirstParentName))
        assertEquals("2 Items", text(row(list, 1), R.id.txtCategoryItemCount))
        assertEquals("Allzweckreiniger Zitrone 1 l", text(row(list, 2), R.id.tvName))

        // 3002 is sold in one unit: a Normal row
        row(list, 3).findViewById<View>(R.id.iconButtonPlus).performClick()
        assertEquals("1", text(row(list, 3), R.id.tvAddedItemCount))
        assertEquals(View.VISIBLE, row(list, 3).findViewById<View>(R.id.btnMinus).visibility)
        // Minus on a count of 1 removes the sales line instead of keeping one with quantity 0, and
        // the minus button is hidden again.
        row(list, 3).findViewById<View>(R.id.btnMinus).performClick()
        assertEquals(0, basket("3002", "STK").size)
        assertEquals(View.GONE, row(list, 3).findViewById<View>(R.id.btnMinus).visibility)

        // A negative count shows its message over the count dialog, which stays until a right count
        row(list, 3).findViewById<View>(R.id.btnShoppingCart).performClick()
        // The count dialog is kept so that it can be checked after the error message has been
        // closed.
        val count = TestSupport.latestDialog()
        TestSupport.enterInDialog("-3")
        assertEquals("Negative quantities are not allowed.", TestSupport.latestDialogMessage())
        // Confirming the error message leaves the count dialog open, and 5 is typed into that same
        // dialog.
        TestSupport.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.enterInDialog("5", count)
        assertFalse(count.isShowing)
        // The line removed above is created again, with 5 as its whole quantity, and the row label
        // follows it.
        assertEquals(5.0, basket("3002", "STK").single().quantity, 0.0)
        assertEquals("5", text(row(list, 3), R.id.tvAddedItemCount))

        // 3001 has a row per unit; the box row adds a box
        val boxRow = row(list, 2).findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.unitOfMeasureView).let {
            TestSupport.row(it, 1)
        }
        boxRow.findViewById<View>(R.id.iconButtonPlus).performClick()
        assertEquals(1.0, basket("3001", "KRT").single().quantity, 0.0)
        // Adding a box creates no piece line, so each unit of an item gets its own sales line.
        assertEquals(0, basket("3001", "STK").size)
    }

    @Test
    fun aClearedSearchShowsTheRowsAgainAndNoSearchTextReachesTheBasket() {
        val main = TestSupport.openMain()
        val list = TestSupport.openPage(main, Routes.items("30", ScreenType.Category, ""), R.id.recyclerView)
        // The search field belongs to the fragment shown in the nav host, not to the rows of the
        // list.
        val field = main.navHost.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<EditText>(R.id.etSearch)

        field.setText("Handseife")
        // While a search text is set, the row at position 1 shows no plus button.
        assertEquals(View.GONE, row(list, 1).findViewById<View>(R.id.iconButtonPlus).visibility)
        field.setText("")
        // After the field is cleared, the item rows at 0 and 3 must show price, actions and plus
        // again, so no search state stays on rows that are bound again.
        for (position in listOf(0, 3)) for (id in listOf(R.id.txtPrice, R.id.layoutActions, R.id.iconButtonPlus)) {
            assertEquals(View.VISIBLE, row(list, position).findViewById<View>(id).visibility)
        }
        row(list, 3).findViewById<View>(R.id.iconButtonPlus).performClick()
        assertEquals(1.0, basket("3002", "STK").single().quantity, 0.0)

        // Three spaces are expected to count as no search. The line added for 3003 then has an
        // empty pre-order campaign number, and the row still shows its count.
        field.setText("   ")
        row(list, 0).findViewById<View>(R.id.iconButtonPlus).performClick()
        assertEquals("", basket("3003", "STK").single().preOrderCampaignNo)
        assertEquals("1", text(row(list, 0), R.id.tvAddedItemCount))
    }

    @Test
    fun anItemUnderCostAsksForAReason() {
        val main = TestSupport.openMain()
        // Position 4 of category 20 holds an item sold under its cost, so each add through plus
        // opens the list of reasons.
        val list = TestSupport.openPage(main, Routes.items("20", ScreenType.Category, ""), R.id.recyclerView)
        assertEquals("Orangensaft 100% 1 l", text(row(list, 4), R.id.tvName))

        // Cancel leaves the added unit in the basket without a reason
        row(list, 4).findViewById<View>(R.id.iconButtonPlus).performClick()
        TestSupport.latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals(listOf(1.0, ""), basket("2003", "FL").single().let { listOf(it.quantity, it.underCostReason) })

        // A second plus opens the reason list again, with its three reasons in this order.
        row(list, 4).findViewById<View>(R.id.iconButtonPlus).performClick()
        val reasons = TestSupport.latestDialog()
        assertEquals(listOf("Clearance sale", "Price match with competitor", "Damaged packaging"),
            (0 until reasons.listView.adapter.count).map { reasons.listView.adapter.getItem(it).toString() })
        // Confirming with nothing chosen shows a message dialog. Closing that message leaves the
        // reason list open.
        reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("You have to select one option.", TestSupport.latestDialogMessage())
        TestSupport.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(reasons.isShowing)
        // Choosing index 1 closes the list and stores that reason on the line. The quantity
        // becomes 2, so the add under a confirmed reason still counts one unit.
        TestSupport.chooseInDialog(1, reasons)
        assertFalse(reasons.isShowing)
        assertEquals("Price match with competitor", basket("2003", "FL").single().underCostReason)
        assertEquals(2.0, basket("2003", "FL").single().quantity, 0.0)

        // Only the box of 3001 is under its cost: the reason goes to the box line
        TestSupport.realm.executeTransaction { Item.getItemQuery(it, "3001", false).findFirst()!!.unitCost = 1.85 }
        val boxes = TestSupport.openPage(main, Routes.items("30", ScreenType.Category, ""), R.id.recyclerView)
        row(row(boxes, 2).findViewById(R.id.unitOfMeasureView), 1).findViewById<View>(R.id.iconButtonPlus).performClick()
        // With no dialog passed, index 0 is chosen in the latest dialog.
        TestSupport.chooseInDialog(0)
        assertEquals("Clearance sale", basket("3001", "KRT").single().underCostReason)
        assertEquals(1.0, basket("3001", "KRT").single().quantity, 0.0)
        assertEquals(0, basket("3001", "STK").size)
    }

    @Test
    fun aUnitRowBoundAgainShowsNoOldPriceOfAnotherUnitsCampaign() {
        // For this customer only the bottle of 2002 is in a campaign
        TestSupport.loginAndSync("sonne", "sonne123")
        // The main activity is built after that login, so the list shows that customer's campaign
        // prices.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = TestSupport.openPage(main, Routes.items("20", ScreenType.Category, ""), R.id.recyclerView)
        assertEquals("Apfelsaft klar 1 l", text(row(list, 3), R.id.tvName))
        val units = row(list, 3).findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.unitOfMeasureView)
        assertEquals(View.VISIBLE, row(units, 0).findViewById<View>(R.id.tvOldPrice).visibility)

        // The row of the bottle, bound again for another unit, must hide the old price it showed
        // for the bottle's campaign.
        assertEquals(View.GONE, TestSupport.rebind(units, 0, 1).findViewById<View>(R.id.tvOldPrice).visibility)
    }
}
