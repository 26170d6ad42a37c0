package com.aldatix.models;

import android.content.Context;
import androidx.core.content.ContextCompat;
import com.aldatix.EdafApplication;
import com.aldatix.customer.AltayBerlin.R;
import com.aldatix.managers.LocalizedStrings;
import com.aldatix.shared.utils.AppUtils;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import java.text.Normalizer;
import java.util.Locale;

/**
 * A catalogue item with its units of measure, stock and flags. Synced page by page from the
 * server's items; the units' codes are resolved to objects at the end of a sync.
 */
public class Item extends RealmObject {
    /** inventoryStatus: nothing in stock. */
    private static final int INVENTORY_OUT_OF_STOCK = 0;
    /** inventoryStatus: little in stock. */
    private static final int INVENTORY_LOW_STOCK = 1;
    /** inventoryStatus: in stock (2 and above). */
    private static final int INVENTORY_IN_STOCK = 2;

    @PrimaryKey
    public String id = "";
    /** The item number. */
    public String no = "";
    public String name = "";
    /** The maker's brand; empty when not told. */
    public String brand = "";
    /** The image address. */
    public String visual;
    /** Where the item ships from; empty when not told. */
    public String shipsFrom;
    /** The (main) category the item is in. */
    public String categoryId = "";
    /** The sub-category the item is in. */
    public String subCategoryId = "";
    /** The item category code, the first sort key of new items. */
    public String itemCategoryCode = "";
    /** The code of the base unit of measure. */
    public String baseUnitOfMeasure = "";
    /** The code of the sales unit of measure; getSalesUnitOfMeasure() gives the unit itself. */
    private String salesUnitOfMeasure = "";
    /** Every unit the item is sold in. */
    public RealmList<UnitOfMeasure> itemUnitOfMeasures = new RealmList<>();
    /** The sales unit, resolved from its code among itemUnitOfMeasures at the end of a sync. */
    public UnitOfMeasure objSalesunitOfMeasure;
    /** The base unit, resolved from its code among itemUnitOfMeasures at the end of a sync. */
    public UnitOfMeasure objBaseUnitOfMeasure;
    /** The item has a campaign (see Campaign). */
    public boolean isCampaign;
    public boolean isNew;
    /** Deleted on the server; removed locally at the end of a sync. */
    public boolean isDeleted;
    /** The user liked the item (userLikedItems sync). */
    public boolean isLiked;
    /** What one base unit costs the company; a basket price under it needs a reason. 0 when unknown. */
    public double unitCost;
    /** Labels shown beside the item, e.g. "Bio". */
    public RealmList<String> attributes = new RealmList<>();
    /** Deposit items come with the item (see DepositReference). */
    public boolean hasDeposit;
    /** The current customer bought the item before (a LastPrice exists). */
    public boolean soldToCustomer;
    /** 0 out of stock, 1 low stock, 2 in stock. */
    public int inventoryStatus;
    /** The stock in base units. */
    public double inventoryQuantity;
    /** Name, id, number and barcodes in lower case (setSearch). */
    public String search;
    /** search without diacritics (setSearch). */
    public String searchDescriptionDiacritic;

    public Item() {
    }

    // region Queries

    /**
     * The item with this id; deleted items only when includeDeleted.
     */
    public static RealmQuery<Item> getItemQuery(Realm realm, String id, boolean includeDeleted) {
        return getItemsQuery(realm, includeDeleted).equalTo("id", id);
    }

    /**
     * All items; deleted items only when includeDeleted.
     */
    public static RealmQuery<Item> getItemsQuery(Realm realm, boolean includeDeleted) {
        RealmQuery<Item> query = realm.where(Item.class);
        if (!includeDeleted) {
            query = query.equalTo("isDeleted", false);
        }
        return query;
    }

    /**
     * The item's campaign for this unit that applies to the current customer (a campaign without
     * customer applies to all), or null.
     */
    public Campaign getCampaignByUnitOfMeasure(Realm realm, UnitOfMeasure unitOfMeasure) {
        if (realm == null || unitOfMeasure == null) {
            return null;
        }
        RealmResults<Campaign> campaigns = realm.where(Campaign.class)
                .equalTo("itemId", id)
                .equalTo("unitOfMeasureCode", unitOfMeasure.code)
                .findAll();
        if (campaigns.isEmpty()) {
            return null;
        }
        String customerId = AppUtils.getCustomer().id;
        for (Campaign campaign : campaigns) {
            if (campaign.customerId == null || campaign.customerId.isEmpty() || campaign.customerId.equals(customerId)) {
                return campaign;
            }
        }
        return null;
    }

    // endregion

    // region Units of measure

