package com.aldatix.models;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An item category. The server sends the main categories with their sub-categories nested
 * (subCategories, to any depth); every level is stored as a Category row. An item is in a
 * category when its categoryId or subCategoryId is the category's id.
 */
public class Category extends RealmObject {
    @PrimaryKey
    public String id = "";
    public String name = "";
    /** The image address. */
    public String visualUrl;
    public int sortOrder;
    /** A top-level category. */
    public boolean isMain;
    /** Hidden because it has neither items nor sub-categories (set at the end of a sync). */
    public boolean isHidden;
    public RealmList<Category> subCategories = new RealmList<>();

    public Category() {
    }

    /**
     * Whether an item that is not deleted is directly in this category.
     */
    public boolean hasItem(Realm realm) {
        return getItemsCount(realm) > 0;
    }

    /**
     * The number of items (not deleted) directly in this category.
     */
    public long getItemsCount(Realm realm) {
        return Item.getItemsQuery(realm, false)
                .beginGroup()
                .equalTo("categoryId", id)
                .or()
                .equalTo("subCategoryId", id)
                .endGroup()
                .count();
    }

    /**
     * The number of items (not deleted) in this category and all its sub-categories, as text.
     */
    public String getProductCount(Realm realm) {
        String[] ids = getTreeIds().toArray(new String[0]);
        long count = Item.getItemsQuery(realm, false)
                .beginGroup()
                .in("categoryId", ids)
                .or()
                .in("subCategoryId", ids)
                .endGroup()
                .count();
        return String.valueOf(count);
    }

    /**
     * The number of the given items in this category and all its sub-categories, as text.
     */
    public String getProductCount(List<Item> items) {
        Set<String> ids = getTreeIds();
        int count = 0;
        for (Item item : items) {
            if (ids.contains(item.categoryId) || ids.contains(item.subCategoryId)) {
                count++;
            }
        }
        return String.valueOf(count);
    }

    /**
     * The number of this category's sub-categories that are not hidden.
     */
    public int getSubCategorySize(Realm realm) {
        List<String> ids = new ArrayList<>();
        if (subCategories != null) {
            for (Category subCategory : subCategories) {
                if (subCategory != null && subCategory.id != null) {
                    ids.add(subCategory.id);
                }
            }
        }
        if (ids.isEmpty()) {
            return 0;
        }
        RealmQuery<Category> query = realm.where(Category.class)
                .in("id", ids.toArray(new String[0]))
                .equalTo("isHidden", false);
        return (int) query.count();
    }

    /**
     * The ids of this category and all categories below it.
     */
    private Set<String> getTreeIds() {
        Set<String> ids = new LinkedHashSet<>();
        collectIds(this, ids);
        return ids;
    }

    private static void collectIds(Category category, Set<String> ids) {
        if (category == null || category.id == null || !ids.add(category.id)) {
            return;
        }
        if (category.subCategories != null) {
            for (Category subCategory : category.subCategories) {
                collectIds(subCategory, ids);
            }
        }
    }
}
