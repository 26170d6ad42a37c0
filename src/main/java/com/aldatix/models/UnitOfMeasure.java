package com.aldatix.models;

import com.aldatix.customer.AltayBerlin.R;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import java.util.Locale;

/**
 * A unit an item is sold in (piece, box, pallet ...), with its size in base units and its prices.
 * Synced inside the item (Item.itemUnitOfMeasures).
 */
public class UnitOfMeasure extends RealmObject {
    @PrimaryKey
    public String id = "";
    public String code = "";
    public String name = "";
    /** How many base units one of this unit holds (1 for the base unit). */
    public double quantityPer = 1.0;
    /** The sales price of one of this unit; -99.0 when not set. */
    public double price = Prices.NO_PRICE;
    /** Price list entries of this unit. */
    public RealmList<Prices> prices = new RealmList<>();
    /** Prices that apply from a minimum quantity on. */
    public RealmList<Prices> minimumQuantityPrices = new RealmList<>();

    public UnitOfMeasure() {
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getQuantityPer() {
        return quantityPer;
    }

    /**
     * The icon of the unit's kind: weight, volume and length units, pallets, boxes and packs, or single
     * pieces. Unknown codes count as a piece when they hold one base unit and as a box otherwise.
     */
    public int getUnitOfMeasureDrawable() {
        String key = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        switch (key) {
            case "KG":
            case "G":
            case "GR":
            case "T":
            case "L":
            case "LT":
            case "ML":
            case "M":
            case "M2":
            case "M3":
                return R.drawable.ic_uom_measure;
            case "PAL":
            case "PALET":
            case "PALLET":
            case "PLT":
                return R.drawable.ic_uom_pallet;
            case "BOX":
            case "CASE":
            case "CS":
            case "CT":
            case "CTN":
            case "KARTON":
            case "KRT":
            case "KOLI":
            case "KASTEN":
            case "PACK":
            case "PK":
            case "PAK":
            case "TRAY":
                return R.drawable.ic_uom_box;
            case "PCS":
            case "PC":
            case "PIECE":
            case "EA":
            case "EACH":
            case "STK":
            case "STCK":
            case "ST":
            case "ADET":
            case "AD":
            case "BTL":
            case "CAN":
                return R.drawable.ic_uom_piece;
            default:
                return quantityPer > 1.0 ? R.drawable.ic_uom_box : R.drawable.ic_uom_piece;
        }
    }
}
