/*
 * Feeds a RecyclerView of category rows whose view type comes from each CategoryDetail's layout
 * type. Card and line rows show a category's name, image, product count and sub-category count. A
 * header row shows the parent's total product count. A best-seller row holds a horizontal list: it
 * fetches product codes from ApiRequest, resolves them to Items in Realm and fills the
 * adapter-wide items list that a CampaignItemAdapter reads, so the fetch runs only while that list
 * is empty. The horizontal scroll index lives on the adapter so a rebound holder can return to it,
 * and taps go out through the constructor callbacks.
 */
package com.aldatix.category

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.libraries.ui.components.symbols.EdfComponentContentNoResult
import com.aldatix.managers.ApiRequest
import com.aldatix.managers.ConnectivityUtils
import com.aldatix.managers.ImageLoader
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.Category
import com.aldatix.models.Item
import com.aldatix.preordercampaigns.adapter.CampaignItemAdapter
import com.aldatix.preordercampaigns.adapter.CampaignItemSize
import com.aldatix.shared.utils.AppUtils
import com.aldatix.sortfilter.fragments.SortFilterMainFragment.SortAndFilterParams
import com.aldatix.sortfilter.providers.ItemFilterProvider
import io.realm.Realm
import io.realm.RealmList
import snap.ItemSnapHelper
import extensions.ImageTintUtils

/**
 * Rows map one to one, in order, to categories. parentCategory feeds the best-seller request and
 * the header count. forFiltering switches card counts to brand-filtered items and hides the
 * sub-category badge.
 */
