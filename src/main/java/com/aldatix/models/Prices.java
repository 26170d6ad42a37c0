package com.aldatix.models;

import io.realm.RealmObject;
import java.util.Locale;

/**
 * One price of a unit of measure: a price list entry (UnitOfMeasure.prices) or a price that
 * applies from a minimum quantity on (UnitOfMeasure.minimumQuantityPrices). Stored with the item's
 * units; the wipeSalesPrices sync step removes them all.
 */
public class Prices extends RealmObject {
    /** -99.0 marks a price that is not set. */
    public static final double NO_PRICE = -99.0;

    /** The price group (or customer) the price belongs to. */
    public String code = "";
    /** The kind of price; 2 and 3 are price group prices, 3 being the one for all groups ("All"). */
    public int type;
    /** The price of one unit of the unit of measure; -99.0 when not set. */
    public double price = NO_PRICE;
    /** The quantity from which the price applies; 0 for none. */
    public double minimumQuantity;

    public Prices() {
    }

    /**
     * The price as plain number text with two decimals and a dot ("12.50"), or "-" when it is not
     * set.
     */
    public String getPrice() {
        if (price == NO_PRICE) {
            return "-";
        }
        return String.format(Locale.ROOT, "%.2f", price);
    }
}
