/*
 * Shows a category browser backed by Realm. Without a categoryId navigation argument it lists the
 * visible main categories that hold items, as cards in a grid. With one, it lists the chosen
 * category's visible subcategories that hold items vertically, after a header button row and, when
 * the recommendation engine is enabled, a bestseller row. onCreateView must resolve the argument
 * into category, isMain and parentCategoryId before it builds CategoryAdapter, picks the layout
 * manager and calls getCategories. Clicks log an analytics event and open item, subcategory,
 * item-detail or bestseller screens.
 */
package com.aldatix.category

import analytics.AnalyticsLogger
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.aldatix.base.BaseFragment
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.main.activity.MainActivity
import com.aldatix.managers.LocalizedStrings
import com.aldatix.managers.presentCategoriesScreenFromCategoriesFragment
import com.aldatix.managers.presentItemDetailScreenFromCategoriesFragment
import com.aldatix.managers.presentItemsScreenFromCategoriesFragment
import com.aldatix.models.Category
import com.aldatix.models.ScreenType
import com.aldatix.shared.utils.AppUtils
import databinding.FragmentCategoriesBinding
import extensions.dpToPx
import io.realm.Sort
import snap.BestsellersSnapHelper

internal class CategoriesFragment : BaseFragment() {

    val args: CategoriesFragmentArgs by navArgs()
    private lateinit var activity: MainActivity

    private var _binding: FragmentCategoriesBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has cleared _binding.
     */
    private val binding get() = _binding!!

    private var snapHelperBestsellers: BestsellersSnapHelper? = null

    override fun getFragmentTag(): String = "BaseFragment"

    private lateinit var adapter: CategoryAdapter

    private var categoryGridLayoutManager: GridLayoutManager? = null

    /**
     * Set from the navigation argument and used only by getCategories to look up the parent row.
     */
    private var parentCategoryId: String? = null

    private var category: Category? = null

    /**
     * Lives on the fragment instance, so when the view is rebuilt a non-empty list makes
     * onCreateView keep the earlier adapter and skip the reload.
     */
    private var categories = arrayListOf<CategoryDetail>()

    /**
     * Stays true unless a categoryId argument switches the screen to subcategory mode.
     */
    private var isMain = true

    // A category counts as filled if it or any nested sub category holds items
    private fun checkItemSize(category: Category): Boolean {
        // Depth-first search that returns at the first match. For example, a category with no
        // items of its own whose second subcategory has items returns true without visiting the
        // remaining subcategories.
        if (category.hasItem(realm)) {
            return true
        } else {
            if (category.subCategories.size > 0) {
                category.subCategories.forEach { cat ->
                    if (checkItemSize(cat)) return true
                }
            }
        }
        return false
    }

