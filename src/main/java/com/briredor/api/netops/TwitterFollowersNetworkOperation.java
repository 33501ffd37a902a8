/*
 * Posts a JSON array of usernames to /user-check, with the Twitter username URL-encoded in the
 * query string, and returns the server's reply as a JSONObject. Headers carry the user's
 * Authorization value and a JSON content type. A reply that does not parse as a JSON object
 * becomes an empty JSONObject instead of an error.
 */
package com.briredor.api.netops;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterFollowersNetworkOperation extends NetworkOperation<JSONObject> {

    private String twitterUsername;
    private List<String> usernames;

    public TwitterFollowersNetworkOperation(String twitterUsername, List<String> usernames) {
        this.twitterUsername = twitterUsername;
        this.usernames = usernames;
    }

    @Override
    public String getOperationService() {
        String encodedUsername = null;
        try {
            // UTF-8 form encoding escapes characters such as spaces, so "a b" becomes "a+b". If
            // the charset is reported as unsupported, the exception is printed and logged to
            // Crashlytics, and the method returns null.
            encodedUsername = URLEncoder.encode(twitterUsername, "UTF-8");
            return "/user-check?twitter_username="+encodedUsername;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return null;
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        if (headersMap==null) {
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<String, String>();
            headersMap.put("Authorization", profileProxy.getAuthHeader());
            headersMap.put("Content-Type", "application/json");
        }
        return headersMap;
    }

    @Override
    public String getCustomObject() throws BrireDorWebException {

        // The list becomes a JSON array of strings, so two names give ["ann","bob"]; the body is
        // that text.
        JSONArray objectUsers = new JSONArray(usernames);

        return objectUsers.toString();
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public boolean ensureResponseOk(HttpResponse response) {
        int responseStatusCode = response.getStatusLine().getStatusCode();
        if (responseStatusCode>=200 && responseStatusCode<300){
            return true;
        }
        return false;
    }

    @Override
    public JSONObject getResponseObject(String data) throws BrireDorWebException {
        JSONObject responseObj = null;
        try {
            // Any JSONException, for example from an empty body or a top-level array, yields an
            // empty object, so those replies still produce a non-null result.
            responseObj = new JSONObject(data);
        } catch (JSONException e) {
            responseObj = new JSONObject();
        }
        return responseObj;
    }
}
