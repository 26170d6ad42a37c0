/*
 * Builds a home screen that stacks a rotating banner carousel over horizontal card rows for
 * pre-order campaigns, customer discounts, new items, popular items and recommended items, all
 * read through `realm`. onCreateView localizes the section headers, wires their "show all" buttons
 * to navigation helpers, then builds the campaign row, the banner and the tablet layout once per
 * view. onResume rebuilds the item rows each time, starts API fetches for popular and recommended
 * items while those lists are empty, and sizes the banner pager to 21:9. Adapters are created once
 * and kept, while their backing lists are cleared and refilled in place so the same adapters see
 * new content. A shared `counter` paces banner auto-advance and is reset by page changes, onPause
 * and onResume, while `currentSection` alternates card sizes as row adapters are created.
 */
package com.aldatix.preordercampaigns.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import banner.BannerVisual
import banner.BannerVisualsAdapter
import com.aldatix.EdafApplication
import com.aldatix.base.BaseFragment
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.managers.ConnectivityUtils
import com.aldatix.managers.LocalizedStrings
import com.aldatix.managers.presentItemDetailScreenFromTodayFragment
import com.aldatix.managers.presentItemsScreenFromTodayFragment
import com.aldatix.managers.presentPreOrderCampaignLinesScreenFromTodayFragment
import com.aldatix.managers.presentPreOrderCampaignsScreenFromTodayFragment
import com.aldatix.models.Campaign
import com.aldatix.models.Item
import com.aldatix.models.PreOrderCampaignHeader
import com.aldatix.models.ScreenType
import com.aldatix.models.TodayHeader
import com.aldatix.preordercampaigns.adapter.CampaignItemAdapter
import com.aldatix.preordercampaigns.adapter.CampaignItemSize
import com.aldatix.preordercampaigns.adapter.DiscountedItemsAdapter
import com.aldatix.preordercampaigns.adapter.PreOrderCampaignHeaderAdapter
import com.aldatix.shared.utils.AppUtils
import com.aldatix.shared.utils.KotlinUtils
import com.google.android.material.tabs.TabLayoutMediator
import databinding.FragmentTodayBinding
import io.realm.RealmList
import io.realm.RealmResults
import io.realm.Sort
import snaphelper.CardSnapHelper

class TodayFragment : BaseFragment() {

