package com.aldatix.models;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import java.util.Locale;
import org.json.JSONObject;

/**
 * A customer the app orders for: synced for sales users, and the one of a customer login
 * (kept as JSON by AppUtils).
 */
public class Customer extends RealmObject {
    @PrimaryKey
    public String id = "";
    public String name = "";
    public String address = "";
    public String city = "";
    public String postCode = "";
    public String phoneNo = "";
    public String email = "";
    /** Lower-case search text built by setSearch(); null until built. */
    public String search;

    public Customer() {
    }

    public Customer(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("id", "");
        name = json.optString("name", "");
        address = json.optString("address", "");
        city = json.optString("city", "");
        postCode = json.optString("postCode", "");
        phoneNo = json.optString("phoneNo", "");
        email = json.optString("email", "");
        if (json.has("search") && !json.isNull("search")) {
            search = json.optString("search");
        }
    }

    /**
     * All stored customers by name.
     */
    public static RealmResults<Customer> getCustomers(Realm realm) {
        return realm.where(Customer.class).sort("name", Sort.ASCENDING).findAll();
    }

    /**
     * Fills search with the customer's id, name, address, city, post code, phone and e-mail in
     * lower case, and the same text without diacritics.
     */
    public void setSearch() {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{id, name, address, city, postCode, phoneNo, email}) {
            if (part != null && !part.isEmpty()) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(part);
            }
        }
        String lower = text.toString().toLowerCase(Locale.ROOT);
        String plain = Item.removeDiacritics(lower);
        search = plain.equals(lower) ? lower : lower + " " + plain;
    }
}
