/*
 * Creates a bundle for the current user by POSTing a small JSON object built in getCustomObject.
 * The body is sent with a JSON Content-Type, and the created bundle is parsed from the response
 * into Bundle. Any 2xx status counts as success.
 */
package com.briredor.api.netops;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.webmodels.Bundle;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.profile.ProfileProxy;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class SendBundleNetworkOperation extends NetworkOperation<Bundle> {

    private String name;
    private boolean isPublic;

    public SendBundleNetworkOperation(String name, boolean isPublic) {
        super();
        this.name = name;
        this.isPublic = isPublic;
    }

    @Override
    public String getOperationService() {
        return "/users/me/bundles";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        // Built once with Authorization and the JSON Content-Type. This is the only operation
        // shown that sets Content-Type itself.
        if (headersMap == null) {
            ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<String, String>();
            headersMap.put("Authorization", proxy.getAuthHeader());
            headersMap.put("Content-Type", "application/json");
        }
        return headersMap;
    }

    @Override
    public Object getCustomObject() throws BrireDorWebException {
        // Example: name "Trips" and isPublic true give {"name":"Trips","is_public":true}. With
        // org.json, putting a null name leaves the key out.
        final JSONObject bundleObject = new JSONObject();
        try {
            bundleObject.put("name", name);
            bundleObject.put("is_public", isPublic);
        } catch (JSONException e){
            // An encoding failure is logged to Crashlytics and reported as UNSUPPORTED_ENCODING,
            // so callers see one exception type for body problems.
            Crashlytics.logException(e);
            throw new BrireDorWebException("Can't encode new bundle params", e, BrireDorWebExceptionTypeEnum.UNSUPPORTED_ENCODING);
        }
        return bundleObject.toString();
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public boolean ensureResponseOk(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        return statusCode >= 200 && statusCode < 300;
    }

    @Override
    public Bundle getResponseObject(String response) throws BrireDorWebException {
        // The created bundle is parsed with the shared gson; an empty body makes Gson return null.
        return gson.fromJson(response, Bundle.class);
    }

}
