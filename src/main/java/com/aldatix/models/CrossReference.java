package com.aldatix.models;

import io.realm.RealmObject;

/**
 * A barcode of an item in one of its units of measure.
 */
public class CrossReference extends RealmObject {
    public Item item;
    public String itemId = "";
    public String unitOfMeasureCode = "";
    public String barcode = "";

    public CrossReference() {
    }

    public CrossReference(Item item, String unitOfMeasureCode) {
        this.item = item;
        this.itemId = item == null ? "" : item.id;
        this.unitOfMeasureCode = unitOfMeasureCode;
    }
}
