package com.aldatix.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A price at which a customer last bought an item.
 */
public class LastPrice extends RealmObject {
    @PrimaryKey
    public String id = "";
    public String customerId = "";
    public String itemId = "";
    public String unitOfMeasureCode = "";
    public double price;
    public double quantity;
    /** The date of the sale, ISO "yyyy-MM-dd". */
    public String date = "";

    public LastPrice() {
    }
}
