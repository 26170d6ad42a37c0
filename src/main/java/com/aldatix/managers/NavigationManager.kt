/*
 * Holds the route patterns the main graph registers, builders that fill them in, and Fragment
 * helpers that navigate to the built routes. The names in braces must match the graph's argument
 * names. The builders URI-encode each value, so ids or titles containing & or ? keep the query
 * intact, and an absent category id or unit becomes an empty string.
 */
package com.aldatix.managers

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.aldatix.models.ScreenType

/**
 * Routes of the main screen's navigation graph (built in MainActivity) and the moves between them.
 */
object Routes {
    const val TODAY = "today"
    const val ITEMS = "items?categoryId={categoryId}&screenType={screenType}&title={title}"

    const val ITEM_DETAIL = "itemDetail?itemId={itemId}&unitOfMeasureCode={unitOfMeasureCode}"
    const val PRE_ORDER_CAMPAIGNS = "preOrderCampaigns"
    const val PRE_ORDER_CAMPAIGN_LINES = "preOrderCampaignLines?headerNo={headerNo}"
    const val SEARCH = "search"
    const val CATEGORIES = "categories?categoryId={categoryId}"

    /**
     * null becomes the empty string, the same value the graph uses as its default.
     */
    fun categories(categoryId: String?) = "categories?categoryId=${Uri.encode(categoryId ?: "")}"

    /**
     * The screen type travels as its enum name, for example Category.
     */
    fun items(categoryId: String?, screenType: ScreenType, title: String) =
        "items?categoryId=${Uri.encode(categoryId ?: "")}&screenType=${screenType.name}&title=${Uri.encode(title)}"

    /**
     * Without a unit the detail opens on the item's sales unit.
     */
    fun itemDetail(itemId: String, unitOfMeasureCode: String? = null) =
        "itemDetail?itemId=${Uri.encode(itemId)}&unitOfMeasureCode=${Uri.encode(unitOfMeasureCode ?: "")}"

    fun preOrderCampaignLines(headerNo: String) = "preOrderCampaignLines?headerNo=${Uri.encode(headerNo)}"
}

/**
 * Uses the fragment's own NavController; a route the graph does not contain makes navigate throw
 * IllegalArgumentException.
 */
private fun Fragment.navigate(route: String) = findNavController().navigate(route)

fun Fragment.presentItemsScreenFromCategoriesFragment(categoryId: String, screenTypeEnum: ScreenType, title: String = "") =
    navigate(Routes.items(categoryId, screenTypeEnum, title))

/**
 * Lists by screen type carry no category id.
 */
fun presentItemsScreenFromTodayFragment(fragment: Fragment, screenType: ScreenType) =
    fragment.navigate(Routes.items(null, screenType, ""))

/**
 * The String overload always opens a Category list for that id.
 */
fun presentItemsScreenFromTodayFragment(fragment: Fragment, categoryId: String) =
    fragment.navigate(Routes.items(categoryId, ScreenType.Category, ""))

fun Fragment.presentItemDetailScreenFromCategoriesFragment(itemId: String, unitOfMeasureCode: String?) =
    navigate(Routes.itemDetail(itemId, unitOfMeasureCode))

fun presentItemDetailScreenFromTodayFragment(fragment: Fragment, itemId: String, unitOfMeasureCode: String? = null) =
    fragment.navigate(Routes.itemDetail(itemId, unitOfMeasureCode))

/**
 * With no unit the empty code is sent, and the detail opens on the item's sales unit.
 */
fun Fragment.presentItemDetailScreenFromItemsFragment(itemId: String) = navigate(Routes.itemDetail(itemId))

fun presentPreOrderCampaignsScreenFromTodayFragment(fragment: Fragment) = fragment.navigate(Routes.PRE_ORDER_CAMPAIGNS)

/**
 * This helper and the next build the same route; the screen named in the function name does not
 * change where they lead.
 */
fun presentPreOrderCampaignLinesScreenFromTodayFragment(fragment: Fragment, headerNo: String) =
    fragment.navigate(Routes.preOrderCampaignLines(headerNo))

fun presentPreOrderCampaignLinesScreenFromPreOrderCampaignsFragment(fragment: Fragment, headerNo: String) =
    fragment.navigate(Routes.preOrderCampaignLines(headerNo))

fun presentItemDetailScreenFromPreOrderCampaignLinesFragment(fragment: Fragment, itemId: String, unitOfMeasureCode: String?) =
    fragment.navigate(Routes.itemDetail(itemId, unitOfMeasureCode))

fun Fragment.presentItemDetailScreenFromSearchFragment(itemId: String) = navigate(Routes.itemDetail(itemId))

fun Fragment.presentCategoriesScreenFromCategoriesFragment(categoryId: String) = navigate(Routes.categories(categoryId))
