/*
 * Asks the server which users match a Facebook token. The token is sent URL-encoded in a GET query
 * to /user-check, and the JSON reply is mapped to a FacebookFriendsCollection with gson. The
 * headers carry only the profile's Authorization value, with no gzip header.
 */
package com.briredor.api.netops;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.webmodels.FacebookFriendsCollection;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class FacebookFriendsNetworkOperation extends NetworkOperation<FacebookFriendsCollection> {

    private String facebookToken;

    public FacebookFriendsNetworkOperation(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    @Override
    public String getOperationService() {
        String url = null;
        try {
            // URLEncoder escapes characters such as & and = so the token stays a single query
            // value. UTF-8 is a charset every Java platform must support.
            url = "/user-check?facebook_token=" + URLEncoder.encode(facebookToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // If encoding did fail, the caller receives a null path instead of an exception.
        return url;
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        // The map is built once per operation and reused on later calls.
        if (headersMap == null) {
            ProfileProxy proxy = ((ProfileProxy) Model.instance().getProxy("profile.proxy"));
            headersMap = new HashMap<String, String>();
            headersMap.put("Authorization", proxy.getAuthHeader());
        }
        return headersMap;
    }

    @Override public String getMethod() {
        return "GET";
    }

    @Override
    public boolean ensureResponseOk(HttpResponse r) {
        int code = r.getStatusLine().getStatusCode();
        // Only status codes from 200 through 299 count as success.
        return code >= HttpStatus.SC_OK && code < HttpStatus.SC_MULTIPLE_CHOICES;
    }

    @Override
    public FacebookFriendsCollection getResponseObject(String json) throws BrireDorWebException {
        return gson.fromJson(json, FacebookFriendsCollection.class);
    }
}