    /**
     * The unit among itemUnitOfMeasures whose code is the sales unit's code, or null.
     */
    public UnitOfMeasure getSalesUnitOfMeasureForUpdate() {
        return findUnitOfMeasure(salesUnitOfMeasure);
    }

    /**
     * The unit among itemUnitOfMeasures whose code is the base unit's code, or null.
     */
    public UnitOfMeasure getBaseUnitOfMeasureForUpdate() {
        return findUnitOfMeasure(baseUnitOfMeasure);
    }

    /**
     * The sales unit (resolved from its code when the sync has not done it yet).
     */
    public UnitOfMeasure getSalesUnitOfMeasure() {
        return objSalesunitOfMeasure != null ? objSalesunitOfMeasure : getSalesUnitOfMeasureForUpdate();
    }

    public UnitOfMeasure getObjSalesunitOfMeasure() {
        return getSalesUnitOfMeasure();
    }

    public UnitOfMeasure getObjBaseUnitOfMeasure() {
        return objBaseUnitOfMeasure != null ? objBaseUnitOfMeasure : getBaseUnitOfMeasureForUpdate();
    }

    public RealmList<UnitOfMeasure> getItemUnitOfMeasures() {
        return itemUnitOfMeasures;
    }

    private UnitOfMeasure findUnitOfMeasure(String code) {
        if (code == null || code.isEmpty() || itemUnitOfMeasures == null) {
            return null;
        }
        for (UnitOfMeasure unitOfMeasure : itemUnitOfMeasures) {
            if (unitOfMeasure != null && code.equals(unitOfMeasure.code)) {
                return unitOfMeasure;
            }
        }
        return null;
    }

    private boolean isBaseUnit(UnitOfMeasure unitOfMeasure) {
        UnitOfMeasure base = getObjBaseUnitOfMeasure();
        return base == null
                || (unitOfMeasure.code != null && unitOfMeasure.code.equals(base.code))
                || unitOfMeasure.quantityPer == 1.0;
    }

    private String baseUnitName() {
        UnitOfMeasure base = getObjBaseUnitOfMeasure();
        if (base != null && base.name != null && !base.name.isEmpty()) {
            return base.name;
        }
        return baseUnitOfMeasure == null ? "" : baseUnitOfMeasure;
    }

    /**
     * The sales unit's measure text, e.g. "Box (6 Piece)".
     */
    public String getMesaurementDescription() {
        return getMeasureTextForUnit(getSalesUnitOfMeasure());
    }

    /**
     * The unit's name, followed by its size in base units unless it is the base unit: "Box (6
     * Piece)", "Piece". Empty for no unit.
     */
    public String getMeasureTextForUnit(UnitOfMeasure unitOfMeasure) {
        if (unitOfMeasure == null) {
            return "";
        }
        String name = unitOfMeasure.name == null ? "" : unitOfMeasure.name;
        String size = getMeasureTextForWithoutBaseUnit(unitOfMeasure);
        return size.isEmpty() ? name : name + " (" + size + ")";
    }

    /**
     * The unit's size in base units, e.g. "6 Piece"; empty for the base unit itself (and for no
     * unit).
     */
    public String getMeasureTextForWithoutBaseUnit(UnitOfMeasure unitOfMeasure) {
        if (unitOfMeasure == null || isBaseUnit(unitOfMeasure)) {
            return "";
        }
        return AppUtils.formatQuantity(unitOfMeasure.quantityPer) + " " + baseUnitName();
    }

    // endregion

    // region Prices

    /**
     * The price of one of this unit when quantity of it is ordered: the unit's price, or the price
     * of its highest minimum quantity reached, or the customer's campaign price when lower.
     * -99.0 when the unit has no price.
     */
    public double getActualPrice(UnitOfMeasure unitOfMeasure, double quantity) {
        if (unitOfMeasure == null) {
            return Prices.NO_PRICE;
        }
        double result = unitOfMeasure.price;
        if (unitOfMeasure.minimumQuantityPrices != null) {
            double reached = -1.0;
            for (Prices price : unitOfMeasure.minimumQuantityPrices) {
                if (price != null && price.price != Prices.NO_PRICE
                        && price.minimumQuantity <= Math.abs(quantity) && price.minimumQuantity > reached) {
                    reached = price.minimumQuantity;
                    result = price.price;
                }
            }
        }
        if (isCampaign) {
            Campaign campaign = getCampaignByUnitOfMeasure(EdafApplication.getRealm(), unitOfMeasure);
            if (campaign != null && campaign.price != Prices.NO_PRICE && campaign.price >= 0.0
                    && (result == Prices.NO_PRICE || campaign.price < result)) {
                result = campaign.price;
            }
        }
        return result;
    }

    /**
     * The formatted price of one of this unit, or "-" when it has none.
     */
    public String getPriceFor(UnitOfMeasure unitOfMeasure) {
        return getPriceFor(unitOfMeasure, false);
    }

