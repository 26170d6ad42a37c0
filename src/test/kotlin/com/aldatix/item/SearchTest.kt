/*
 * Exercises the search page and the search field of the items screen inside the main activity.
 * page, field and list look up the fragment shown in the nav host each time they are read, so they
 * follow navigation between steps. list also passes the RecyclerView through TestSupport.layout
 * before it is read. search only sets the text, and the tests expect the page to react to that
 * change at once. The tests cover matching by name with and without diacritics, by barcode and by
 * item number. They also cover recent searches, opening a result and grouped results on the items
 * screen.
 */
package com.aldatix.item

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.TestSupport
import com.aldatix.TestSupport.row
import com.aldatix.TestSupport.text
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.item.adapter.ItemListAdapter
import com.aldatix.main.activity.MainActivity
import com.aldatix.managers.Routes
import com.aldatix.models.ScreenType
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule
    val serverRule = TestSupport.ServerRule()
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        main = TestSupport.openMain()
    }

    private fun page() = main.navHost.childFragmentManager.primaryNavigationFragment!!.requireView()
    private val field get() = page().findViewById<EditText>(R.id.etSearch)
    private val list get() = TestSupport.layout(page().findViewById(R.id.recyclerView))

    /**
     * Idling the main looper lets the navigation to the search page finish before its views are
     * read.
     */
    private fun openSearch() {
        main.findViewById<View>(R.id.searchButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Maps every adapter position to the text of one view in that row.
     */
    private fun texts(list: RecyclerView, id: Int) = (0 until list.adapter!!.itemCount).map { text(row(list, it), id) }

    private fun search(query: String) = field.setText(query)

    /**
     * Sets the query, then returns the item names the list shows for it.
     */
    private fun found(query: String): List<String> {
        search(query)
        return texts(list, R.id.tvName)
    }

    @Test
    fun searchFindsByNameWithOrWithoutDiacriticsBarcodeAndNumberAndKeepsRecentKeys() {
        openSearch()
        // Opened fresh, the search page shows no rows at all.
        assertEquals(0, list.adapter!!.itemCount)

        assertEquals(listOf("Käse Gouda jung 400 g"), found("Käse"))
        // Lower case kase without the umlaut still finds Käse.
        assertEquals(listOf("Käse Gouda jung 400 g"), found("kase"))
        // A barcode finds its item, just as a name does.
        assertEquals(listOf("Früchte-Müsli 750 g"), found("4012345010046"))
        assertEquals(listOf("Käse Gouda jung 400 g"), found("4012345910018"))
        // a2002 matches the item number A2002 regardless of case.
        assertEquals(listOf("Apfelsaft klar 1 l"), found("a2002"))
        assertEquals(listOf("A2002"), texts(list, R.id.tvItemNo))
        // SAFT matches inside both juice names.
        assertEquals(listOf("Apfelsaft klar 1 l", "Orangensaft 100% 1 l"), found("SAFT"))

        // The search action key stores the current text as a recent search, here SAFT, then musli,
        // then Saft.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        search("musli")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        search("Saft")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        search("")
        // An empty field lists recent searches newest first. SAFT and Saft end up as one entry,
        // shown in the newer spelling.
        assertEquals(listOf("Saft", "musli"), texts(list, R.id.tvRecentSearch))

        // Tapping a recent search fills the field and runs it.
        row(list, 1).findViewById<View>(R.id.tvRecentSearch).performClick()
        assertEquals("musli", field.text.toString())
        assertEquals(listOf("Früchte-Müsli 750 g"), texts(list, R.id.tvName))

        search("")
        // Running musli again moves it to the front of the list.
        assertEquals(listOf("musli", "Saft"), texts(list, R.id.tvRecentSearch))
        row(list, 1).findViewById<View>(R.id.btnDelete).performClick()
        assertEquals(listOf("musli"), texts(list, R.id.tvRecentSearch))

        // Leaving the page and opening it again still shows musli, so recent searches outlive the
        // fragment.
        main.navHost.navController.popBackStack()
        openSearch()
        assertEquals(listOf("musli"), texts(list, R.id.tvRecentSearch))
    }

    @Test
    fun aResultOpensTheItemDetail() {
        openSearch()
        search("kase")
        // Clicking a result routes to the item detail, with the item's id as the itemId argument.
        row(list, 0).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val entry = main.navHost.navController.currentBackStackEntry!!
        assertEquals(Routes.ITEM_DETAIL, entry.destination.route)
        assertEquals("1001", entry.arguments!!.getString("itemId"))
        // Opening a result records its query as a recent search, even though the search action key
        // was never used.
        openSearch()
        assertEquals(listOf("kase"), texts(list, R.id.tvRecentSearch))

        // After a result is removed with its notify call, a row bound before opens its own item
        search("saft")
        val results = list.adapter as ItemListAdapter
        // Both saft results are listed; after the first is removed, position 0 holds 2003, and its
        // click must open 2003.
        results.itemList.removeAt(0)
        results.notifyItemRemoved(0)
        row(list, 0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2003", main.navHost.navController.currentBackStackEntry!!.arguments!!.getString("itemId"))
    }

    @Test
    fun theItemsScreenSearchListsMatchesUnderGroupTitlesAndRestoresTheList() {
        // Category 10's items page is opened, and its row count and first group title are kept for
        // comparison after the search.
        val items = TestSupport.openPage(main, Routes.items("10", ScreenType.Category, ""), R.id.recyclerView)
        val all = items.adapter!!.itemCount
        val firstGroup = text(row(items, 0), R.id.txtFirstParentName)

        // Upper case KASE still matches. The result is one group title row and then the item,
        // whose action buttons are hidden.
        search("KASE")
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(firstGroup, text(row(list, 0), R.id.txtFirstParentName))
        assertEquals("Käse Gouda jung 400 g", text(row(list, 1), R.id.tvName))
        assertEquals(View.GONE, row(list, 1).findViewById<View>(R.id.layoutActions).visibility)

        search("500 g")
        // Two matches from two groups are shown. Each match follows the title of its own group, so
        // titles sit at even positions and names at odd ones.
        assertEquals(listOf(firstGroup, "Joghurt Natur 3,5% 500 g", "Frühstück", "Bienenhonig cremig 500 g"),
            (0..3).map { text(row(list, it), if (it % 2 == 0) R.id.txtFirstParentName else R.id.tvName) })
        assertEquals(4, list.adapter!!.itemCount)

        // Clearing the field brings back the full list, starting with the same group.
        field.setText("")
        assertEquals(all, list.adapter!!.itemCount)
        assertEquals(firstGroup, text(row(list, 0), R.id.txtFirstParentName))
    }
}
