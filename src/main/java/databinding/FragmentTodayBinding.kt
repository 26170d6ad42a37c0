/*
 * Wraps an already inflated Today layout and keeps its views. There is a pager with tabs, a
 * nonTabletLayout, and sections for pre-order campaigns, discounted, new, popular and recommended
 * items. Each section is a container, a SectionHeaderView and a RecyclerView. The pre-order
 * section also has a no-campaigns view, and the popular and recommended sections each add a
 * progress bar and a no-result info view.
 */
package databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.libraries.ui.components.symbols.EdfComponentContentNoResult
import com.aldatix.shared.views.SectionHeaderView
import com.google.android.material.tabs.TabLayout

/**
 * All lookups happen in the constructor and are assigned to non-null types, so the view must
 * contain every id below or building the binding throws.
 */
class FragmentTodayBinding private constructor(val root: View) {
    val contentLayout: LinearLayout = root.findViewById(R.id.contentLayout)
    val rLayout: RelativeLayout = root.findViewById(R.id.rLayout)
    val viewPager: ViewPager2 = root.findViewById(R.id.viewPager)
    /**
     * The tabs and the pager are held separately; nothing here links them.
     */
    val tabLayout: TabLayout = root.findViewById(R.id.tabLayout)
    val nonTabletLayout: LinearLayout = root.findViewById(R.id.nonTabletLayout)
    val preOrderCampaignsLayout: LinearLayout = root.findViewById(R.id.preOrderCampaignsLayout)
    val preOrderCampaignsHeader: SectionHeaderView = root.findViewById(R.id.preOrderCampaignsHeader)
    val noCampaignsView: EdfComponentContentNoResult = root.findViewById(R.id.noCampaignsView)
    val rvPreOrderCampaignHeaders: RecyclerView = root.findViewById(R.id.rvPreOrderCampaignHeaders)
    val discountedItemsLayout: LinearLayout = root.findViewById(R.id.discountedItemsLayout)
    val discountedItemsHeader: SectionHeaderView = root.findViewById(R.id.discountedItemsHeader)
    val rvDiscountedItems: RecyclerView = root.findViewById(R.id.rvDiscountedItems)
    val newItemsLayout: LinearLayout = root.findViewById(R.id.newItemsLayout)
    val newItemsHeader: SectionHeaderView = root.findViewById(R.id.newItemsHeader)
    val rvNewItems: RecyclerView = root.findViewById(R.id.rvNewItems)
    val popularItemsLayout: LinearLayout = root.findViewById(R.id.popularItemsLayout)
    val popularItemsHeader: SectionHeaderView = root.findViewById(R.id.popularItemsHeader)
    val rvPopularItems: RecyclerView = root.findViewById(R.id.rvPopularItems)
    /**
     * Popular and recommended items have their own progress and info views, unlike the other
     * sections.
     */
    val popularItemsProgress: ProgressBar = root.findViewById(R.id.popularItemsProgress)
    val popularItemsInfoView: EdfComponentContentNoResult = root.findViewById(R.id.popularItemsInfoView)
    val recommendedItemsLayout: LinearLayout = root.findViewById(R.id.recommendedItemsLayout)
    val recommendedItemsHeader: SectionHeaderView = root.findViewById(R.id.recommendedItemsHeader)
    val rvRecommendedItems: RecyclerView = root.findViewById(R.id.rvRecommendedItems)
    val recommendedItemsProgress: ProgressBar = root.findViewById(R.id.recommendedItemsProgress)
    val recommendedItemsInfoView: EdfComponentContentNoResult = root.findViewById(R.id.recommendedItemsInfoView)

    companion object {
        // bind does no inflation; the caller passes a view created from the Today layout.
        fun bind(view: View) = FragmentTodayBinding(view)
    }
}
