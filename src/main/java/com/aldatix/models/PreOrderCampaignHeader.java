package com.aldatix.models;

import com.aldatix.EdafApplication;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A pre-order campaign: items that can be ordered now for a later delivery. The server sends
 * each header with its lines nested (lines); the lines are stored as PreOrderCampaignLine rows.
 */
public class PreOrderCampaignHeader extends RealmObject {
    @PrimaryKey
    public String no = "";
    public String name = "";
    public String description = "";
    /** The image address. */
    public String visual;
    public int sortOrder;
    public RealmList<PreOrderCampaignLine> lines = new RealmList<>();

    public PreOrderCampaignHeader() {
    }

    /**
     * The number of stored lines of this campaign (lines whose order period has passed are removed
     * after a sync).
     */
    public int getPreOrderCampaignLineSize() {
        if (no == null || no.isEmpty()) {
            return 0;
        }
        return (int) EdafApplication.getRealm().where(PreOrderCampaignLine.class)
                .equalTo("headerNo", no)
                .count();
    }
}
