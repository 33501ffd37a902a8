/*
 * Resolves a URL into a typed FacebookObject by sending a GET to objects?url=… and reading the
 * reply by hand with org.json instead of gson. getResponseObject expects a top-level type string
 * and an object field. It converts the type through FacebookObjectType.convert and keeps the
 * nested JSON as the content. Any JSON failure becomes a BrireDorWebException of type
 * INVALID_RESPONSE.
 */
package com.briredor.api.netops;

import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.signup.facebook.FacebookObject;
import com.briredor.signup.facebook.FacebookObjectType;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookObjectNetworkOperation extends NetworkOperation<FacebookObject> {

    private String url;

    public FacebookObjectNetworkOperation(String url) {
        this.url = url;
    }

    @Override
    public String getOperationService() {
        // Uri.encode escapes the whole URL, including / : ? and &, so it travels as one query
        // value. This service path has no leading slash, unlike most of its sibling operations.
        return "objects?url=" + Uri.encode(url);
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
        return "GET";
    }

    @Override
    public boolean ensureResponseOk(HttpResponse r) {
        int code = r.getStatusLine().getStatusCode();
        return code >= HttpStatus.SC_OK && code < HttpStatus.SC_MULTIPLE_CHOICES;
    }

    @Override
    public FacebookObject getResponseObject(String json) throws BrireDorWebException {
        try {
            // The reply must have the shape {"type": text, "object": {...}}. A missing key, or an
            // object field that is not a JSON object, throws JSONException.
            JSONObject jsonObject = new JSONObject(json);
            String type = jsonObject.getString("type");
            JSONObject content = jsonObject.getJSONObject("object");
            FacebookObject o = new FacebookObject();
            o.setType(FacebookObjectType.convert(type));
            // The nested JSONObject is stored as parsed, so readers of the content get the raw
            // fields.
            o.setContent(content);
            return o;
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            throw new BrireDorWebException("Can't parse body", e, BrireDorWebExceptionTypeEnum.INVALID_RESPONSE);
        }
    }
}
