package com.aldatix.managers

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.aldatix.models.ScreenType

/**
 * Routes of the main screen's navigation graph (built in MainActivity) and the moves between them.
 */
object Routes {
    const val ITEMS = "items?categoryId={categoryId}&screenType={screenType}&title={title}"

    fun items(categoryId: String?, screenType: ScreenType, title: String) =
        "items?categoryId=${Uri.encode(categoryId ?: "")}&screenType=${screenType.name}&title=${Uri.encode(title)}"
}

private fun Fragment.navigate(route: String) = findNavController().navigate(route)

fun Fragment.presentItemsScreenFromCategoriesFragment(categoryId: String, screenTypeEnum: ScreenType, title: String = "") =
    navigate(Routes.items(categoryId, screenTypeEnum, title))

fun presentItemsScreenFromTodayFragment(fragment: Fragment, screenType: ScreenType) =
    fragment.navigate(Routes.items(null, screenType, ""))

fun presentItemsScreenFromTodayFragment(fragment: Fragment, categoryId: String) =
    fragment.navigate(Routes.items(categoryId, ScreenType.Category, ""))
