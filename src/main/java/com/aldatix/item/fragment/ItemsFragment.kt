package com.aldatix.item.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.aldatix.shared.utils.AppUtils
import com.aldatix.shared.utils.KotlinUtils
import databinding.FragmentItemsBinding
import io.realm.Sort

/**
 * The items of a category, grouped under its sub categories, or of one of the special lists.
 */
class ItemsFragment : BaseFragment() {

    private lateinit var binding: FragmentItemsBinding
    private lateinit var adapter: ItemsAdapter
    private val rows = ArrayList<ListItem>()

    private val categoryId get() = arguments?.getString("categoryId").orEmpty()
    private val screenType get() = ScreenType.valueOf(arguments?.getString("screenType") ?: ScreenType.Category.name)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentItemsBinding.inflate(inflater, container)
        adapter = ItemsAdapter(requireContext(), realm, rows, true, resources.displayMetrics.widthPixels) { presentItemDetailScreenFromItemsFragment(it) }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        val category = realm.where(Category::class.java).equalTo("id", categoryId).findFirst()
        setTitle(arguments?.getString("title").orEmpty().ifEmpty { category?.name ?: LocalizedStrings.getString(screenType.name) })
        loadRows(category)
        return binding.root
    }

    private fun itemRow(item: Item) =
        ListItem(if (item.getAvailableUnitOfMeasures().size > 1) ItemLayoutType.UOM else ItemLayoutType.Normal, item)

    private fun loadRows(category: Category?) {
        when (screenType) {
            ScreenType.Category -> {
                val groups = category?.let { main ->
                    main.subCategories.sort("sortOrder", Sort.ASCENDING).filter { !it.isHidden }.ifEmpty { listOf(main) }
                } ?: emptyList()
                for (group in groups) {
                    val items = Item.getItemsQuery(realm, false).beginGroup().equalTo("subCategoryId", group.id).or()
                        .equalTo("categoryId", group.id).equalTo("subCategoryId", "").endGroup().sort("name").findAll()
                    if (items.isEmpty()) continue
                    rows.add(ListItem(ItemLayoutType.GroupTitle, group, group.name, group.isMain))
                    items.forEach { rows.add(itemRow(it)) }
                }
            }
            ScreenType.DiscountedItems -> KotlinUtils.getCampaignsForCustomer(realm, AppUtils.getCustomer().id)
                .mapNotNull { it.getItem(realm) }.distinctBy { it.id }.forEach { rows.add(itemRow(it)) }
            ScreenType.NewItems -> Item.getItemsQuery(realm, false).equalTo("isNew", true).sort("name").findAll()
                .forEach { rows.add(itemRow(it)) }
            ScreenType.PopularItems -> apiRequest.getPopularProducts(50, AppUtils.getCustomer().id, 0) { ids, _, _, _, error ->
                conSessionErrorListener.onErrorResponse(error)
                showItems(ids)
            }
            ScreenType.RecommendedItems -> apiRequest.getRecommendedProducts(50, AppUtils.getCustomer().id, 0) { ids, _, _, _, error ->
                conSessionErrorListener.onErrorResponse(error)
                showItems(ids)
            }
            ScreenType.BestSellers -> apiRequest.getBestSellersForCategory(50, AppUtils.getCustomer().id, categoryId, 0) { ids, _, _ ->
                showItems(ids)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showItems(ids: List<String>?) {
        ids?.mapNotNull { Item.getItemQuery(realm, it, false).findFirst() }?.forEach { rows.add(itemRow(it)) }
        adapter.notifyDataSetChanged()
    }

    override fun getFragmentTag(): String = "ItemsFragment"

    @SuppressLint("NotifyDataSetChanged")
    override fun onReceivedBasketUpdated(basketUpdated: Boolean) {
        adapter.notifyDataSetChanged()
    }

    override fun onInterceptActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
