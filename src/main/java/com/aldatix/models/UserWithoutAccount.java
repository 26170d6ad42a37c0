package com.aldatix.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of a multi-user account who has no account of their own (Account/multiUsers).
 */
public class UserWithoutAccount extends RealmObject {
    @PrimaryKey
    public String id = "";
    public String name = "";
    public String email = "";

    public UserWithoutAccount() {
    }

    /**
     * The users of a JSON array text; entries without an id are left out.
     */
    public static List<UserWithoutAccount> parseFromJson(String json) throws JSONException {
        List<UserWithoutAccount> users = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return users;
        }
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            String id = object.optString("id", "");
            if (id.isEmpty()) {
                continue;
            }
            UserWithoutAccount user = new UserWithoutAccount();
            user.id = id;
            user.name = object.optString("name", "");
            user.email = object.optString("email", "");
            users.add(user);
        }
        return users;
    }
}
