package com.aldatix.category

/**
 * Each row type carries a fixed int code.
 */
internal enum class CategoryLayoutType(private val value: Int) {

    BestSeller(0),
    HeaderButton(1),
    CategoryCard(2),
    CategoryList(3);

    fun getValue(): Int = this.value

    companion object {
        /**
         * Unknown codes fall back to CategoryList.
         */
        fun get(value: Int) = values().firstOrNull { it.getValue() == value } ?: CategoryList
    }
}
