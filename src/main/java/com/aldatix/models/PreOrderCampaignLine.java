package com.aldatix.models;

import io.realm.RealmObject;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One item offer of a pre-order campaign: a price for one unit of measure, to be ordered within
 * the order period and delivered within the delivery period. Dates are ISO "yyyy-MM-dd" (a time
 * part after them is ignored).
 */
public class PreOrderCampaignLine extends RealmObject {
    /** The no of the campaign header. */
    public String headerNo = "";
    public int lineNo;
    public String itemId = "";
    public String unitOfMeasureCode = "";
    /** The campaign price of one of the unit. */
    public double price;
    /** The usual sales price of one of the unit. */
    public double salesPrice;
    public boolean isSalesPriceVisible;
    public boolean isDiscountPercentageVisible;
    public String orderDateStart;
    public String orderDateEnd;
    public String deliveryDateStart;
    public String deliveryDateEnd;

    public PreOrderCampaignLine() {
    }

    /**
     * The item's unit of measure with this line's unit code, or null.
     */
    public UnitOfMeasure getUnitOfMeasure(Item item) {
        if (item == null || item.itemUnitOfMeasures == null || unitOfMeasureCode == null) {
            return null;
        }
        for (UnitOfMeasure unitOfMeasure : item.itemUnitOfMeasures) {
            if (unitOfMeasure != null && unitOfMeasureCode.equals(unitOfMeasure.code)) {
                return unitOfMeasure;
            }
        }
        return null;
    }

    /**
     * The discount of the campaign price on the sales price in whole percent (salesPrice 10.0,
     * price 7.5: 25); 0 without a sales price above the campaign price.
     */
    public int getCalculatedDiscountPercentage() {
        if (salesPrice <= 0.0 || price >= salesPrice) {
            return 0;
        }
        return (int) Math.round((salesPrice - price) * 100.0 / salesPrice);
    }

    /**
     * Day and month of an ISO date, e.g. "05.03" for "2024-03-05"; empty for no or an unreadable
     * date.
     */
    public static String getDayAndMonth(String date) {
        if (date == null || date.trim().length() < 10) {
            return "";
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        iso.setLenient(false);
        try {
            return new SimpleDateFormat("dd.MM", Locale.ROOT).format(iso.parse(date.trim().substring(0, 10)));
        } catch (ParseException e) {
            return "";
        }
    }
}
