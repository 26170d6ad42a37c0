/*
 * Row kinds for the category list, and get falls back to CategoryList for unknown values.
 */
package com.aldatix.category

enum class CategoryLayoutType(val value: Int) {

    BestSeller(0),
    HeaderButton(1),
    CategoryCard(2),
    CategoryList(3);

    companion object {
        fun get(value: Int) = values().firstOrNull { it.value == value } ?: CategoryList
    }
}
