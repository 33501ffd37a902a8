// Stand-in for com.facebook.GraphRequest (Facebook Android SDK 4.x): only the members the app calls.
// A "me" request answers, on the main thread, with the fields asked for of the one local account
// (localsignin.LocalAccount) instead of calling graph.facebook.com.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import localsignin.LocalAccount;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response;
                JSONObject me = null;
                if (accessToken == null) {
                    response = new GraphResponse(null, new FacebookRequestError("An active access token must be used to query information about the current user."));
                } else {
                    me = me(parameters.getString("fields", "id,name"));
                    response = new GraphResponse(me, null);
                }
                if (callback != null) {
                    callback.onCompleted(me, response);
                }
            }
        });
    }

    private static JSONObject me(String fields) {
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id": me.put("id", LocalAccount.id()); break;
                    case "name": me.put("name", LocalAccount.name()); break;
                    case "first_name": me.put("first_name", LocalAccount.firstName()); break;
                    case "last_name": me.put("last_name", LocalAccount.lastName()); break;
                    case "email": me.put("email", LocalAccount.email()); break;
                    default: break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
