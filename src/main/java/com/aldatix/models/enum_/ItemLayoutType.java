package com.aldatix.models.enum_;

/**
 * Row kinds of the items list; value is the RecyclerView view type.
 */
public enum ItemLayoutType {
    /** A category (or sub-category) title above its items. */
    GroupTitle(0),
    /** An item row with price, stock and basket buttons. */
    Normal(1),
    /** A title row in search results. */
    GroupTitleSearch(2),
    /** An item row that lists each unit of measure with its own basket buttons. */
    UOM(3);

    public final int value;

    ItemLayoutType(int value) {
        this.value = value;
    }
}
