/*
 * Robolectric tests of the category pages against the local test server with an emptied store: the
 * top-level grid, a category's sub page with its best-seller row and item link, and that row's
 * offline message.
 */
package com.aldatix.category

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.TestSupport
import com.aldatix.TestSupport.row
import com.aldatix.TestSupport.text
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.libraries.ui.components.symbols.EdfComponentContentNoResult
import com.aldatix.main.activity.MainActivity
import com.aldatix.managers.Routes
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CategoriesFragmentTest {
    @get:Rule
    val serverRule = TestSupport.ServerRule()

    /**
     * Idles the main looper first so a navigation triggered by a click has committed before the
     * primary fragment is read.
     */
    private fun current(main: MainActivity): androidx.fragment.app.Fragment {
        shadowOf(Looper.getMainLooper()).idle()
        return main.navHost.childFragmentManager.primaryNavigationFragment!!
    }

    @Test
    fun categoriesOpenTheirSubCategoriesAndItems() {
        val main = TestSupport.openMain()
        main.findViewById<View>(R.id.btnCategories).performClick()
        val grid = TestSupport.layout(current(main).requireView().findViewById(R.id.recyclerView))

        assertEquals(listOf("Lebensmittel", "Getränke", "Haushalt"), (0 until grid.adapter!!.itemCount).map { text(row(grid, it), R.id.txtCategoryName) })
        assertEquals("2 Category", text(row(grid, 0), R.id.tvCategorySize))

        // Opening the first category replaces the grid page; its title carries the count 5, which
        // the show-all row repeats.
        row(grid, 0).performClick()
        val sub = TestSupport.layout(current(main).requireView().findViewById(R.id.recyclerView))
        assertEquals("Lebensmittel (5)", main.title.toString())
        assertEquals("Show all products", text(row(sub, 1), R.id.headerText))
        assertEquals("5", text(row(sub, 1), R.id.tvSize))
        assertEquals("Molkerei & Käse", text(row(sub, 2), R.id.txtCategoryName))
        assertEquals("3", text(row(sub, 2), R.id.txtSubCategoryCount))

        // Row 0 is the best-seller row; its list fills asynchronously from the server, so the test
        // waits for its four cards.
        val bestSellers = row(sub, 0).findViewById<RecyclerView>(R.id.rvHorizontal)
        TestSupport.waitUntil { bestSellers.adapter!!.itemCount == 4 }
        assertEquals("Käse Gouda jung 400 g", text(row(TestSupport.layout(bestSellers), 0), R.id.tvName))

        // A sub-category opens the items route with that category's id, 11, as its argument.
        row(sub, 2).performClick()
        assertEquals(Routes.ITEMS, main.navHost.navController.currentDestination!!.route)
        assertEquals("11", current(main).requireArguments().getString("categoryId"))
    }

    @Test
    fun offlineTheBestSellerRowSaysSoUntilItsBestSellersLoad() {
        val main = TestSupport.openMain()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so the connection can be restored later in the test.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)

        // The page for category 20 is opened by route while there is no active network, so the
        // best-seller row shows the message.
        val sub = TestSupport.openPage(main, Routes.categories("20"), R.id.recyclerView)
        val info = row(sub, 0).findViewById<EdfComponentContentNoResult>(R.id.layoutInfo)
        assertEquals(View.VISIBLE, info.visibility)
        assertEquals("You are not connected to the internet.", info.tvText.text.toString())

        // Bound again online, the row loads its best sellers and the message goes
        shadowOf(connectivity).setActiveNetworkInfo(network)
        // rebind binds row 0's holder again to position 0, so it loads its best sellers now that
        // the network is back.
        val bestSellers = TestSupport.rebind(sub, 0, 0).findViewById<RecyclerView>(R.id.rvHorizontal)
        TestSupport.waitUntil { (bestSellers.adapter?.itemCount ?: 0) > 0 }
        assertEquals(View.GONE, info.visibility)
    }
}
