/*
 * Robolectric tests of the sort-and-filter screen, first started from an items page and then
 * started bare. The first test makes a full round trip: the items page starts
 * SortFilterMainActivity for a result, and the test builds that activity from the recorded intent.
 * It then picks a sort, a brand and a category, applies them, and hands the result back to the
 * main activity before checking the reloaded list. Params pass through parcelled in both
 * directions, so each side sees only what survives parcelling.
 */
package com.aldatix.sortfilter

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.view.children
import com.aldatix.TestSupport
import com.aldatix.TestSupport.row
import com.aldatix.TestSupport.text
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.item.adapter.ItemsAdapter
import com.aldatix.libraries.ui.components.chips.EdfChip
import com.aldatix.libraries.ui.components.chips.EdfChipMulti
import com.aldatix.managers.Routes
import com.aldatix.models.ScreenType
import com.aldatix.sortfilter.activities.SortFilterMainActivity
import com.aldatix.sortfilter.fragments.SortFilterMainFragment.SortAndFilterParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SortFilterTest {
    @get:Rule
    val serverRule = TestSupport.ServerRule()

    /**
     * Runs everything queued on the main looper, so a click that posts work takes effect before
     * the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The params as another activity gets them: written to a parcel and read back. */
    private fun parcelled(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        intent.getParcelableExtra<SortAndFilterParams>("delegate")!!.writeToParcel(parcel, 0)
        // Writing leaves the position at the end; rewinding lets createFromParcel read from the
        // first byte.
        parcel.setDataPosition(0)
        // The copied intent keeps every other extra, and only the params are replaced by the
        // read-back copy.
        return Intent(intent).putExtra("delegate", SortAndFilterParams.CREATOR.createFromParcel(parcel))
    }

    private fun counts(sort: Activity): List<String> {
        sort.findViewById<EdfChipMulti>(R.id.chipCategory).layout.performClick()
        idle()
        val list = TestSupport.layout(sort.findViewById(R.id.recyclerView))
        // Each row becomes "name count", e.g. "Frühstück 2", so all counts compare as one list.
        return (0 until list.adapter!!.itemCount).map { "${text(row(list, it), R.id.txtCategoryName)} ${text(row(list, it), R.id.txtSubCategoryCount)}" }
    }

    private fun back(sort: Activity) {
        sort.findViewById<View>(R.id.backLayout).performClick()
        idle()
    }

    @Test
    fun theChosenSortAndFiltersComeBackToTheItemsScreen() {
        val main = TestSupport.openMain()
        val list = TestSupport.openPage(main, Routes.items("10", ScreenType.Category, ""), R.id.recyclerView)
        assertEquals(7, list.adapter!!.itemCount)
        (list.parent as View).findViewById<View>(R.id.btnSortFilter).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        // Robolectric only records the start, so the test builds the activity itself from the
        // captured intent.
        val sort = Robolectric.buildActivity(SortFilterMainActivity::class.java, parcelled(started.intent)).setup().get()

        val byName = sort.findViewById<EdfChip>(R.id.chipSortName)
        val byPriceDown = sort.findViewById<EdfChip>(R.id.chipSortPriceDescending)
        assertEquals("Price descending", byPriceDown.binding.tvChipText.text.toString())
        // Without a tint of its own, the chip's right image takes the theme's placeholder colour
        assertEquals(sort.getColor(R.color.placeholder), byName.binding.rightButtonImage.imageTintList!!.defaultColor)
        byName.binding.root.performClick()
        assertTrue(byName.isSelected)
        byPriceDown.binding.root.performClick()
        assertTrue(byPriceDown.isSelected)
        // The sort chips behave as a single choice: picking price descending clears the name sort.
        assertFalse(byName.isSelected)

        assertEquals(listOf("Molkerei & Käse 3", "Frühstück 2"), counts(sort))
        assertEquals("Category", sort.appBar.tvTitle.text.toString())
        back(sort)

        sort.findViewById<EdfChipMulti>(R.id.chipBrand).layout.performClick()
        idle()
        fun checks(view: View): List<CheckBox> =
            if (view is CheckBox) listOf(view) else (view as? ViewGroup)?.children?.toList().orEmpty().flatMap { checks(it) }
        val brands = checks(sort.window.decorView)
        assertEquals(listOf("Alpenhof", "Bergbauer", "Sonnenfeld"), brands.map { it.text.toString() })
        // Index 1 is Bergbauer. Ticking it and going back names it in the chip and narrows the
        // counts from 3 and 2 to 2 and 1.
        brands[1].performClick()
        back(sort)
        assertEquals("Brand: Bergbauer", sort.findViewById<EdfChipMulti>(R.id.chipBrand).titleText)

        assertEquals(listOf("Molkerei & Käse 2", "Frühstück 1"), counts(sort))
        row(sort.findViewById(R.id.recyclerView), 0).performClick()
        idle()
        assertEquals("Category: Molkerei & Käse", sort.findViewById<EdfChipMulti>(R.id.chipCategory).titleText)
        // Picking a category row returns to the main view and leaves the earlier sort choice
        // selected.
        assertTrue(sort.findViewById<EdfChip>(R.id.chipSortPriceDescending).isSelected)

        sort.findViewById<View>(R.id.btnApply).performClick()
        assertTrue(sort.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(sort).resultCode)
        // receiveResult finds the request by the original intent; the result is parcelled the same
        // way the params were.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, parcelled(shadowOf(sort).resultIntent))
        idle()

        val rows = (0 until list.adapter!!.itemCount).map { row(list, it) }
        assertEquals(3, rows.size)
        assertEquals("Molkerei & Käse", text(rows[0], R.id.txtFirstParentName))
        assertEquals("2 Items", text(rows[0], R.id.txtCategoryItemCount))
        // Row 0 is the category header, followed by the two items left by the brand and category
        // filters.
        assertEquals(listOf("Käse Gouda jung 400 g", "Joghurt Natur 3,5% 500 g"), rows.drop(1).map { text(it, R.id.tvName) })
        assertEquals(SortAndFilterParams.SORT_PRICE_DESCENDING, (list.adapter as ItemsAdapter).sortMode)
    }

    @Test
    fun withoutParamsTheActivityStaysEmpty() {
        val sort = Robolectric.buildActivity(SortFilterMainActivity::class.java).setup().get()
        idle()
        val host = sort.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        assertTrue(host.childFragmentManager.fragments.isEmpty())
        // With no params, no start fragment is shown, so the host has no child fragments and no
        // child views.
        assertEquals(0, (host.requireView() as ViewGroup).childCount)
    }
}
