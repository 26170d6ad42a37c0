/*
 * Lists items for a category or for one of the special lists chosen by the screenType argument.
 * loadRows fills groups, each with an optional title category. showRows turns groups into the flat
 * rows list the adapter shows, applying the current filters and sort to each group. The
 * sort/filter screen returns new params, which rebuild the rows. A search works on rows, restoring
 * them from a snapshot when it ends. Popular, recommended and best-seller lists arrive from the
 * server, so their group is added later and showRows runs again.
 */
package com.aldatix.item.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import com.aldatix.base.BaseFragment
import com.aldatix.item.adapter.ItemsAdapter
import com.aldatix.managers.LocalizedStrings
import com.aldatix.managers.presentItemDetailScreenFromItemsFragment
import com.aldatix.models.Category
import com.aldatix.models.Item
import com.aldatix.models.ListItem
import com.aldatix.models.ScreenType
import com.aldatix.models.enum_.ItemLayoutType
import com.aldatix.shared.extensions.getAvailableUnitOfMeasures
import com.aldatix.shared.extensions.itemMatcher
import com.aldatix.shared.utils.AppUtils
import com.aldatix.sortfilter.activities.SortFilterMainActivity
import com.aldatix.sortfilter.fragments.SortFilterMainFragment.SortAndFilterParams
import com.aldatix.sortfilter.providers.ItemFilterProvider
import databinding.FragmentItemsBinding
import io.realm.Sort

/**
 * The items of a category, those without a sub category first and the others under their sub
 * category's title, or of one of the special lists;
 * sorted and filtered as SortFilterMainActivity returns.
 */
class ItemsFragment : BaseFragment() {

    private lateinit var binding: FragmentItemsBinding
    private lateinit var adapter: ItemsAdapter
    /**
     * This is the same list the adapter holds. It is always cleared and refilled in place, then
     * followed by notifyDataSetChanged.
     */
    private val rows = ArrayList<ListItem>()
    /** The loaded items under their group title (none for the special lists), before sort and filter. */
    private val groups = ArrayList<Pair<Category?, List<Item>>>()
    /**
     * It is kept while the fragment instance lives, so a recreated view keeps the last sort and
     * filter.
     */
    private lateinit var params: SortAndFilterParams

