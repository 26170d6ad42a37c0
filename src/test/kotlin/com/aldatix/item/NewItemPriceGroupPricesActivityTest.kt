/*
 * Checks the screen that lists an item's price-group prices, using an item written straight into
 * Realm rather than synced. storeItem builds item 1000 with a piece unit and a box of six, takes
 * the box's price JSON as a parameter, and then links the sales and base unit objects. open starts
 * the activity for that item id. The first test reads the grouped, sorted price rows and taps one;
 * that must write the chosen prices to the preference store and finish the activity. The second
 * test checks the empty state when the box has no group prices.
 */
package com.aldatix.item

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.aldatix.TestSupport
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.item.activity.NewItemPriceGroupPricesActivity
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.Item
import io.realm.Realm
import preferences.PreferenceHolder
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewItemPriceGroupPricesActivityTest {
    /**
     * One Realm instance serves the whole class. setUp clears it before each test, so items from
     * an earlier test cannot show up.
     */
    private val realm = Realm.getDefaultInstance()

    @Before
    fun setUp() {
        realm.deleteAll()
        // Localized strings are loaded again from the emptied database; the empty-state test then
        // expects its text to read NoResults.
        LocalizedStrings.load(realm)
    }

    /**
     * boxPrices is pasted as raw JSON after the box's price field. It must therefore be one or
     * more complete key-value pairs with no leading comma.
     */
    private fun storeItem(boxPrices: String) = realm.executeTransaction {
        it.createOrUpdateAllFromJson(
            Item::class.java, JSONArray(
                """[{"id":"1000","name":"Apfelsaft","baseUnitOfMeasure":"PCS","salesUnitOfMeasure":"BOX",
                "itemUnitOfMeasures":[
                  {"id":"1000-PCS","code":"PCS","name":"Piece","quantityPer":1,"price":6,"prices":[{"code":"LIST","type":1,"price":6}]},
                  {"id":"1000-BOX","code":"BOX","name":"Box","quantityPer":6,"price":33,$boxPrices}]}]"""
            )
        )
        // As the sync's last step does, resolve the unit codes
        val item = it.where(Item::class.java).findFirst()!!
        item.objSalesunitOfMeasure = item.salesUnitOfMeasureForUpdate
        item.objBaseUnitOfMeasure = item.baseUnitOfMeasureForUpdate
    }

    /**
     * The item id is passed under the extra ItemID. setup runs the activity through its start, so
     * its views exist before the test reads them.
     */
    private fun open() = Robolectric.buildActivity(
        NewItemPriceGroupPricesActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), NewItemPriceGroupPricesActivity::class.java).putExtra("ItemID", "1000")
    ).setup().get()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun listsPriceGroupsAndStoresTheTappedPrice() {
        // Only the box carries group prices: a type 2 and a type 3 entry in prices, and one entry
        // with a minimum quantity. That gives one group with three rows.
        storeItem(
            """"prices":[{"code":"GRP-A","type":2,"price":30},{"code":"ALL","type":3,"price":33}],
               "minimumQuantityPrices":[{"code":"GRP-B","type":2,"price":28,"minimumQuantity":10}]"""
        )
        val activity = open()

        val groups = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, groups.adapter!!.itemCount)
        val group = groups.getChildAt(0)
        // The group row is titled with the unit's name.
        assertEquals("Box", text(group, R.id.tvTitle))
        val prices = group.findViewById<RecyclerView>(R.id.rView)
        assertEquals(3, prices.adapter!!.itemCount)
        // Sorted by code; the type 3 price reads "All", prices are per base unit with the box price beside
        assertEquals("All", text(prices.getChildAt(0), R.id.tvAdditionalTitle))
        // The box price 33 divided by its quantityPer of 6 gives 5.50 per Piece, and the box price
        // itself is shown in brackets.
        assertEquals("5.50 Piece", text(prices.getChildAt(0), R.id.tvAdditionalTitle3))
        assertEquals("(33.00)", text(prices.getChildAt(0), R.id.tvAdditionalTitle4))
        // The minimum-quantity price GRP-B sorts last and shows its minimum of 10.
        assertEquals("GRP-B", text(prices.getChildAt(2), R.id.tvAdditionalTitle))
        assertEquals("(MOQ: 10)", text(prices.getChildAt(2), R.id.tvAdditionalTitle2))
        // The same row, bound again with another price, must clear the MOQ text.
        assertEquals("", text(TestSupport.rebind(prices, 2, 1), R.id.tvAdditionalTitle2))

        // Row 1 is GRP-A at 30 per box.
        prices.getChildAt(1).findViewById<View>(R.id.layoutSingleLine).performClick()

        val store = PreferenceHolder.getStore()!!
        assertEquals("BOX", store.getString("PRICE_GROUP_CODE"))
        // The stored base price is 30 / 6 = 5.0, next to the box price of 30, under the unit code
        // BOX.
        assertEquals(5.0, store.getDouble("BASE_UNIT_OF_MEASURE_PRICE"), 0.001)
        assertEquals(30.0, store.getDouble("SELECTED_UNIT_OF_MEASURE_PRICE"), 0.001)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun showsTheEmptyStateWithoutPriceGroupPrices() {
        // The box has only a type 1 price, so no group is built and the list stays empty.
        storeItem(""""prices":[{"code":"LIST","type":1,"price":33}]""")
        val activity = open()

        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        val emptyState = activity.findViewById<com.aldatix.libraries.ui.components.symbols.EdfComponentContentNoResult>(R.id.emptyState)
        assertEquals(View.VISIBLE, emptyState.visibility)
        assertEquals("NoResults", emptyState.tvText.text.toString())
    }
}
