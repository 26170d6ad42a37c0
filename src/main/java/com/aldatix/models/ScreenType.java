package com.aldatix.models;

/**
 * What an items screen lists: one category's items, or one of the special lists.
 */
public enum ScreenType {
    /** The items of one category (and its sub-categories). */
    Category,
    /** The best sellers of a category, computed by the server. */
    BestSellers,
    /** Items with a campaign for the customer. */
    DiscountedItems,
    /** Items flagged as new. */
    NewItems,
    /** The customer's popular items, computed by the server. */
    PopularItems,
    /** Items the server recommends for the customer. */
    RecommendedItems
}