    companion object {

        /**
         * Returned by getFragmentTag.
         */
        const val Tag: String = "TodayFragment"

        @JvmStatic
        fun newInstance(): TodayFragment {
            val fragment = TodayFragment()
            // The Bundle stays empty; nothing in this class reads arguments.
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    // region Private Variables
    private lateinit var binding: FragmentTodayBinding

    /**
     * Live query of every header sorted by sortOrder; only headers with at least one line are
     * copied into campaignHeaderList.
     */
    private var headerList: RealmResults<PreOrderCampaignHeader>? = null
    private var preOrderCampaignHeaderAdapter: PreOrderCampaignHeaderAdapter? = null

    private var banners: RealmResults<TodayHeader>? = null

    private var visualsAdapter: BannerVisualsAdapter? = null
    /**
     * Shared with BannerVisualsAdapter and refilled in place by prepareBanner. It only receives
     * TodayHeader rows, which is why the click handler can cast entries back to TodayHeader.
     */
    private val visuals: ArrayList<BannerVisual> = ArrayList<BannerVisual>()
    private var timer: CountDownTimer? = null
    /**
     * Ticks since the last page change. A tick that finds it at 0 only increments it, so after a
     * reset the next tick is skipped and the current banner stays up for one extra 5 s interval.
     */
    private var counter: Int = 0

    /**
     * One snap helper per row, created in onCreateView; the prepare methods attach them with `!!`,
     * so those methods must run after onCreateView.
     */
    private var snapHelperDiscountedItems: CardSnapHelper? = null
    private var snapHelperNewItems: CardSnapHelper? = null
    private var snapHelperPopularItems: CardSnapHelper? = null
    private var snapHelperRecommendedItems: CardSnapHelper? = null
    private var snapHelperPreOrderCampaigns: CardSnapHelper? = null

    /**
     * The customer's campaigns whose item resolves locally; DiscountedItemsAdapter holds this same
     * list, so it is cleared and refilled rather than replaced.
     */
    private var campaigns: RealmList<Campaign> = RealmList()
    private var discountedItemsAdapter: DiscountedItemsAdapter? = null

    /**
     * Unmanaged lists handed to the row adapters; like campaigns, they are only cleared and
     * refilled so each adapter keeps its reference.
     */
    private val newItems: RealmList<Item> = RealmList()
    private var compactItemsAdapter: CampaignItemAdapter? = null

    private val popularItems: RealmList<Item> = RealmList()
    private var popularItemsAdapter: CampaignItemAdapter? = null

    private val recommendedItems: RealmList<Item> = RealmList()
    private var recommendedItemsAdapter: CampaignItemAdapter? = null

    private val campaignHeaderList: ArrayList<PreOrderCampaignHeader> = ArrayList<PreOrderCampaignHeader>()

    /**
     * Counts row adapters created since the last onResume; its parity picks the card size in
     * getCompactCardViewType.
     */
    private var currentSection: Int = 0

    // endregion

    // region Override Methods
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_today, container, false)
        // Views are reached through this binding after inflation; every later method depends on it
        // being set here.
        binding = FragmentTodayBinding.bind(view)

        // Created before prepareCampaignHeaderList below, which attaches
        // snapHelperPreOrderCampaigns with `!!`.
        snapHelperDiscountedItems = CardSnapHelper(requireContext())
        snapHelperNewItems = CardSnapHelper(requireContext())
        snapHelperPopularItems = CardSnapHelper(requireContext())
        snapHelperRecommendedItems = CardSnapHelper(requireContext())
        snapHelperPreOrderCampaigns = CardSnapHelper(requireContext())

        // Default texts for the empty and offline placeholders; the popular and recommended rows
        // overwrite theirs with either the offline or the "NoResults" string.
        binding.noCampaignsView.tvText.text = LocalizedStrings.shared.getString("ThereAreNoAvailableCampagins")
        binding.popularItemsInfoView.tvText.text = LocalizedStrings.shared.getString("NotConnectedToInternetError")
        binding.recommendedItemsInfoView.tvText.text = LocalizedStrings.shared.getString("NotConnectedToInternetError")

        binding.preOrderCampaignsHeader.binding.ivIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.placeholder))
        // The title text set in the layout is used as the lookup key, and the translated value
        // replaces it; the same pattern repeats for each section header below.
        binding.preOrderCampaignsHeader.binding.tvTitle.text = LocalizedStrings.shared.getString(binding.preOrderCampaignsHeader.binding.tvTitle.text.toString())
        binding.preOrderCampaignsHeader.binding.btnShowAll.text = LocalizedStrings.shared.getString(binding.preOrderCampaignsHeader.binding.btnShowAll.text.toString())
        binding.preOrderCampaignsHeader.binding.btnShowAll.setOnClickListener {
            presentPreOrderCampaignsScreenFromTodayFragment(this)
        }

        binding.discountedItemsHeader.binding.ivIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.placeholder))
        binding.discountedItemsHeader.binding.tvTitle.text = LocalizedStrings.shared.getString(binding.discountedItemsHeader.binding.tvTitle.text.toString())
        binding.discountedItemsHeader.binding.btnShowAll.text = LocalizedStrings.shared.getString(binding.discountedItemsHeader.binding.btnShowAll.text.toString())
        binding.discountedItemsHeader.binding.btnShowAll.setOnClickListener {
            presentItemsScreenFromTodayFragment(this, ScreenType.DiscountedItems)
        }

        binding.newItemsHeader.binding.ivIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.placeholder))
        binding.newItemsHeader.binding.tvTitle.text = LocalizedStrings.shared.getString(binding.newItemsHeader.binding.tvTitle.text.toString())
        binding.newItemsHeader.binding.btnShowAll.text = LocalizedStrings.shared.getString(binding.newItemsHeader.binding.btnShowAll.text.toString())
        binding.newItemsHeader.binding.btnShowAll.setOnClickListener {
            presentItemsScreenFromTodayFragment(this, ScreenType.NewItems)
        }

        binding.popularItemsHeader.binding.ivIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.placeholder))
        binding.popularItemsHeader.binding.tvTitle.text = LocalizedStrings.shared.getString(binding.popularItemsHeader.binding.tvTitle.text.toString())
        binding.popularItemsHeader.binding.btnShowAll.text = LocalizedStrings.shared.getString(binding.popularItemsHeader.binding.btnShowAll.text.toString())
        binding.popularItemsHeader.binding.btnShowAll.setOnClickListener {
            presentItemsScreenFromTodayFragment(this, ScreenType.PopularItems)
        }

        binding.recommendedItemsHeader.binding.ivIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.placeholder))
        binding.recommendedItemsHeader.binding.tvTitle.text = LocalizedStrings.shared.getString(binding.recommendedItemsHeader.binding.tvTitle.text.toString())
        binding.recommendedItemsHeader.binding.btnShowAll.text = LocalizedStrings.shared.getString(binding.recommendedItemsHeader.binding.btnShowAll.text.toString())
        binding.recommendedItemsHeader.binding.btnShowAll.setOnClickListener {
            presentItemsScreenFromTodayFragment(this, ScreenType.RecommendedItems)
        }

        // Campaign headers and the banner are built once per view; the item rows are built in
        // onResume, so they refresh on every return to the screen.
        prepareCampaignHeaderList()
        prepareBanner()
        prepareLayout()

        return view
    }

    override fun onPause() {
        super.onPause()

        // Stopping the timer here keeps the banner from advancing while the screen is not visible;
        // onResume starts it again.
        val timer = this.timer
        if (timer != null) {
            timer.cancel()
        }

        counter = 0
    }

    /**
     * Redraws every item row so the cards reflect the current basket; adapters not yet created are
     * skipped.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onReceivedBasketUpdated(forceIt: Boolean) {
        if (compactItemsAdapter != null) {
            compactItemsAdapter!!.notifyDataSetChanged()
        }
        if (popularItemsAdapter != null) {
            popularItemsAdapter!!.notifyDataSetChanged()
        }
        if (recommendedItemsAdapter != null) {
            recommendedItemsAdapter!!.notifyDataSetChanged()
        }
        if (discountedItemsAdapter != null) {
            discountedItemsAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()

        counter = 0
        // Reset so that adapters created in this pass alternate from the start. When all four rows
        // create adapters in one pass, the order below gives discounted 1 (BIG, result unused),
        // new 2 SMALL, popular 3 BIG, recommended 4 SMALL.
        currentSection = 0
        // onPause cancelled the banner timer; it starts again here, cancelled first so that only
        // one runs.
        timer?.cancel()
        timer?.start()

        // Only when the banner is shown. Example: width 1050 px at 2x density gives 1050 / 21 * 9
        // = 450, and 32 dp = 64 px gives 64 / 21 * 9 = 27.4, truncated to 27, so the pager height
        // is 423 px.
        if (binding.rLayout.visibility == View.VISIBLE) {
            prepareListByTablet { width ->
                val cardPadding = (AppUtils.dpToPixels(32f, requireContext()).toInt() / 21.0 * 9.0).toInt()
                // Same 21:9 sizing as the layout listener below.
                binding.viewPager.setLayoutParams(
                    RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (width.toInt() / 21.0 * 9.0).toInt() - cardPadding
                    )
                )
            }
        }

        // Fetching only while a list is empty keeps earlier results when the user comes back. The
        // fetch shows the spinner before the prepare calls below run, so those calls do not put up
        // "NoResults" while the request is still out.
        if (popularItems.isEmpty()) {
            fetchPopularProducts()
        }
        if (recommendedItems.isEmpty()) {
            fetchRecommendedProducts()
        }
        prepareDiscountedItemList()
        prepareNewItemList()
        preparePopularProducts()
        prepareRecommendedProducts()

        // The rows may already exist from an earlier resume, so their adapters reload the lists
        // that were just refilled.
        popularItemsAdapter?.reloadData()
        discountedItemsAdapter?.reloadData()
        recommendedItemsAdapter?.reloadData()
        compactItemsAdapter?.reloadData()

        // A one-shot listener that removes itself on its first callback, resizing the pager only
        // if the content width differs from the previous layout. A new listener is added on each
        // resume.
        binding.contentLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                binding.contentLayout.removeOnLayoutChangeListener(this)
                val newWidth = right - left
                val isContainerResized = newWidth != oldRight - oldLeft
                if (isContainerResized) {
                    val cardPadding = (AppUtils.dpToPixels(32f, requireContext()).toInt() / 21.0 * 9.0).toInt()
                    binding.viewPager.setLayoutParams(
                        RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (newWidth / 21.0 * 9.0).toInt() - cardPadding
                        )
                    )
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onInterceptActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun getFragmentTag(): String {
        return Tag
    }

    // endregion

    // region Private Methods
    private fun prepareBanner() {
        // Every TodayHeader row is used as a banner; nothing here filters them.
        banners = realm.where(TodayHeader::class.java).findAll()
        visuals.clear()

        // The final order comes from sortedByDescending, so sortOrder values 1, 3, 2 show as 3, 2,
        // 1.
        banners?.sort("sortOrder")?.let { visuals.addAll(it.sortedByDescending { header -> header.sortOrder }) }

        // With no banners the whole banner area is hidden, and no timer, page callback or adapter
        // is set up.
        if (visuals.isEmpty()) {
            binding.rLayout.setVisibility(View.GONE)
            return
        }

        if (binding.rLayout.visibility == View.VISIBLE) {
            // Runs 100 s with a tick every 5 s and restarts itself in onFinish, so it keeps
            // ticking until onPause cancels it.
            timer = object : CountDownTimer(100000, 5000L) {
                override fun onFinish() {
                    start()
                }

                override fun onTick(millisUntilFinished: Long) {
                    if (counter != 0) {
                        // Wraps from the last page to the first. With 3 visuals on index 2, it
                        // goes to 0.
                        if ((binding.viewPager.currentItem + 1) == visuals.size) {
                            binding.viewPager.currentItem = 0
                        } else {
                            binding.viewPager.currentItem = binding.viewPager.currentItem + 1
                        }
                    }
                    counter++
                }
            }.start()

            // Any page selection, whether a user swipe or the timer's own advance, resets counter,
            // so the next tick skips advancing.
            binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    counter = 0
                }
            })

            // Created once. The handler maps the clicked position back to its TodayHeader and
            // routes on dataType, using value as the target key.
            if (visualsAdapter == null) {
                visualsAdapter = BannerVisualsAdapter(
                    false,
                    visuals,
                    requireContext()
                ) {
                    val visualData = visuals.getOrNull(it) as TodayHeader?
                    if (visualData != null) {
                        if (visualData.dataType == TodayHeader.DATA_TYPE.ITEM.dataType) {
                            // Item banners open the detail screen only if the item query for value
                            // finds at least one row.
                            val realmQuery = Item.getItemQuery(EdafApplication.getRealm(), visualData.value, false)
                            if (realmQuery.count() > 0) {
                                val value = visualData.value
                                if (value != null) {
                                    presentItemDetailScreenFromTodayFragment(this, value)
                                }
                            }
                        } else if (visualData.dataType == TodayHeader.DATA_TYPE.CATEGORY.dataType) {
                            val value = visualData.value
                            if (value != null) {
                                presentItemsScreenFromTodayFragment(this, value)
                            }
                        } else if (visualData.dataType == TodayHeader.DATA_TYPE.PRE_ORDER_CAMPAIGN.dataType) {
                            val value = visualData.value
                            if (value != null) {
                                // Campaign banners open only if a PreOrderCampaignHeader whose
                                // "no" equals value exists.
                                if (realm.where(PreOrderCampaignHeader::class.java)
                                        .equalTo("no", value).findFirst() != null
                                ) {
                                    presentPreOrderCampaignLinesScreenFromTodayFragment(
                                        this,
                                        value
                                    )
                                }
                            }
                        }
                    }
                }
            }
            binding.viewPager.setAdapter(visualsAdapter)
            binding.viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL)

            // Page dots appear only with two or more banners. The mediator's tab callback leaves
            // each tab unconfigured.
            if (visuals.size <= 1) {
                binding.tabLayout.setVisibility(View.GONE)
            } else {
                binding.tabLayout.setVisibility(View.VISIBLE)
                TabLayoutMediator(
                    binding.tabLayout,
                    binding.viewPager
                ) { tab, position -> }.attach()
            }
        }
    }

    private fun prepareLayout() {
        // The non-tablet block is visible only on phones.
        binding.nonTabletLayout.setVisibility(if (AppUtils.isTablet()) View.GONE else View.VISIBLE)
    }

    private fun prepareCampaignHeaderList() {
        // Headers come in ascending sortOrder, and that order is kept when filtering into
        // campaignHeaderList.
        headerList = realm.where(PreOrderCampaignHeader::class.java)
            .sort("sortOrder", Sort.ASCENDING)
            .findAll()

        campaignHeaderList.clear()

        headerList?.let {
            if (!it.isNullOrEmpty()) {
                it.forEach { header ->
                    if (header.preOrderCampaignLineSize > 0) {
                        campaignHeaderList.add(header)
                    }
                }
            }
        }

        // With no headers left after filtering, the whole section is hidden and the adapter is not
        // built.
        if (campaignHeaderList.isEmpty()) {
            binding.preOrderCampaignsLayout.setVisibility(View.GONE)
            return
        }

        binding.preOrderCampaignsLayout.setVisibility(View.VISIBLE)

        if (preOrderCampaignHeaderAdapter == null) {
            // Created once over campaignHeaderList. A click passes the header's key to the
            // campaign lines screen.
            preOrderCampaignHeaderAdapter =
                PreOrderCampaignHeaderAdapter(
                    requireActivity(),
                    realm,
                    campaignHeaderList,
                    1
                ) {
                    presentPreOrderCampaignLinesScreenFromTodayFragment(
                        this,
                        it
                    )
                }
        }

        binding.rvPreOrderCampaignHeaders.setLayoutManager(
            LinearLayoutManager(
                requireActivity().getApplicationContext(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
        )
        binding.rvPreOrderCampaignHeaders.setAdapter(preOrderCampaignHeaderAdapter)
        snapHelperPreOrderCampaigns!!.attachToRecyclerView(binding.rvPreOrderCampaignHeaders)
    }

    /**
     * The counter is incremented before the test, so odd counts give BIG and even counts give
     * SMALL (1 gives BIG, 2 gives SMALL).
     */
    private fun getCompactCardViewType(): CampaignItemSize {
        currentSection++
        return if ((currentSection % 2) == 0) CampaignItemSize.SMALL else CampaignItemSize.BIG
    }

    private fun prepareDiscountedItemList() {
        val customer = AppUtils.getCustomer()
        // Without a customer that has an id, this row is neither shown nor hidden here, so it
        // keeps whatever visibility it had.
        if (customer != null && !customer.id.isNullOrEmpty()) {
            val customerCampaigns = KotlinUtils.getCampaignsForCustomer(realm, customer.id)

            campaigns.clear()
            if (customerCampaigns != null && !customerCampaigns.isEmpty()) {
                customerCampaigns.forEach {
                    // Campaigns whose item is not in the local database are dropped.
                    if (it.getItem(realm) != null) {
                        campaigns.add(it)
                    }
                }
            }

            if (campaigns.isNotEmpty()) {
                binding.discountedItemsLayout.setVisibility(View.VISIBLE)

                if (discountedItemsAdapter == null) {
                    // Called only to advance currentSection, so later rows keep alternating;
                    // DiscountedItemsAdapter takes no size and the result is not used.
                    getCompactCardViewType()
                    discountedItemsAdapter = DiscountedItemsAdapter(
                        requireContext(),
                        realm,
                        true,
                        campaigns
                    ) {
                        // With this setting on, only the item id is passed. Otherwise the
                        // campaign's unit of measure code goes along as well.
                        if (AppUtils.getAppSetting().openItemDetailCardWithSalesUnitOfMeasure) {
                            presentItemDetailScreenFromTodayFragment(this, it.itemId!!)
                        } else {
                            presentItemDetailScreenFromTodayFragment(
                                this,
                                it.itemId!!,
                                it.unitOfMeasureCode.toString()
                            )
                        }
                    }
                }

                binding.rvDiscountedItems.setLayoutManager(
                    LinearLayoutManager(
                        activity,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                )
                binding.rvDiscountedItems.setAdapter(discountedItemsAdapter)

                snapHelperDiscountedItems!!.attachToRecyclerView(binding.rvDiscountedItems)
            } else {
                binding.discountedItemsLayout.setVisibility(View.GONE)
            }
        }
    }

    private fun prepareNewItemList() {
        // New items must have isNew set and isDeleted unset.
        val items = Item.getItemsQuery(realm, false)
            .equalTo("isNew", true)
            .and()
            .equalTo("isDeleted", false)
            .findAll()

        newItems.clear()
        // Sorted by category code, then by no. For example, (B,1), (A,2), (A,1) becomes (A,1),
        // (A,2), (B,1).
        newItems.addAll(items.sortedWith(compareBy(Item::itemCategoryCode, Item::no)))

        val customer = AppUtils.getCustomer()
        // The row needs both a customer and at least one new item; otherwise it is hidden.
        if (customer != null && newItems.isNotEmpty()) {
            binding.newItemsLayout.setVisibility(View.VISIBLE)

            if (compactItemsAdapter == null) {
                compactItemsAdapter = CampaignItemAdapter(
                    getCompactCardViewType(),
                    requireContext(),
                    realm,
                    newItems,
                    { itemId, unitOfMeasureCode ->
                        presentItemDetailScreenFromTodayFragment(
                            this,
                            itemId,
                            unitOfMeasureCode
                        )
                    },
                    {})
            }

            binding.rvNewItems.setLayoutManager(
                LinearLayoutManager(
                    activity,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            )
            binding.rvNewItems.setAdapter(compactItemsAdapter)

            snapHelperNewItems!!.attachToRecyclerView(binding.rvNewItems)
        } else {
            binding.newItemsLayout.setVisibility(View.GONE)
        }
    }

    private fun fetchPopularProducts() {
        // Popular items depend on the recommendation engine setting and on a customer; without
        // either, no request is made.
        if (!AppUtils.getAppSetting().recommendationEngineEnabled) {
            return
        }

        val customer = AppUtils.getCustomer() ?: return

        // The spinner is shown and both the list and the info text are hidden until the response
        // arrives.
        binding.popularItemsProgress.setVisibility(View.VISIBLE)

        binding.popularItemsInfoView.setVisibility(View.GONE)
        binding.rvPopularItems.setVisibility(View.GONE)

        apiRequest.getPopularProducts(
            15,
            customer.id,
            0
        ) { payload, _, pagination, status, error ->

            conSessionErrorListener.onErrorResponse(error)

            binding.popularItemsProgress.setVisibility(View.GONE)
            // Returned ids are resolved to local items, and ids with no local match are dropped.
            // The list is replaced in place only when a payload arrives, so a null payload leaves
            // the old contents.
            payload?.let {
                val tempList: RealmList<Item> = RealmList()
                it.forEach { value ->
                    val item = Item.getItemQuery(realm, value, false).findFirst()
                    if (item != null) {
                        tempList.add(item)
                    }
                }

                popularItems.clear()
                popularItems.addAll(tempList)

                if (popularItemsAdapter != null) {
                    popularItemsAdapter!!.reloadData()
                }
            }
        }
    }

    private fun preparePopularProducts() {
        if (!AppUtils.getAppSetting().recommendationEngineEnabled) {
            return
        }

        if (AppUtils.getCustomer() == null) {
            return
        }

        // The row becomes visible as soon as the setting and the customer allow it, even before
        // any data arrives.
        binding.popularItemsLayout.setVisibility(View.VISIBLE)

        // When offline, the method shows the offline message and returns before any adapter or
        // layout manager is set, so on a first offline resume the row has no adapter.
        if (!ConnectivityUtils.isConnected(activity)) {
            binding.popularItemsInfoView.setVisibility(View.VISIBLE)
            binding.popularItemsProgress.setVisibility(View.GONE)
            binding.rvPopularItems.setVisibility(View.GONE)
            binding.popularItemsInfoView.tvText.text = LocalizedStrings.shared.getString("NotConnectedToInternetError")
            return
        }

        if (popularItems.isEmpty()) {
            // "NoResults" is shown only when the list is empty and no request is in flight, which
            // the spinner's visibility tells.
            if (binding.popularItemsProgress.visibility == View.GONE) {
                binding.rvPopularItems.setVisibility(View.GONE)
                binding.popularItemsInfoView.setVisibility(View.VISIBLE)
                binding.popularItemsInfoView.tvText.text = LocalizedStrings.shared.getString("NoResults")
            }
        }

        // Created once. The second callback is handed to the adapter and switches between the info
        // text and the list depending on whether popularItems is empty.
        if (popularItemsAdapter == null) {
            popularItemsAdapter = CampaignItemAdapter(
                getCompactCardViewType(),
                requireContext(),
                realm,
                popularItems,
                { itemId, unitOfMeasureCode ->
                    presentItemDetailScreenFromTodayFragment(
                        this,
                        itemId,
                        unitOfMeasureCode
                    )
                },
                {
                    binding.popularItemsProgress.setVisibility(View.GONE)
                    if (popularItems.isEmpty()) {
                        binding.rvPopularItems.setVisibility(View.GONE)
                        binding.popularItemsInfoView.setVisibility(View.VISIBLE)
                        binding.popularItemsInfoView.tvText.text = LocalizedStrings.shared.getString("NoResults")
                    } else {
                        binding.popularItemsInfoView.setVisibility(View.GONE)
                        binding.rvPopularItems.setVisibility(View.VISIBLE)
                    }
                })
        }

        // A new layout manager is set on each resume, while the adapter instance is reused.
        binding.rvPopularItems.setLayoutManager(
            LinearLayoutManager(
                activity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        )
        binding.rvPopularItems.setAdapter(popularItemsAdapter)

        snapHelperPopularItems!!.attachToRecyclerView(binding.rvPopularItems)
    }

    private fun fetchRecommendedProducts() {
        // Same gating as fetchPopularProducts: the setting and a customer are both required.
        if (!AppUtils.getAppSetting().recommendationEngineEnabled) {
            return
        }

        val customer = AppUtils.getCustomer() ?: return

        binding.recommendedItemsProgress.setVisibility(View.VISIBLE)

        binding.recommendedItemsInfoView.setVisibility(View.GONE)
        binding.rvRecommendedItems.setVisibility(View.GONE)

        apiRequest.getRecommendedProducts(
            15,
            customer.id,
            0
        ) { payload, _, pagination, status, error ->

            conSessionErrorListener.onErrorResponse(error)

            // Unlike the popular fetch, this callback leaves the spinner for the adapter's
            // callback to hide. Ids with no local item are dropped, and a null payload keeps the
            // current list.
            payload?.let {
                val tempList: RealmList<Item> = RealmList()
                it.forEach { value ->
                    val item = Item.getItemQuery(realm, value, false).findFirst()
                    if (item != null) {
                        tempList.add(item)
                    }
                }

                recommendedItems.clear()
                recommendedItems.addAll(tempList)

                if (recommendedItemsAdapter != null) {
                    recommendedItemsAdapter!!.reloadData()
                }
            }
        }
    }

    private fun prepareRecommendedProducts() {
        if (!AppUtils.getAppSetting().recommendationEngineEnabled) {
            return
        }

        if (AppUtils.getCustomer() == null) {
            return
        }

        // Shown whenever the setting and the customer allow it; the offline check below decides
        // what appears inside the row.
        binding.recommendedItemsLayout.setVisibility(View.VISIBLE)

        if (!ConnectivityUtils.isConnected(activity)) {
            binding.recommendedItemsInfoView.setVisibility(View.VISIBLE)
            binding.recommendedItemsProgress.setVisibility(View.GONE)
            binding.rvRecommendedItems.setVisibility(View.GONE)
            binding.recommendedItemsInfoView.tvText.text = LocalizedStrings.shared.getString("NotConnectedToInternetError")
            return
        }

        // As with popular items, "NoResults" appears only while the list is empty and the spinner
        // is hidden.
        if (recommendedItems.isEmpty()) {
            if (binding.recommendedItemsProgress.visibility == View.GONE) {
                binding.recommendedItemsInfoView.setVisibility(View.VISIBLE)
                binding.rvRecommendedItems.setVisibility(View.GONE)
                binding.recommendedItemsInfoView.tvText.text = LocalizedStrings.shared.getString("NoResults")
            }
        }

        // Created once over recommendedItems. Its second callback hides the spinner and picks
        // either the info text or the list.
        if (recommendedItemsAdapter == null) {
            recommendedItemsAdapter = CampaignItemAdapter(
                getCompactCardViewType(),
                requireContext(),
                realm,
                recommendedItems,
                { itemId, unitOfMeasureCode ->
                    presentItemDetailScreenFromTodayFragment(
                        this,
                        itemId,
                        unitOfMeasureCode
                    )
                },
                {
                    binding.recommendedItemsProgress.setVisibility(View.GONE)
                    if (recommendedItems.isEmpty()) {
                        binding.recommendedItemsInfoView.setVisibility(View.VISIBLE)
                        binding.recommendedItemsInfoView.tvText.text = LocalizedStrings.shared.getString("NoResults")
                    } else {
                        binding.recommendedItemsInfoView.setVisibility(View.GONE)
                        binding.rvRecommendedItems.setVisibility(View.VISIBLE)
                    }
                })
        }

        binding.rvRecommendedItems.setLayoutManager(
            LinearLayoutManager(
                activity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        )
        binding.rvRecommendedItems.setAdapter(recommendedItemsAdapter)

        // Attached on every resume, after the adapter is set on the row.
        snapHelperRecommendedItems!!.attachToRecyclerView(binding.rvRecommendedItems)
    }

    // endregion
}