    /**
     * The formatted price of one of this unit, or of one base unit in it when perBaseUnit; "-"
     * when it has none.
     */
    public String getPriceFor(UnitOfMeasure unitOfMeasure, boolean perBaseUnit) {
        double price = getActualPrice(unitOfMeasure, 1.0);
        if (price == Prices.NO_PRICE) {
            return "-";
        }
        if (perBaseUnit && unitOfMeasure.quantityPer > 0.0) {
            price = price / unitOfMeasure.quantityPer;
        }
        return AppUtils.formatPrice(price);
    }

    /**
     * The formatted price of one base unit when bought in the sales unit, or "-".
     */
    public String getPriceForUnits() {
        return getPriceFor(getSalesUnitOfMeasure(), true);
    }

    // endregion

    // region Stock

    /**
     * The translated stock status: "InStock", "LowStock" or "OutOfStock".
     */
    public String getStockText() {
        if (inventoryStatus >= INVENTORY_IN_STOCK) {
            return LocalizedStrings.getString("InStock");
        } else if (inventoryStatus == INVENTORY_LOW_STOCK) {
            return LocalizedStrings.getString("LowStock");
        }
        return LocalizedStrings.getString("OutOfStock");
    }

    /**
     * The stock quantity with its unit: "72 Piece", or "12 Box (72 Piece)" when the sales unit is
     * larger than the base unit.
     */
    public String getLongQuantityText() {
        String base = AppUtils.formatQuantity(inventoryQuantity) + " " + baseUnitName();
        UnitOfMeasure sales = getSalesUnitOfMeasure();
        if (sales == null || isBaseUnit(sales) || sales.quantityPer <= 0.0) {
            return base;
        }
        return AppUtils.formatQuantity(inventoryQuantity / sales.quantityPer) + " " + sales.name + " (" + base + ")";
    }

    public int getStockForegroundColor(Context context) {
        int color;
        if (inventoryStatus >= INVENTORY_IN_STOCK) {
            color = R.color.stockInForeground;
        } else if (inventoryStatus == INVENTORY_LOW_STOCK) {
            color = R.color.stockLowForeground;
        } else {
            color = R.color.stockOutForeground;
        }
        return ContextCompat.getColor(context, color);
    }

    public int getStockBackgroundColor(Context context) {
        int color;
        if (inventoryStatus >= INVENTORY_IN_STOCK) {
            color = R.color.stockInBackground;
        } else if (inventoryStatus == INVENTORY_LOW_STOCK) {
            color = R.color.stockLowBackground;
        } else {
            color = R.color.stockOutBackground;
        }
        return ContextCompat.getColor(context, color);
    }

    // endregion

    // region Search and image

    public String getVisual() {
        return visual;
    }

    /**
     * Fills search with the name, id, number and the item's barcodes (CrossReference rows) in
     * lower case, and searchDescriptionDiacritic with the same text without diacritics.
     */
    public void setSearch() {
        StringBuilder text = new StringBuilder();
        append(text, name);
        append(text, id);
        if (no != null && !no.equals(id)) {
            append(text, no);
        }
        if (id != null && !id.isEmpty()) {
            RealmResults<CrossReference> references = EdafApplication.getRealm()
                    .where(CrossReference.class).equalTo("itemId", id).findAll();
            for (CrossReference reference : references) {
                append(text, reference.barcode);
            }
        }
        search = text.toString().toLowerCase(Locale.ROOT);
        searchDescriptionDiacritic = removeDiacritics(search);
    }

    private static void append(StringBuilder text, String part) {
        if (part == null || part.isEmpty()) {
            return;
        }
        if (text.length() > 0) {
            text.append(' ');
        }
        text.append(part);
    }

    /**
     * The text without accents and similar marks ("Café Größe ılık" to "Cafe Grosse ilik").
     */
    public static String removeDiacritics(String text) {
        if (text == null) {
            return null;
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        StringBuilder result = new StringBuilder(decomposed.length());
        for (int i = 0; i < decomposed.length(); i++) {
            char c = decomposed.charAt(i);
            switch (c) {
                case 'ı': result.append('i'); break;
                case 'ß': result.append("ss"); break;
                case 'ø': result.append('o'); break;
                case 'Ø': result.append('O'); break;
                case 'æ': result.append("ae"); break;
                case 'Æ': result.append("AE"); break;
                case 'œ': result.append("oe"); break;
                case 'Œ': result.append("OE"); break;
                case 'đ': result.append('d'); break;
                case 'Đ': result.append('D'); break;
                case 'ł': result.append('l'); break;
                case 'Ł': result.append('L'); break;
                default: result.append(c);
            }
        }
        return result.toString();
    }

    // endregion
}