    private val sortFilter = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getParcelableExtra<SortAndFilterParams>("delegate")?.let {
            params = it
            adapter.sortMode = it.sortMode
            showRows()
        }
    }
    /**
     * A copy of rows taken when a search starts. Every keystroke filters this copy, not the
     * previous results.
     */
    private val rowsBeforeSearch = ArrayList<ListItem>()

    private val categoryId get() = arguments?.getString("categoryId").orEmpty()
    /**
     * A missing argument means Category. A name that is not a ScreenType constant makes valueOf
     * throw.
     */
    private val screenType get() = ScreenType.valueOf(arguments?.getString("screenType") ?: ScreenType.Category.name)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentItemsBinding.inflate(inflater, container)
        adapter = ItemsAdapter(requireContext(), realm, rows, true, resources.displayMetrics.widthPixels) { presentItemDetailScreenFromItemsFragment(it) }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        if (!::params.isInitialized) params = SortAndFilterParams(categoryId, screenType.name)
        adapter.sortMode = params.sortMode
        binding.btnSortFilter.visibility = View.VISIBLE
        binding.btnSortFilter.text = LocalizedStrings.get(binding.btnSortFilter.text.toString())
        binding.btnSortFilter.setOnClickListener {
            sortFilter.launch(Intent(requireContext(), SortFilterMainActivity::class.java).putExtra("delegate", params))
        }
        val category = realm.where(Category::class.java).equalTo("id", categoryId).findFirst()
        // Title order: the title argument, then the category's name, then the localized name of
        // the screen type.
        setTitle(arguments?.getString("title").orEmpty().ifEmpty { category?.name ?: LocalizedStrings.getString(screenType.name) })
        loadRows(category)
        binding.etSearch.visibility = View.VISIBLE
        binding.etSearch.hint = LocalizedStrings.getString("Search")
        binding.etSearch.doAfterTextChanged { search(it.toString()) }
        return binding.root
    }

    /**
     * Lists the matching items under a title of their group; an empty text restores the list.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun search(text: String) {
        val matches = itemMatcher(realm, text)
        // The snapshot is taken only when a search begins. Otherwise it would capture the
        // already-filtered rows.
        if (!adapter.isSearchActive) rowsBeforeSearch.apply { clear(); addAll(rows) }
        // A null matcher, as for empty text, ends the search and brings back the saved rows.
        adapter.isSearchActive = matches != null
        rows.clear()
        if (matches == null) {
            rows.addAll(rowsBeforeSearch)
        } else {
            // The pending title starts as the page title. Each title row replaces it, and it is
            // added only before its first matching item, so groups without matches disappear.
            // Example: rows [A, i1, B, i2] with only i2 matching give [B, i2].
            var group: ListItem? = ListItem(ItemLayoutType.GroupTitleSearch, null, title, true)
            for (row in rowsBeforeSearch) {
                val item = row.item
                if (item == null) group = ListItem(ItemLayoutType.GroupTitleSearch, row.category, row.subCategoryName, row.isMain)
                else if (matches(item)) {
                    group?.let { rows.add(it) }
                    group = null
                    // Matches always use the Normal layout, even items shown with the UOM layout
                    // outside search.
                    rows.add(ListItem(ItemLayoutType.Normal, item))
                }
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun itemRow(item: Item) =
        ListItem(if (item.getAvailableUnitOfMeasures().size > 1) ItemLayoutType.UOM else ItemLayoutType.Normal, item)

    private fun loadRows(category: Category?) {
        groups.clear()
        when (screenType) {
            ScreenType.Category -> {
                // When no category matches categoryId, groups stays empty.
                val items = params.items(realm)
                category?.let { main ->
                    val subCategories = main.subCategories.sort("sortOrder", Sort.ASCENDING).filter { !it.isHidden }
                    // The untitled first group holds items whose sub category is missing or
                    // hidden, because only visible sub categories are compared.
                    groups.add(null to items.filter { item -> subCategories.none { it.id == item.subCategoryId } })
                    // Each visible sub category, in sortOrder, gets a titled group of its own
                    // items.
                    subCategories.forEach { group -> groups.add(group to items.filter { it.subCategoryId == group.id }) }
                }
            }
            ScreenType.DiscountedItems, ScreenType.NewItems -> groups.add(null to params.items(realm))
            // Requests 50 items starting at 0. A null error does nothing in
            // conSessionErrorListener, and the ids are shown either way.
            ScreenType.PopularItems -> apiRequest.getPopularProducts(50, AppUtils.getCustomer().id, 0) { ids, _, _, _, error ->
                conSessionErrorListener.onErrorResponse(error)
                showItems(ids)
            }
            ScreenType.RecommendedItems -> apiRequest.getRecommendedProducts(50, AppUtils.getCustomer().id, 0) { ids, _, _, _, error ->
                conSessionErrorListener.onErrorResponse(error)
                showItems(ids)
            }
            // Best sellers are limited to this category. No error is checked; a null id list shows
            // an empty group.
            ScreenType.BestSellers -> apiRequest.getBestSellersForCategory(50, AppUtils.getCustomer().id, categoryId, 0) { ids, _, _ ->
                showItems(ids)
            }
        }
        // For the server-backed lists this first pass shows no rows. showItems runs showRows again
        // when the reply arrives.
        showRows()
    }

    private fun showItems(ids: List<String>?) {
        // Ids with no item in Realm are dropped, and a null list becomes an empty group.
        groups.add(null to ids.orEmpty().mapNotNull { Item.getItemQuery(realm, it, false).findFirst() })
        showRows()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showRows() {
        rows.clear()
        val filter = ItemFilterProvider.create(params.filters)
        for ((group, all) in groups) {
            // Each group is filtered, then sorted with the current params.
            val items = params.sorted(all.filter(filter::matches))
            // A group left empty is skipped with its title, so no title appears without items.
            if (items.isEmpty()) continue
            group?.let { rows.add(ListItem(ItemLayoutType.GroupTitle, it, it.name, it.isMain)) }
            items.forEach { rows.add(itemRow(it)) }
        }
        adapter.notifyDataSetChanged()
    }

    override fun getFragmentTag(): String = "ItemsFragment"

    @SuppressLint("NotifyDataSetChanged")
    override fun onReceivedBasketUpdated(basketUpdated: Boolean) {
        // Rows are only redrawn, so item rows can show the new basket state; the list itself is
        // not rebuilt.
        adapter.notifyDataSetChanged()
    }

    override fun onInterceptActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
