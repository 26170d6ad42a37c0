package com.aldatix.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.json.JSONObject;

/**
 * A row of an item's warehouse stock, as the server reports it: a warehouse (listType 1, with
 * its net quantity) or one lot in it (listType 0). Not stored.
 */
public class WarehouseLot {
    /** 1 for a warehouse row, 0 for a lot row. */
    public int listType;
    public String warehouseName = "";
    /** The lot name; empty for stock without lot. */
    public String name;
    /** The unit code the quantities are in. */
    public String unitOfMeasure = "";
    public Double quantity;
    public Double reservedQuantity;
    /** quantity less reservedQuantity. */
    public Double netQuantity;
    public Date expireDate;

    public WarehouseLot() {
    }

    /**
     * From the server's JSON (same keys as the fields; expireDate ISO "yyyy-MM-dd", null or absent
     * for none).
     */
    public WarehouseLot(JSONObject json) {
        listType = json.optInt("listType", 0);
        warehouseName = json.optString("warehouseName", "");
        name = json.isNull("name") ? null : json.optString("name", null);
        unitOfMeasure = json.optString("unitOfMeasure", "");
        quantity = optDouble(json, "quantity");
        reservedQuantity = optDouble(json, "reservedQuantity");
        netQuantity = optDouble(json, "netQuantity");
        if (netQuantity == null && quantity != null) {
            netQuantity = quantity - (reservedQuantity == null ? 0.0 : reservedQuantity);
        }
        String date = json.isNull("expireDate") ? null : json.optString("expireDate", null);
        if (date != null && date.trim().length() >= 10) {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            iso.setLenient(false);
            try {
                expireDate = iso.parse(date.trim().substring(0, 10));
            } catch (ParseException e) {
                expireDate = null;
            }
        }
    }

    private static Double optDouble(JSONObject json, String key) {
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        double value = json.optDouble(key);
        return Double.isNaN(value) ? null : value;
    }
}
