/*
 * Builds a screen that lists an item's units of measure carrying type 2 or 3 prices, regular or
 * minimum-quantity, and shows them through PriceGroupAdapter. onCreate reads the item id from the
 * intent extras, loads the item from realm, filters its units, and pairs each kept unit with its
 * set prices as a PricesListWithMeasureCode. An empty-state message appears when no unit is left.
 * The companion's savePriceGroupSelection keeps no activity state: it writes the chosen code,
 * prices and minimum quantity to the preference store and logs an analytics event.
 */
package com.aldatix.item.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.aldatix.base.BaseActivity
import com.aldatix.item.adapter.PriceGroupAdapter
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.Item
import com.aldatix.models.Prices
import com.aldatix.models.PricesListWithMeasureCode
import com.aldatix.models.UnitOfMeasure
import analytics.AnalyticsLogger
import databinding.NewItemPriceGroupPricesBinding
import preferences.PreferenceHolder

class NewItemPriceGroupPricesActivity : BaseActivity() {
    private lateinit var binding: NewItemPriceGroupPricesBinding
    /**
     * Stays at its default until onCreate reads it from the intent extras.
     */
    private var itemId: String = ""

    companion object {

        /**
         * Stores the selected price group code, prices and minimum quantity
         * and logs the selection.
         */
        @JvmStatic
        fun savePriceGroupSelection(
            basePrice: Double,
            priceGroupPrice: Double,
            minimumQuantity: Double,
            unitOfMeasureCode: String,
        ) {
            // put the unit of measure
            PreferenceHolder.getStore()?.putString("PRICE_GROUP_CODE", unitOfMeasureCode)

            // put the price
            PreferenceHolder.getStore()?.putDouble("BASE_UNIT_OF_MEASURE_PRICE", basePrice)
            // Each write uses ?. on getStore(), so when the store is null every write is skipped
            // without error, while the analytics event below is still logged.
            PreferenceHolder.getStore()?.putDouble("SELECTED_UNIT_OF_MEASURE_PRICE", priceGroupPrice)
            // toInt truncates toward zero, so a minimum quantity of 2.9 is stored as 2.
            PreferenceHolder.getStore()?.putInt("MINIMUM_QUANTITY", minimumQuantity.toInt())
            AnalyticsLogger.logEvent(
                "priceGroupPricesSelected",
                "ItemPriceGroupPricesActivity"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NewItemPriceGroupPricesBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)
        binding.loadingView.visibility = View.GONE

        // get the item id from intent
        val bundle = intent.extras
        if (bundle != null) {
            // A missing "ItemID" extra gives null, and toString turns that into the text "null"
            // instead of throwing.
            itemId = bundle.getString("ItemID").toString()
        } else {
            // finish only asks for the activity to close, so onCreate keeps running below with
            // itemId unchanged.
            finish()
        }
        val item = Item.getItemQuery(realm, itemId, false).findFirst()
        val unitOfMeasures = ArrayList<UnitOfMeasure>()
        val priceGroups = ArrayList<PricesListWithMeasureCode>()
        if (item != null) {
            // Realm matches a list field when any of its elements matches, so a unit is kept if at
            // least one regular or one minimum-quantity price has type 2 or 3.
            val itemUnitOfMeasure = item.itemUnitOfMeasures.where()
                .beginGroup()
                .equalTo("prices.type", 2)
                .or()
                .equalTo("prices.type", 3)
                .endGroup().or().beginGroup()
                .equalTo("minimumQuantityPrices.type", 2)
                .or()
                .equalTo(
                    "minimumQuantityPrices.type",
                    3
                )
                .endGroup().findAll()
            for (i in itemUnitOfMeasure.indices) {
                // Leaves out units with the base unit's code unless the base and sales units share
                // a code. With base "PCE" and sales "BOX", the PCE unit is skipped and BOX is
                // kept; with both "PCE", every matching unit is kept.
                if (itemUnitOfMeasure[i].code != item.objBaseUnitOfMeasure.code || item.objBaseUnitOfMeasure.code == item.objSalesunitOfMeasure.code) {
                    val salesPrices = ArrayList<Prices>()
                    val pricesList = itemUnitOfMeasure[i].prices
                    // Takes every price of the unit whatever its type, dropping only entries equal
                    // to Prices.NO_PRICE; the type filter above only chooses the units.
                    for (j in 0 until pricesList.size) {
                        val price = itemUnitOfMeasure[i].prices[j]
                        if (price != null && price.price != Prices.NO_PRICE) {
                            salesPrices.add(price)
                        }
                    }
                    val minimumQuantityPrices = itemUnitOfMeasure[i].minimumQuantityPrices
                    // Minimum-quantity prices go after the regular ones in the same list.
                    for (j in 0 until minimumQuantityPrices.size) {
                        val price = itemUnitOfMeasure[i].minimumQuantityPrices[j]
                        if (price != null && price.price != Prices.NO_PRICE) {
                            salesPrices.add(price)
                        }
                    }
                    // A unit whose prices are all unset gets no entry. This keeps priceGroups and
                    // unitOfMeasures index-aligned.
                    if (!salesPrices.isEmpty()) {
                        priceGroups.add(
                            PricesListWithMeasureCode(
                                salesPrices,
                                itemUnitOfMeasure[i]
                            )
                        )
                        unitOfMeasures.add(itemUnitOfMeasure[i])
                    }
                }
            }

            // The base unit's name is passed to the adapter along with the groups.
            val priceGroupAdapter = PriceGroupAdapter(
                priceGroups,
                this,
                item.objBaseUnitOfMeasure.name
            )
            binding.recyclerView.layoutManager = LinearLayoutManager(this)
            binding.recyclerView.adapter = priceGroupAdapter
            // Only reached when the item was found; a missing item leaves the list with no adapter
            // and no empty-state text.
            if (priceGroups.isEmpty()) {
                binding.emptyState.visibility = View.VISIBLE
                binding.emptyState.tvText.text = LocalizedStrings.getString("NoResults")
            }
        }

        binding.backButton.setOnClickListener {
            // Handled exactly like the system back action.
            handleBackClick(it)
        }
    }

    private fun handleBackClick(view: View) {
        onBackPressed()
    }


    /**
     * Shows incoming notification messages as a toast on this activity.
     */
    override fun showNotification(message: String?) {
        showToastForNotificationOnActivity(
            message
        )
    }
}
