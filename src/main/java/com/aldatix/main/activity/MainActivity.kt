/*
 * Hosts the app's navigation host, builds its route graph in code and wires the app bar search
 * button and the Categories and Today buttons to routes. The host must be attached with commitNow
 * before buildNavigationGraph, because the graph is set on that host's navController. Each
 * screen's title reaches the custom app bar through onTitleChanged, and Today's title is reset to
 * the app's label. A message stored during the sync is shown once at the end of onCreate.
 */
package com.aldatix.main.activity

import android.os.Bundle
import androidx.navigation.NavType
import androidx.navigation.dynamicfeatures.DynamicNavGraphBuilder
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import com.aldatix.base.BaseActivity
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.category.CategoriesFragment
import com.aldatix.item.fragment.ItemDetailFragment
import com.aldatix.item.fragment.ItemsFragment
import com.aldatix.item.fragment.SearchFragment
import com.aldatix.preordercampaigns.fragment.TodayFragment
import com.aldatix.managers.LocalizedStrings
import com.aldatix.managers.Routes
import com.aldatix.preordercampaigns.fragment.PreOrderCampaignLinesFragment
import com.aldatix.preordercampaigns.fragment.PreOrderCampaignsFragment
import com.aldatix.shared.utils.AppUtils
import databinding.ActivityMainBinding

/**
 * The main screen: a navigation host whose graph is built here, with buttons for its sections.
 */
class MainActivity : BaseActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Readable from outside but assigned only in onCreate; reading it earlier throws, as it is
     * lateinit.
     */
    lateinit var navHost: NavHostFragment
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        navHost = NavHostFragment()
        // setPrimaryNavigationFragment routes back presses to the host's back stack; commitNow
        // attaches the host at once, so its navController exists when the graph is built below.
        supportFragmentManager.beginTransaction()
            .replace(R.id.navHostContainer, navHost)
            .setPrimaryNavigationFragment(navHost)
            .commitNow()
        buildNavigationGraph()
        // Today sets no title of its own: the app bar shows the app's name there
        navHost.navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.route == Routes.TODAY) title = applicationInfo.loadLabel(packageManager)
        }
        // launchSingleTop keeps a second Search from stacking on top of the one already shown.
        binding.appBar.searchButton.setOnClickListener { navHost.navController.navigate(Routes.SEARCH) { launchSingleTop = true } }
        binding.btnCategories.setOnClickListener {
            // popUpTo without inclusive keeps Today and drops everything above it, so back from
            // Categories returns to Today; for example Today, Items, Detail becomes Today,
            // Categories.
            navHost.navController.navigate(Routes.categories(null)) { popUpTo(Routes.TODAY) }
        }
        // The inclusive pop removes Today as well and then pushes a fresh one, so the stack holds
        // a single Today.
        binding.btnToday.setOnClickListener { navHost.navController.navigate(Routes.TODAY) { popUpTo(Routes.TODAY) { inclusive = true } } }
        showMessageStoredWhileSyncing()
    }

    private fun buildNavigationGraph() {
        val navController = navHost.navController
        // Today is the start destination; every argument below has a default, so its query part
        // may be left out of a route.
        navController.graph = DynamicNavGraphBuilder(navController.navigatorProvider, Routes.TODAY, null).apply {
            fragment<TodayFragment>(Routes.TODAY)
            fragment<CategoriesFragment>(Routes.CATEGORIES) {
                // An empty id is what Routes.categories(null) sends.
                argument("categoryId") { type = NavType.StringType; defaultValue = "" }
            }
            fragment<ItemsFragment>(Routes.ITEMS) {
                argument("categoryId") { type = NavType.StringType; defaultValue = "" }
                // Holds a ScreenType name; Routes.items passes screenType.name, and the default
                // matches ScreenType.Category.
                argument("screenType") { type = NavType.StringType; defaultValue = "Category" }
                argument("title") { type = NavType.StringType; defaultValue = "" }
            }
            fragment<PreOrderCampaignsFragment>(Routes.PRE_ORDER_CAMPAIGNS)
            fragment<PreOrderCampaignLinesFragment>(Routes.PRE_ORDER_CAMPAIGN_LINES) {
                argument("headerNo") { type = NavType.StringType; defaultValue = "" }
            }
            fragment<SearchFragment>(Routes.SEARCH)
            fragment<ItemDetailFragment>(Routes.ITEM_DETAIL) {
                argument("itemId") { type = NavType.StringType; defaultValue = "" }
                argument("unitOfMeasureCode") { type = NavType.StringType; defaultValue = "" }
            }
        }.build()
    }

    /**
     * A push message that arrived during the sync is shown once.
     */
    private fun showMessageStoredWhileSyncing() {
        // Shows the message only when the stored flag equals 2.
        if (AppUtils.getInt("openAfterNotification") == 2) {
            val message = AppUtils.getString("notificationMessage")
            // Flag and message are cleared before the dialog opens, so a recreated activity
            // doesn't show the message again.
            AppUtils.putInt("openAfterNotification", 0)
            AppUtils.putString("notificationMessage", null)
            _dialogManager.showDialog(LocalizedStrings.text("Info"), message, LocalizedStrings.text("OK"), true, false)
        }
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        // Titles can arrive before onCreate has inflated the binding; the check skips those.
        if (::binding.isInitialized) binding.appBar.setTitle(title.toString())
    }

    override fun showNotification(message: String?) {
        showToastForNotificationOnActivity(message)
    }
}
