package com.aldatix.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Sync progress: one row per sync step (syncId is the step's key) and one for the user (syncId is
 * the user id). Dates are epoch seconds.
 */
public class SyncStatus extends RealmObject {
    @PrimaryKey
    public String syncId = "";
    /** When the data was last synced completely (the run's start); 0 for never. */
    public long completedDate;
    /** When the current run started; 0 when no run is open. */
    public long startDate;
    /** The last page written of a paged step. */
    public int page;
    /** The language the data was synced in. */
    public String language = "";

    public SyncStatus() {
    }

    public SyncStatus(String syncId, long completedDate, long startDate, int page, String language) {
        this.syncId = syncId;
        this.completedDate = completedDate;
        this.startDate = startDate;
        this.page = page;
        this.language = language;
    }
}
