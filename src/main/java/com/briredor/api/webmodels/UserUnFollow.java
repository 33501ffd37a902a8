/*
 * Passes the name user_unfollow to the UpdateEvent superclass and supplies a payload of one key,
 * id; with org.json, a null id leaves the object empty.
 */
package com.briredor.api.webmodels;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUnFollow extends UpdateEvent {

    private String id;

    public UserUnFollow(String id) {
        super("user_unfollow");
        this.id = id;
    }

    @Override
    protected JSONObject payloadToJSONObject() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("id", id);
        return json;
    }
}
