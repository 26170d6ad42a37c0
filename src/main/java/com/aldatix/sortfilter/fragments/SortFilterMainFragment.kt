package com.aldatix.sortfilter.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.aldatix.EdafApplication
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.libraries.ui.components.buttons.EdfIconButton
import com.aldatix.libraries.ui.components.chips.EdfChip
import com.aldatix.libraries.ui.components.chips.EdfChipMulti
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.Category
import com.aldatix.models.Item
import com.aldatix.models.Prices
import com.aldatix.models.ScreenType
import com.aldatix.shared.utils.AppUtils
import com.aldatix.shared.utils.KotlinUtils
import com.aldatix.sortfilter.activities.SortFilterMainActivity
import io.realm.Realm

/**
 * The sort choices, the filter rows that open the brand and category pages, and the button that
 * hands the params back to the Items screen.
 */
class SortFilterMainFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_sort_filter_main, container, false)
        val params = delegate()
        showTitle(LocalizedStrings.get("SortAndFilter"))
        view.findViewById<LinearLayout>(R.id.sortChips).children.filterIsInstance<EdfChip>().forEachIndexed { index, chip ->
            chip.binding.tvChipText.text = LocalizedStrings.get(chip.binding.tvChipText.text.toString())
            chip.setState(params.sortMode == index + 1)
            chip.delegate = object : EdfChip.SelectionListener {
                override fun onSelectionChanged(isSelected: Boolean) {
                    if (isSelected) params.sortMode = index + 1
                }
            }
        }
        val realm = EdafApplication.getRealm()
        filterRow(view.findViewById(R.id.chipBrand), params.filters.brands, "brandSelectionFragment")
        filterRow(view.findViewById(R.id.chipCategory), params.filters.categoryIds.mapNotNull {
            realm.where(Category::class.java).equalTo("id", it).findFirst()?.name
        }, "categorySelectionFragment")
        view.findViewById<EdfIconButton>(R.id.btnApply).setOnClickListener {
            requireActivity().run {
                setResult(Activity.RESULT_OK, Intent().putExtra("delegate", params))
                finish()
            }
        }
        return view
    }

    /**
     * The row's title key, translated, followed by what is chosen; a tap opens the route's page.
     */
    private fun filterRow(row: EdfChipMulti, chosen: List<String>, route: String) {
        val title = LocalizedStrings.get(row.titleText)
        row.titleText = if (chosen.isEmpty()) title else "$title: ${chosen.joinToString()}"
        row.layout.setOnClickListener {
            findNavController().run { navigate(graph.findNode(route)!!.id, bundleOf("title" to title)) }
        }
    }

    /**
     * What the Items screen shows (its category or list), its sort order and its filters.
     */
    class SortAndFilterParams(
        val categoryId: String,
        val screenType: String,
        var sortMode: Int = SORT_DEFAULT,
        val filters: Filters = Filters()
    ) : Parcelable {

        /** Empty lists filter nothing. */
        class Filters(val brands: ArrayList<String> = ArrayList(), val categoryIds: ArrayList<String> = ArrayList())

        /**
         * The items of the set, before filters: a category's items, the new or discounted items;
         * for the server-ranked lists the items they can hold (the category's, or all).
         */
        fun items(realm: Realm): List<Item> {
            val query = Item.getItemsQuery(realm, false)
            return when (ScreenType.valueOf(screenType)) {
                ScreenType.NewItems -> query.equalTo("isNew", true).sort("name").findAll()
                ScreenType.DiscountedItems -> KotlinUtils.getCampaignsForCustomer(realm, AppUtils.getCustomer().id)
                    .mapNotNull { it.getItem(realm) }.distinctBy { it.id }
                else -> (if (categoryId.isEmpty()) query else query.beginGroup().equalTo("categoryId", categoryId).or()
                    .equalTo("subCategoryId", categoryId).endGroup()).sort("name").findAll()
            }
        }

        /**
         * The items in the chosen order; by price means the shown price, that of one base unit,
         * with the items without a price last.
         */
        fun sorted(items: List<Item>): List<Item> = when (sortMode) {
            SORT_NAME -> items.sortedBy { it.name }
            SORT_PRICE_ASCENDING -> items.sortedWith(compareBy(nullsLast(naturalOrder())) { unitPrice(it) })
            SORT_PRICE_DESCENDING -> items.sortedWith(compareBy(nullsLast(reverseOrder())) { unitPrice(it) })
            else -> items
        }

        private fun unitPrice(item: Item): Double? = item.objSalesunitOfMeasure?.let { unit ->
            item.getActualPrice(unit, 1.0).takeIf { it != Prices.NO_PRICE }?.div(unit.quantityPer)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(categoryId)
            parcel.writeString(screenType)
            parcel.writeInt(sortMode)
            parcel.writeStringList(filters.brands)
            parcel.writeStringList(filters.categoryIds)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<SortAndFilterParams> {
            /** The list's own order. The sort chips stand for the others, in this order. */
            const val SORT_DEFAULT = 0
            const val SORT_NAME = 1
            const val SORT_PRICE_ASCENDING = 2
            const val SORT_PRICE_DESCENDING = 3

            override fun createFromParcel(parcel: Parcel) = SortAndFilterParams(
                parcel.readString()!!, parcel.readString()!!, parcel.readInt(),
                Filters(parcel.createStringArrayList()!!, parcel.createStringArrayList()!!)
            )

            override fun newArray(size: Int) = arrayOfNulls<SortAndFilterParams>(size)
        }
    }
}

/**
 * The params every page of SortFilterMainActivity shares: the graph's default of "delegate".
 */
internal fun Fragment.delegate(): SortFilterMainFragment.SortAndFilterParams =
    requireArguments().getParcelable("delegate")!!

internal fun Fragment.showTitle(title: String) = (requireActivity() as SortFilterMainActivity).appBar.setTitle(title)
