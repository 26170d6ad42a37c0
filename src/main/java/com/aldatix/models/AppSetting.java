package com.aldatix.models;

import org.json.JSONObject;

/**
 * The company's settings for the app, as the login returns them (kept as JSON by AppUtils).
 */
public class AppSetting {

    /**
     * How item rows show stock (inventoryStatusType).
     */
    public enum InventoryStatusType {
        /** No stock shown. */
        InventoryStatusTypeNone(0),
        /** The stock status as coloured text. */
        InventoryStatusTypeText(1),
        /** The stock status as text on a coloured background. */
        InventoryStatusTypeTextWithBackground(2),
        /** The stock quantity itself. */
        InventoryStatusTypeAmounts(3);

        public final int value;

        InventoryStatusType(int value) {
            this.value = value;
        }
    }

    /** Every basket change adds its own sales line instead of changing the quantity of one line. */
    public boolean splitSalesLinesEnabled;
    /** Quantities below zero (returns) may be entered. */
    public boolean negativeQuantitiesAllowed;
    /** One of InventoryStatusType's values. */
    public int inventoryStatusType = InventoryStatusType.InventoryStatusTypeNone.value;
    /** Best sellers, popular and recommended items are fetched from the server. */
    public boolean recommendationEngineEnabled;
    /** Item cards open the item detail with its sales unit instead of the card's unit. */
    public boolean openItemDetailCardWithSalesUnitOfMeasure;
    /** 0: last prices are not used (nor synced); otherwise the kind of last price the server keeps. */
    public int itemLastPriceType;
    /** The currency text shown after prices, e.g. "EUR". */
    public String applicationCurrency = "";
    /** The quantity field of a pre-order line on the item detail gets the focus and the keyboard. */
    public boolean autoFocusToQuantityOnProductDetailScreen;

    public AppSetting() {
    }

    public AppSetting(JSONObject json) {
        if (json == null) {
            return;
        }
        splitSalesLinesEnabled = json.optBoolean("splitSalesLinesEnabled", false);
        negativeQuantitiesAllowed = json.optBoolean("negativeQuantitiesAllowed", false);
        inventoryStatusType = json.optInt("inventoryStatusType", InventoryStatusType.InventoryStatusTypeNone.value);
        recommendationEngineEnabled = json.optBoolean("recommendationEngineEnabled", false);
        openItemDetailCardWithSalesUnitOfMeasure = json.optBoolean("openItemDetailCardWithSalesUnitOfMeasure", false);
        itemLastPriceType = json.optInt("itemLastPriceType", 0);
        applicationCurrency = json.optString("applicationCurrency", "");
        autoFocusToQuantityOnProductDetailScreen = json.optBoolean("autoFocusToQuantityOnProductDetailScreen", false);
    }

    public boolean getNegativeQuantitiesAllowed() {
        return negativeQuantitiesAllowed;
    }

    public boolean getAutoFocusToQuantityOnProductDetailScreen() {
        return autoFocusToQuantityOnProductDetailScreen;
    }
}
