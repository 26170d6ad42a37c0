package com.aldatix.models;

import org.json.JSONObject;

/**
 * The signed-in user, as the login returns it (kept as JSON by AppUtils).
 */
public class User {
    public String id = "";
    public String name = "";
    public String userName = "";
    /** The customer a customer login belongs to. */
    public String customerId = "";
    /** A customer logs in (rather than a sales representative working for many customers). */
    public boolean isCustomerUser;
    /** The account has further users without an account of their own (synced as usersWithoutAccount). */
    public boolean isMultiUserAccount;

    public User() {
    }

    public User(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("id", "");
        name = json.optString("name", "");
        userName = json.optString("userName", "");
        customerId = json.optString("customerId", "");
        isCustomerUser = json.optBoolean("isCustomerUser", false);
        isMultiUserAccount = json.optBoolean("isMultiUserAccount", false);
    }
}