class CategoryAdapter(
    private val categories: ArrayList<CategoryDetail>,
    val realm: Realm,
    val context: Context,
    private val isMain: Boolean,
    val apiRequest: ApiRequest,
    val  parentCategory: Category?,
    private val forFiltering: Boolean,
    private val sortAndFilterParams: SortAndFilterParams?,
    val onClickedCategory: (Category) -> Unit,
    val onClickedSubCategoriesButton: (Category) -> Unit,
    val onItemClickListener: (String, String) -> Unit,
    private val onClickedSeeAll: () -> Unit,
    private val onClickedSeeAllProductsHeader: (() -> Unit)?=null,
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {
    /**
     * Handed to CampaignItemAdapter by reference, so clearing and refilling it and then notifying
     * that adapter updates the horizontal list; while it is non-empty, binding reuses it and
     * fetches nothing.
     */
    val items = RealmList<Item>()
    /**
     * Created on a best-seller bind that finds items empty, and reattached to whichever holder
     * binds that row later.
     */
    var campaignAdapter: CampaignItemAdapter? = null
    private val snapHelper = ItemSnapHelper(context)
    /**
     * First visible best-seller index, written by the scroll listener and read on rebind; kept
     * here so it outlives any single recycled holder.
     */
    var scrollPosition = 0

    override fun getItemCount(): Int {
        return categories.size
    }

    /**
     * onCreateViewHolder matches this value to a layout.
     */
    override fun getItemViewType(position: Int): Int {
        return categories[position].layoutType.value
    }

    /**
     * Listeners are set on every bind; on rows whose layout lacks tvSeeAll or headerLayout those
     * lookups are null and nothing is set.
     */
    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(categories[position], holder.itemViewType)
        holder.seeAllText?.setOnClickListener {
            onClickedSeeAll.invoke()
        }
        holder.headerLayout?.setOnClickListener {
            onClickedSeeAllProductsHeader?.invoke()
        }
    }

    /**
     * Every row type uses the same holder class, and each inflated layout carries only some of the
     * ids the holder looks up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val holder: CategoryViewHolder
        if (viewType == CategoryLayoutType.BestSeller.value) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.listitem_horizontal_list, parent, false)
            holder = CategoryViewHolder(v)
        } else if (viewType == CategoryLayoutType.CategoryCard.value) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.listitem_category_card, parent, false)
            holder = CategoryViewHolder(v)
        } else if (viewType == CategoryLayoutType.CategoryList.value) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.listitem_category_line, parent, false)
            holder = CategoryViewHolder(v)
        } else if (viewType == CategoryLayoutType.HeaderButton.value) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.listitem_category_header, parent, false)
            holder = CategoryViewHolder(v)
        } else {
            // Unknown types fall back to the card layout
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.listitem_category_card, parent, false)
            holder = CategoryViewHolder(v)
        }
        return holder
    }

    inner class CategoryViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * All views are nullable because each layout has only the ids its row type needs; bind
         * touches only those of its own type.
         */
        private val categoryImage: AppCompatImageView? =
            itemView.findViewById(R.id.imageCategoryBackgroud)
        private val nameText: AppCompatTextView? = itemView.findViewById(R.id.txtCategoryName)
        private val productCountText: AppCompatTextView? =
            itemView.findViewById(R.id.txtSubCategoryCount)

        private val categorySizeText: AppCompatTextView? =
            itemView.findViewById(R.id.tvCategorySize)
        private val titleText: AppCompatTextView? =
            itemView.findViewById(R.id.tvTitle)
        val seeAllText: AppCompatTextView? =
            itemView.findViewById(R.id.tvSeeAll)
        val noResultLayout: EdfComponentContentNoResult? =
            itemView.findViewById(R.id.layoutInfo)

        val progressBar: ProgressBar? =
            itemView.findViewById(R.id.progress)

        private val horizontalList: RecyclerView? =
            itemView.findViewById(R.id.rvHorizontal)

        private val headerText: TextView? =
            itemView.findViewById(R.id.headerText)


        private val sizeText: TextView? =
            itemView.findViewById(R.id.tvSize)
        val headerLayout: LinearLayout? =
            itemView.findViewById(R.id.headerLayout)

        /** The best-seller list's scroll listener from the last bind, replaced on the next one. */
        private var scrollListener: RecyclerView.OnScrollListener? = null



        // True if the category or any of its descendants contains an item
        private fun hasItemsInTree(category: Category): Boolean {
            // Depth-first, stopping at the first category in the subtree with an item in Realm:
            // for A with children B (empty, whose child C has an item) and D, it checks A, B and C
            // and returns true without visiting D.
            if (category.hasItem(realm)) {
                return true
            }
            if (category.subCategories.size > 0) {
                var categoryHasItem = false
                for (category in category.subCategories) {
                    if (hasItemsInTree(category)) {
                        categoryHasItem = true
                        break
                    }
                }
                return categoryHasItem
            }
            return false
        }

        @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
        fun bind(categoryDetail: CategoryDetail, type: Int) {
            val adapter = this@CategoryAdapter
            if ((type == CategoryLayoutType.CategoryCard.value) ||
                (type == CategoryLayoutType.CategoryList.value))  {
                // A card or line row without a category keeps whatever a recycled holder showed
                // before.
                val category = categoryDetail.category ?: return
                adapter.run {
                    nameText?.text = category.name
                    // With sort-and-filter params, the brand-only filter result is computed; if it
                    // is non-null, filtering mode counts within it and otherwise the Realm count
                    // is used. If the params or that result are null, the elvis branch falls back
                    // to the Realm count.
                    sortAndFilterParams?.let {
                        val filterProvider = ItemFilterProvider.create(it.filters)
                        filterProvider.calculateFiltersWithOnlyBrands(it)
                    }?.also { brandFilteredItems ->
                        productCountText?.text = if (forFiltering) {
                            category.getProductCount(brandFilteredItems)
                        } else {
                            category.getProductCount(realm)
                        }
                    } ?: run {
                        productCountText?.text = category.getProductCount(realm)
                    }

                    ImageLoader.load(categoryImage, category.visualUrl)

                    // The badge shows only with sub-categories and outside filtering mode, e.g. a
                    // count of 3 gives "3" plus the localized word for Category.
                    val subCategoryCount = category.getSubCategorySize(realm)
                    if (subCategoryCount > 0 && !forFiltering) {
                        categorySizeText?.visibility = View.VISIBLE
                        categorySizeText?.text = "$subCategoryCount ${LocalizedStrings.get("Category")}"
                    } else {
                        categorySizeText?.visibility = View.GONE
                    }
                    // Open the sub-category list only when a visible sub-category has items
                    itemView.setOnClickListener {
                        val subCategories = category.subCategories
                        if (subCategories != null && subCategories.isNotEmpty()) {
                            var hasVisibleSubCategoryWithItems = false
                            // Hidden sub-categories never count, even when their tree has items,
                            // and null entries are skipped; with one hidden sub-category that has
                            // items and one visible empty one, the tap goes to onClickedCategory.
                            for (subCategory in subCategories) {
                                val hasItemsInTree = subCategory?.let { hasItemsInTree(it) }
                                if (hasItemsInTree != null) {
                                    if (hasItemsInTree) {
                                        if (!subCategory.isHidden) hasVisibleSubCategoryWithItems = true
                                    }
                                }
                            }
                            if (hasVisibleSubCategoryWithItems) {
                                onClickedSubCategoriesButton(category)
                            } else {
                                onClickedCategory(category)
                            }
                        } else {
                            onClickedCategory(category)
                        }
                    }
                }

            } else if (type == CategoryLayoutType.BestSeller.value) {
                // Without a parent category there is nothing to request, so the row is left as it
                // was.
                val parentCategory = adapter.parentCategory ?: return
                // The title is reformatted from the text already in the view on each bind.
                seeAllText?.text = ImageTintUtils.formatTitle(seeAllText?.text.toString())
                // After a non-empty result, later binds skip straight to reattaching the existing
                // adapter; an empty result, a null response or being offline leaves items empty,
                // so the next bind tries again.
                if(items.isEmpty()) {
                    adapter.run {
                        // Item taps pass the id and unit-of-measure code to onItemClickListener;
                        // the last callback does nothing.
                        campaignAdapter = CampaignItemAdapter(CampaignItemSize.SMALL, context, realm, items, { id, unitOfMeasureCode ->
                            onItemClickListener(id, unitOfMeasureCode)
                        }, {})
                        if (ConnectivityUtils.isConnected(context)) {
                            progressBar?.visibility = View.VISIBLE
                            // A message from an earlier bind (offline or no results) is hidden
                            // again; an empty result shows it below.
                            noResultLayout?.visibility = View.GONE
                            // The request is scoped to the current customer and the parent
                            // category.
                            apiRequest.getBestSellersForCategory(
                                10, AppUtils.getCustomer().id,
                                parentCategory.id, 0
                            ) { productCodes: List<String>?, erpError: Boolean?, httpError: Int? ->
                                progressBar?.visibility = View.GONE
                                productCodes?.let {
                                    val list = RealmList<Item>()
                                    for (code in productCodes) {
                                        // Codes with no stored Item are dropped, so the row can
                                        // end up empty even when the server returned codes.
                                        val item = Item.getItemQuery(realm, code, false).findFirst()
                                        if (item != null) {
                                            list.add(item)
                                        }
                                    }
                                    // Swapping the result in by clear and addAll keeps the same
                                    // RealmList instance the campaign adapter holds.
                                    items.clear()
                                    items.addAll(list)
                                    seeAllText?.visibility = View.VISIBLE
                                    campaignAdapter?.notifyDataSetChanged()
                                    if (items.isEmpty()){
                                        noResultLayout?.visibility = View.VISIBLE
                                        noResultLayout?.tvText?.text = LocalizedStrings.get("NoResults")
                                        seeAllText?.visibility = View.GONE
                                    }
                                }
                            }

                        } else {
                            noResultLayout?.visibility = View.VISIBLE
                            noResultLayout?.tvText?.text = LocalizedStrings.get("NotConnectedToInternetError")
                            // Returning here skips attaching the layout manager, adapter and
                            // scroll listener, so an offline row shows only the message.
                            return
                        }
                    }
                }
                // These are set on every bind because a recycled holder may reach this branch for
                // the first time.
                horizontalList?.layoutManager = LinearLayoutManager(adapter.context, RecyclerView.HORIZONTAL, false)
                horizontalList?.adapter = adapter.campaignAdapter
                adapter.snapHelper.attachToRecyclerView(horizontalList)
                // Index 0 is the default start, so no scroll is requested for it.
                if (adapter.scrollPosition > 0) {
                    horizontalList?.scrollToPosition(adapter.scrollPosition)
                }
                // Each item is taken as 310 dp wide, and the scroll offset in pixels divided by
                // this width gives the index: if the width comes to 620 px, an offset of 1500 px
                // gives 2 after integer division.
                val itemWidthPx = ImageTintUtils.dpToPx(310f, adapter.context)
                // Remember the first visible item so the list position survives rebinding
                scrollListener?.let { horizontalList?.removeOnScrollListener(it) }
                scrollListener = object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        val horizontalScrollOffset = recyclerView.computeHorizontalScrollOffset()
                        adapter.scrollPosition = (horizontalScrollOffset / itemWidthPx)
                    }
                }
                // The listener was assigned just above, so the non-null assertion holds.
                horizontalList?.addOnScrollListener(scrollListener!!)
            } else if (type == CategoryLayoutType.HeaderButton.value){
                // The label is a fixed localized string; with no parent category, the count text
                // is set to null.
                headerText?.text = LocalizedStrings.get("ShowAllProducts")
                sizeText?.text = parentCategory?.getProductCount(realm)
            }
        }
    }


}
