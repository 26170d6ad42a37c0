package com.aldatix.models;

import com.aldatix.models.enum_.ItemLayoutType;

/**
 * One row of the items list: a group title for a category, or an item (Normal or UOM row).
 */
public class ListItem {
    public ItemLayoutType type = ItemLayoutType.Normal;
    public Item item;
    /** The category a GroupTitle row stands for. */
    public Category category;
    /** The title shown for a sub-category group. */
    public String subCategoryName;
    /** True when the title row is the main category itself rather than one of its sub-categories. */
    private boolean main;

    public ListItem() {
    }

    /** An item row (Normal or UOM). */
    public ListItem(ItemLayoutType type, Item item) {
        this.type = type;
        this.item = item;
    }

    /** A title row (GroupTitle or GroupTitleSearch). */
    public ListItem(ItemLayoutType type, Category category, String subCategoryName, boolean main) {
        this.type = type;
        this.category = category;
        this.subCategoryName = subCategoryName;
        this.main = main;
    }

    public boolean isMain() {
        return main;
    }
}
