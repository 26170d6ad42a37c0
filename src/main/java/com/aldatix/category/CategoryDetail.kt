/*
 * Pairs an optional category with the layout type that selects its row's view type.
 */
package com.aldatix.category

import com.aldatix.models.Category

data class CategoryDetail(val category: Category?, val layoutType: CategoryLayoutType)
