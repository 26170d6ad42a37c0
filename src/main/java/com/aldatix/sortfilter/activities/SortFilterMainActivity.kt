/*
 * Hosts the sort-and-filter screens. It takes the sort-and-filter parameters from the "delegate"
 * intent extra and builds a navigation graph in code with a main, a brand selection and a category
 * selection destination. Each destination gets those parameters as the default value of its
 * "delegate" argument. onCreate inflates the layout before building the graph because the
 * NavHostFragment is looked up by id in that layout. If the extra is missing, no graph is set
 * here.
 */
package com.aldatix.sortfilter.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.navigation.NavType
import androidx.navigation.dynamicfeatures.DynamicNavGraphBuilder
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import com.aldatix.base.BaseActivity
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.shared.views.EdafAppBar
import com.aldatix.sortfilter.fragments.BrandSelectionFragment
import com.aldatix.sortfilter.fragments.CategorySelectionFragment
import com.aldatix.sortfilter.fragments.SortFilterMainFragment
import databinding.SortFilterMainBinding

class SortFilterMainActivity: BaseActivity() {

    private lateinit var binding: SortFilterMainBinding
    /**
     * Null until onCreate reads the intent extra, and it stays null when the extra is absent.
     */
    private var sortAndFilterParams: SortFilterMainFragment.SortAndFilterParams? = null
    lateinit var appBar: EdafAppBar
    /**
     * Shows the back button and routes taps on its layout to onBackPressed. The divider and search
     * button are hidden.
     */
    private fun buildAppbar() {
        appBar = binding.appBar
        appBar.backButton.setVisibility(View.VISIBLE)
        appBar.backLayout.setOnClickListener {
            onBackPressed()
        }
        appBar.layoutDivider.setVisibility(View.GONE)
        appBar.searchButton.setVisibility(View.GONE)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SortFilterMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The extra key "delegate" is also the name of the argument that carries these parameters
        // in every destination.
        sortAndFilterParams = intent.getParcelableExtra("delegate")
        buildNavigationGraph()
        buildAppbar()
    }

    private fun buildNavigationGraph() {
        // Without parameters the method returns before touching the NavHostFragment, so the
        // navigation controller gets no graph from this activity.
        val params = sortAndFilterParams ?: return
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        val navigatorProvider = navController.navigatorProvider
        navController.graph =
            DynamicNavGraphBuilder(navigatorProvider, "sortFilterMainFragment", null).apply {
                fragment<SortFilterMainFragment>("sortFilterMainFragment") {
                    argument("delegate") {
                        type = NavType.ParcelableType(SortFilterMainFragment.SortAndFilterParams::class.java)
                        // Because the default is the intent's parameters, navigating to this
                        // destination without a "delegate" argument still gives it the same
                        // object.
                        defaultValue = params
                    }
                    // "title" is an optional string with no default, declared the same way in all
                    // three destinations.
                    argument("title") {
                        type = NavType.StringType
                        nullable = true
                    }
                    // Only the main destination declares the two isParent flags, and both default
                    // to false.
                    argument("isParent") {
                        type = NavType.BoolType
                        defaultValue = false
                    }
                    argument("isParentShowCloseButton") {
                        type = NavType.BoolType
                        defaultValue = false
                    }
                }
                fragment<BrandSelectionFragment>("brandSelectionFragment") {
                    argument("delegate") {
                        type = NavType.ParcelableType(SortFilterMainFragment.SortAndFilterParams::class.java)
                        defaultValue = params
                    }
                    argument("title") {
                        type = NavType.StringType
                        nullable = true
                    }
                }
                fragment<CategorySelectionFragment>("categorySelectionFragment") {
                    argument("delegate") {
                        type = NavType.ParcelableType(SortFilterMainFragment.SortAndFilterParams::class.java)
                        defaultValue = params
                    }
                    argument("title") {
                        type = NavType.StringType
                        nullable = true
                    }
                }
            }.build()
    }

    /**
     * Notification messages are shown as a toast through the helper inherited from BaseActivity.
     */
    override fun showNotification(message: String?) {
        showToastForNotificationOnActivity(message)
    }
}
