package com.briredor.signup.facebook;

import org.json.JSONObject;

/**
 * What a shared link resolves to: the kind of object and its JSON as the server sent it.
 */
public class FacebookObject {

    private FacebookObjectType type;
    private JSONObject content;

    public FacebookObjectType getType() {
        return type;
    }

    public void setType(FacebookObjectType type) {
        this.type = type;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }
}
