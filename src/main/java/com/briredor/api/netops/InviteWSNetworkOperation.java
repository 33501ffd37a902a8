/*
 * Sends invitations by POSTing a JSON object, built from named content bodies, to
 * /users/me/invites. getCustomObject turns the parameter list into the request body. The reply
 * body is never parsed, because getResponseObject returns null for any input. The headers hold
 * only the profile's Authorization value and are built once into the inherited map.
 */
package com.briredor.api.netops;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.https.util.ContentBody;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteWSNetworkOperation extends NetworkOperation<String> {

    /**
     * The list is kept as given, without a copy, and is read only by getCustomObject when the body
     * is built.
     */
    private List<AbstractMap.SimpleEntry<String, ContentBody>> parameters;

    public InviteWSNetworkOperation(List<AbstractMap.SimpleEntry<String,ContentBody>> parameters) {
        this.parameters = parameters;
    }

    @Override
    public String getOperationService() {
        return "/users/me/invites";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        if (headersMap == null) {
            ProfileProxy proxy = ((ProfileProxy) Model.instance().getProxy("profile.proxy"));
            headersMap = new HashMap<String, String>();
            headersMap.put("Authorization", proxy.getAuthHeader());
        }

        return headersMap;
    }

    @Override public String getMethod() {
        return "POST";
    }

    @Override public String getCustomObject() throws BrireDorWebException {
        // Each entry becomes one JSON field named by its key, holding the body's text. A repeated
        // key replaces the earlier value, because JSONObject.put overwrites.
        JSONObject json = new JSONObject();
        // len is read once, so the list must not change size while the body is being built.
        for(int i = 0, len = parameters.size(); i < len; i++) {
            AbstractMap.SimpleEntry<String, ContentBody> current = parameters.get(i);
            try {
                json.put(current.getKey(), current.getValue().getData());
            } catch (JSONException e) {
                // A field whose put fails is left out, and the loop goes on to build the rest of
                // the body.
                Crashlytics.logException(e);
            }
        }

        // An empty parameter list produces the body {}.
        return json.toString();
    }

    @Override
    public String getResponseObject(String json) throws BrireDorWebException {
        // The reply is not read, so callers get null even on success.
        return null;
    }

    @Override
    public boolean ensureResponseOk(HttpResponse r) {
        // Success means a status from 200 through 299.
        int code = r.getStatusLine().getStatusCode();
        return code >= HttpStatus.SC_OK && code < HttpStatus.SC_MULTIPLE_CHOICES;
    }
}
