package com.aldatix.models;

import banner.BannerVisual;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A banner of the Today screen. Tapping it opens what dataType and value name: an item (value is
 * the item id), a category (the category id) or a pre-order campaign (the header no).
 */
public class TodayHeader extends RealmObject implements BannerVisual {

    /**
     * What a banner opens (dataType).
     */
    public enum DATA_TYPE {
        /** Nothing. */
        NONE(0),
        ITEM(1),
        CATEGORY(2),
        PRE_ORDER_CAMPAIGN(3);

        public final int dataType;

        DATA_TYPE(int dataType) {
            this.dataType = dataType;
        }
    }

    @PrimaryKey
    public String id = "";
    public String title = "";
    /** The image address. */
    public String visual = "";
    public int sortOrder;
    /** One of DATA_TYPE's values. */
    public int dataType = DATA_TYPE.NONE.dataType;
    /** The id of what the banner opens. */
    public String value;

    public TodayHeader() {
    }

    @Override
    public String getBannerImageUrl() {
        return visual;
    }
}
