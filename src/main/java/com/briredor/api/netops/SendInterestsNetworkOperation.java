/*
 * Replaces the current user's interests by sending a PUT to "/users/me" with a JSON body from
 * getCustomObject. The response body is ignored: getResponseObject returns null, so the result
 * listener gets null even on success. Headers carry only Authorization.
 */
package com.briredor.api.netops;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.profile.ProfileProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendInterestsNetworkOperation extends NetworkOperation<String> {
    private List<String> interests;

    public SendInterestsNetworkOperation(List<String> interests) {
        super();
        this.interests = interests;
    }

    @Override
    public String getOperationService() {
        return "/users/me";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        if (headersMap == null) {
            ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<String, String>();
            headersMap.put("Authorization", proxy.getAuthHeader());
        }
        return headersMap;
    }

    @Override
    public String getCustomObject() throws BrireDorWebException {
        // The list becomes JSON array text, which is then stored as a string value, so the body
        // holds an encoded array. Example: ["a","b"] is sent as {"interests":"[\"a\",\"b\"]"}.
        final JSONArray ints = new JSONArray(interests);
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("interests", ints.toString());
        } catch (JSONException e) {
            // An encoding failure is logged to Crashlytics and surfaces as UNSUPPORTED_ENCODING.
            Crashlytics.logException(e);
            throw new BrireDorWebException("Can't encode parameters", e, BrireDorWebExceptionTypeEnum.UNSUPPORTED_ENCODING);
        }
        return jsonObject.toString();
    }

    @Override
    public String getMethod() {
        return "PUT";
    }

    @Override
    public boolean ensureResponseOk(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        // Any 2xx status counts as success; nothing from the body is used.
        return statusCode >= 200 && statusCode < 300;
    }

    @Override
    public String getResponseObject(String response) throws BrireDorWebException {
        return null;
    }
}
