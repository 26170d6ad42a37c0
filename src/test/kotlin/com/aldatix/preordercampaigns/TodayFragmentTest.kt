/*
 * Checks the Today page that the main activity shows first. Its sections are the banner pager, the
 * pre-order campaign headers, and the discounted, new, popular and recommended item lists, with
 * action chips on the item cards. The helpers find the page through the nav host's primary
 * fragment, so each call reads the page shown at that moment. Two tests wait until the recommended
 * list holds four rows before reading anything. Other tests cover banner clicks, the app bar title
 * after changing pages, the banner timer after pause and resume, and the offline state.
 */
package com.aldatix.preordercampaigns

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.aldatix.TestSupport
import com.aldatix.TestSupport.row
import com.aldatix.TestSupport.text
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.main.activity.MainActivity
import com.aldatix.managers.BasketManager
import com.aldatix.managers.Routes
import com.aldatix.shared.views.EdafAppBar
import com.aldatix.libraries.ui.components.chips.EdfActionChip
import com.aldatix.libraries.ui.components.symbols.EdfComponentContentNoResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TodayFragmentTest {
    @get:Rule
    val serverRule = TestSupport.ServerRule()

    private fun page(main: MainActivity) = main.navHost.childFragmentManager.primaryNavigationFragment!!.requireView()

    private fun list(main: MainActivity, id: Int) = page(main).findViewById<RecyclerView>(id)

    /**
     * Reads tvName from every row of the list.
     */
    private fun names(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { text(row(list, it), R.id.tvName) }

    @Test
    fun todayShowsItsSectionsAndTheChipChangesTheBasket() {
        val main = TestSupport.openMain()
        TestSupport.waitUntil { list(main, R.id.rvRecommendedItems).adapter?.itemCount == 4 }

        assertEquals(3, page(main).findViewById<ViewPager2>(R.id.viewPager).adapter!!.itemCount)
        assertEquals(2, list(main, R.id.rvPreOrderCampaignHeaders).adapter!!.itemCount)
        assertEquals(2, list(main, R.id.rvDiscountedItems).adapter!!.itemCount)
        assertEquals(
            listOf("Früchte-Müsli 750 g", "Allzweckreiniger Zitrone 1 l", "Mineralwasser Classic 0,7 l"),
            names(list(main, R.id.rvNewItems))
        )
        assertEquals("Mineralwasser Classic 0,7 l", text(row(list(main, R.id.rvPopularItems), 0), R.id.tvName))
        // The popular list has eight items, led by the mineral water.
        assertEquals(8, list(main, R.id.rvPopularItems).adapter!!.itemCount)

        val chip = row(list(main, R.id.rvNewItems), 0).findViewById<EdfActionChip>(R.id.actionChip)
        // btnAdd adds one unit and btnRemove takes it out again, leaving no sales line. Tapping
        // the count text then opens the count dialog, where 4 is entered.
        chip.btnAdd.performClick()
        assertEquals("1", chip.tvAction.text.toString())
        chip.btnRemove.performClick()
        assertEquals(0, BasketManager.getSalesLines().size)
        chip.tvAction.performClick()
        TestSupport.enterInDialog("4")
        assertEquals(4.0, BasketManager.getSalesLines().single().quantity, 0.0)

        // The first banner (highest sortOrder) is the pre-order campaign PO-001
        val banners = page(main).findViewById<ViewPager2>(R.id.viewPager)
        // The pager's first child is its inner RecyclerView, laid out so that a holder exists at
        // position 0.
        TestSupport.layout(banners.getChildAt(0) as RecyclerView)
        (banners.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The banner click routes to the lines page, with PO-001 as the headerNo argument.
        assertEquals(Routes.PRE_ORDER_CAMPAIGN_LINES, main.navHost.navController.currentDestination!!.route)
        assertEquals("PO-001", main.navHost.navController.currentBackStackEntry!!.arguments!!.getString("headerNo"))

        // Back on Today from another page, the app bar shows the app's name
        main.findViewById<View>(R.id.btnCategories).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The title follows the page shown: Categories here, and the app's name back on Today.
        assertEquals("Categories", main.findViewById<EdafAppBar>(R.id.appBar).tvTitle.text.toString())
        main.findViewById<View>(R.id.btnToday).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Altay Berlin", main.findViewById<EdafAppBar>(R.id.appBar).tvTitle.text.toString())
    }

    @Test
    fun theChipOfACardForAnItemUnderItsCostPutsOneUnitInTheBasket() {
        val main = TestSupport.openMain()
        TestSupport.waitUntil { list(main, R.id.rvRecommendedItems).adapter?.itemCount == 4 }
        val recommended = list(main, R.id.rvRecommendedItems)
        // The card is found by its name rather than by a fixed position.
        val position = names(recommended).indexOf("Orangensaft 100% 1 l")
        row(recommended, position).findViewById<EdfActionChip>(R.id.actionChip).btnAdd.performClick()
        // One unit is added at 0.49, and the test answers no dialog for it.
        assertEquals(listOf(1.0, 0.49), BasketManager.getSalesLines().single().let { listOf(it.quantity, it.actualPrice) })
        // The page redraws its cards when the basket changes, so the chip shows the new count
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1", row(recommended, position).findViewById<EdfActionChip>(R.id.actionChip).tvAction.text.toString())
    }

    @Test
    fun theBannersAdvanceAgainAfterThePageIsResumed() {
        TestSupport.loginAndSync()
        val screen = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup()
        val banners = page(screen.get()).findViewById<ViewPager2>(R.id.viewPager)
        // Pausing and resuming must restart the banner timer. After 6 s on the idled clock, the
        // pager shows item 1.
        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(1, banners.currentItem)
    }

    @Test
    fun offlineShowsNoConnectionInTheServerSections() {
        TestSupport.loginAndSync()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the activity is built while offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val main = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // The popular and recommended sections each show the no-connection message, and the
        // popular list itself is not visible.
        for (id in listOf(R.id.popularItemsInfoView, R.id.recommendedItemsInfoView)) {
            val info = page(main).findViewById<EdfComponentContentNoResult>(id)
            assertEquals(View.VISIBLE, info.visibility)
            assertEquals("You are not connected to the internet.", info.tvText.text.toString())
        }
        assertTrue(list(main, R.id.rvPopularItems).visibility != View.VISIBLE)
    }
}
