package com.aldatix.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A basket (order) of a customer with its lines. One without lines is removed after a sync.
 */
public class SalesHeader extends RealmObject {
    @PrimaryKey
    public String id = "";
    public String customerId = "";
    public RealmList<SalesLine> lines = new RealmList<>();

    public SalesHeader() {
    }
}
