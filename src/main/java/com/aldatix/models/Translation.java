package com.aldatix.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The text of a translation key in one language (language empty: every language).
 */
public class Translation extends RealmObject {
    @PrimaryKey
    public String id = "";
    public String key = "";
    public String value = "";
    public String language = "";

    public Translation() {
    }
}
