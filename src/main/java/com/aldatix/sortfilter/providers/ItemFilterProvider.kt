package com.aldatix.sortfilter.providers

import com.aldatix.EdafApplication
import com.aldatix.models.Item
import com.aldatix.sortfilter.fragments.SortFilterMainFragment.SortAndFilterParams

/**
 * Which items pass the chosen brands and categories.
 */
class ItemFilterProvider private constructor(private val filters: SortAndFilterParams.Filters) {

    fun hasBrand(item: Item) = filters.brands.isEmpty() || item.brand in filters.brands

    fun matches(item: Item) = hasBrand(item) && (filters.categoryIds.isEmpty() ||
        item.categoryId in filters.categoryIds || item.subCategoryId in filters.categoryIds)

    /**
     * The params' items that pass the brand filter alone, whatever category is chosen.
     */
    fun calculateFiltersWithOnlyBrands(params: SortAndFilterParams): List<Item> =
        params.items(EdafApplication.getRealm()).filter(::hasBrand)

    companion object {
        fun create(filters: SortAndFilterParams.Filters) = ItemFilterProvider(filters)
    }
}
