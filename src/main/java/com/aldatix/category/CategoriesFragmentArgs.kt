package com.aldatix.category

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The Categories page's argument: the category whose sub categories to list, or none for the main
 * categories.
 */
data class CategoriesFragmentArgs(val categoryId: String? = null) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = CategoriesFragmentArgs(bundle.getString("categoryId")?.takeIf { it.isNotEmpty() })
    }
}
