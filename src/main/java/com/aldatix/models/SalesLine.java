package com.aldatix.models;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A basket line: a quantity of an item in one unit of measure, optionally under a pre-order
 * campaign line (preOrderCampaignNo not empty).
 */
public class SalesLine extends RealmObject {
    @PrimaryKey
    public String id = "";
    public int lineNo;
    public Item item;
    public UnitOfMeasure unitOfMeasure;
    public double quantity;
    /** A price entered for the line (per unit of measure); -1.0 when none. */
    public double unitPrice = -1.0;
    /** The price of one of the unit the line is charged with; -99.0 when the item has no price. */
    public double actualPrice = Prices.NO_PRICE;
    public String note = "";
    /** The reason given for selling under cost; empty when none. */
    public String underCostReason = "";
    /** The no of the pre-order campaign header; empty for an ordinary line. */
    public String preOrderCampaignNo = "";
    /** The lineNo of the pre-order campaign line. */
    public int preOrderCampaignLineNo;

    public SalesLine() {
    }

    public UnitOfMeasure getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public String getNote() {
        return note;
    }

    public String getPreOrderCampaignNo() {
        return preOrderCampaignNo;
    }

    public int getPreOrderCampaignLineNo() {
        return preOrderCampaignLineNo;
    }

    /**
     * The pre-order campaign line the line was added under, or null.
     */
    public PreOrderCampaignLine getPreOrderCampaignLine(Realm realm) {
        if (preOrderCampaignNo == null || preOrderCampaignNo.isEmpty()) {
            return null;
        }
        return realm.where(PreOrderCampaignLine.class)
                .equalTo("headerNo", preOrderCampaignNo)
                .equalTo("lineNo", preOrderCampaignLineNo)
                .findFirst();
    }
}
