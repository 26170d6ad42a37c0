package com.aldatix.models;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A discount on one unit of measure of an item, for one customer or (customerId empty) for all.
 */
public class Campaign extends RealmObject {
    @PrimaryKey
    public String id = "";
    public String itemId = "";
    public String unitOfMeasureCode = "";
    /** The customer the campaign is for; empty for every customer. */
    public String customerId = "";
    /** The campaign price of one of the unit; -99.0 when not set. */
    public double price = Prices.NO_PRICE;
    /** The usual sales price of one of the unit, shown struck through. */
    public double salesPrice;
    public double discountPercentage;
    public boolean isSalesPriceVisible;
    public boolean isDiscountPercentageVisible;

    public Campaign() {
    }

    /**
     * The campaign's item unless it is missing or deleted.
     */
    public Item getItem(Realm realm) {
        return Item.getItemQuery(realm, itemId, false).findFirst();
    }
}
