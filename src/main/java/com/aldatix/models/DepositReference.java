package com.aldatix.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A deposit item (bottle, crate ...) that comes with an item in one of its units of measure.
 * Built by the sync from the server's depositreferences (ids) and the stored items and units.
 */
public class DepositReference extends RealmObject {
    @PrimaryKey
    public String id = "";
    /** The item the deposit comes with. */
    public Item item;
    /** The deposit item. */
    public Item deopositItem;
    /** The unit of the item the deposit applies to. */
    public UnitOfMeasure UnitOfMeasure;
    public String itemId = "";
    public String depositItemId = "";
    public String unitOfMeasureId = "";
    public String unitOfMeasureCode = "";
    /** How many deposit items come with one of the unit. */
    public double quantity;
    /** The quantity of the deposit item's own unit. */
    public double depositQuantity;

    public DepositReference() {
    }
}