    /**
     * Only appends and never clears, so onCreateView calls it only while the list is empty.
     */
    private fun getCategories() {
        if (isMain) {
            realm.where(Category::class.java).equalTo("isHidden", false)
                .sort("sortOrder", Sort.ASCENDING, "id", Sort.ASCENDING)?.findAll()?.let { cats ->
                    cats.forEach {
                        // From the non-hidden categories sorted by sortOrder and then id, only
                        // main categories whose tree holds items become cards.
                        if (it.isMain) {
                            if (checkItemSize(it)) categories.add(
                                CategoryDetail(
                                    it, CategoryLayoutType.CategoryCard
                                )
                            )
                        }
                    }
                }
        } else {
            realm.where(Category::class.java).equalTo("id", parentCategoryId)
                .findFirst()?.let { category ->
                    category.subCategories?.let { subCategories ->
                        if (AppUtils.settings().recommendationEngineEnabled) {
                            // The fixed rows carry no category and are added first. BestSeller
                            // takes position 0 and HeaderButton position 1, or HeaderButton takes
                            // 0 when the engine is off.
                            categories.add(
                                CategoryDetail(null, CategoryLayoutType.BestSeller)
                            )
                        }
                        categories.add(
                            CategoryDetail(null, CategoryLayoutType.HeaderButton)
                        )
                        subCategories.sort("sortOrder", Sort.ASCENDING, "id", Sort.ASCENDING)
                            ?.let { cats ->
                                for (i: Int in 0 until cats.size) {
                                    cats[i]?.let { cat ->
                                        if (checkItemSize(cat) && !cat.isHidden) {
                                            categories.add(
                                                CategoryDetail(
                                                    cat, CategoryLayoutType.CategoryList
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                    }
                }
        }
    }

    private fun onClickedCategory(category: Category?) {
        AnalyticsLogger.logEvent("onClickedCategory", pageName)
        category?.let {
            presentItemsScreenFromCategoriesFragment(
                categoryId = it.id, screenTypeEnum = ScreenType.Category
            )
        }
    }

    /**
     * Same navigation as onClickedCategory, but it also passes the fragment's title.
     */
    private fun onClickedParentCategory(category: Category?) {
        AnalyticsLogger.logEvent("onClickedCategory", pageName)
        category?.let {
            presentItemsScreenFromCategoriesFragment(
                it.id, ScreenType.Category, title
            )
        }
    }

    private fun onClickedSubCategoriesButton(category: Category?) {
        AnalyticsLogger.logEvent("onClickedSubCategoriesButton", pageName)
        category?.let {
            presentCategoriesScreenFromCategoriesFragment(it.id)
        }
    }

    /**
     * Acts on the fragment's own category rather than a clicked row, so in main mode, where
     * category stays null, it does nothing.
     */
    private val onClickedBestsellers: () -> Unit = {
        category?.let {
            presentItemsScreenFromCategoriesFragment(
                it.id, screenTypeEnum = ScreenType.BestSellers
            )
        }
    }

    private val onClickedSelectedCategory: () -> Unit = {
        category?.let { onClickedParentCategory(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentCategoriesBinding.bind(
            inflater.inflate(
                R.layout.fragment_categories, container, false
            )
        )

        setTitle(LocalizedStrings.localize("Categories"))

        activity = requireActivity() as MainActivity
        // The span count is read here and reapplied in onResume.
        categoryGridLayoutManager = GridLayoutManager(activity, AppUtils.spanCount)

        // A matching row sets category. If no row matches, category stays null while
        // parentCategoryId still holds the id.
        args.categoryId?.let { id ->
            category = realm.where(Category::class.java).equalTo("id", id).findFirst()
            isMain = false
            parentCategoryId = id
        }

        // When categories is already filled, no new adapter is built and the one kept from the
        // earlier view is attached again.
        if (null != context && categories.isEmpty()) {
            adapter = CategoryAdapter(
                categories,
                realm,
                requireContext(),
                isMain,
                apiRequest,
                category,
                false,
                null,
                { onClickedCategory(it) },
                { onClickedSubCategoriesButton(it) },
                { id: String, unitOfMeasureCode: String ->
                    presentItemDetailScreenFromCategoriesFragment(id, unitOfMeasureCode)
                },
                onClickedBestsellers,
                onClickedSelectedCategory
            )
        }

        binding.recyclerView.adapter = adapter

        snapHelperBestsellers = BestsellersSnapHelper(requireContext()).also { helper ->
            helper.attachToRecyclerView(binding.recyclerView)
        }

        if (isMain) {
            binding.recyclerView.layoutManager = categoryGridLayoutManager
        } else {
            binding.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }

        // Fills the same list instance that was handed to the adapter above.
        if (categories.isEmpty()) {
            getCategories()
        }

        category?.let {
            // Shows the name with its product count, for example "Drinks (12)".
            setTitle("${it.name} (${it.getProductCount(realm)})")
        }

        // The main grid gets 8dp margins on the left, top and right plus 8dp bottom padding, while
        // the subcategory list keeps the layout's values.
        if (isMain) {
            val params = binding.recyclerView.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(
                8f.dpToPx(requireContext()), 8f.dpToPx(requireContext()), 8f.dpToPx(requireContext()), 0
            )
            binding.recyclerView.setPadding(0, 0, 0, 8f.dpToPx(requireContext()))
            binding.recyclerView.layoutParams = params
        }

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onReceivedBasketUpdated(basketUpdated: Boolean) {

    }

    override fun onInterceptActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onResume() {
        super.onResume()

        // The callback reapplies AppUtils.spanCount to the grid manager. In subcategory mode that
        // manager is not attached to the list.
        prepareListByTablet {
            categoryGridLayoutManager?.spanCount = AppUtils.spanCount
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        category?.let {
            // Leaves the screen when no category in the chosen tree holds items anymore.
            if (!checkItemSize(it)) findNavController().popBackStack()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding with the view so the fragment does not keep a destroyed view
        // hierarchy. onDestroy clears it as well.
        _binding = null
    }
}
