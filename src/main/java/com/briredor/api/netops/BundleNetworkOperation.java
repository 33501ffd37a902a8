/*
 * Requests a single bundle by numeric id with an authorized GET and maps the JSON reply to a
 * Bundle through Gson. Headers are built once and cached, and any 2xx status counts as a good
 * response.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.Bundle;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.utils.NotUsed;

import java.util.HashMap;

import org.apache.http.HttpResponse;

@NotUsed
public class BundleNetworkOperation extends NetworkOperation<Bundle> {

    private int bundleId;

    public BundleNetworkOperation(int bundleId) {
        this.bundleId = bundleId;
    }

    @Override
    public String getOperationService() {
        // This path begins with a slash, unlike some sibling operations; id 7 gives "/bundles/7".
        return "/bundles/" + bundleId;
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        if (headersMap == null) {
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<>();
            headersMap.put("Authorization", profileProxy.getAuthHeader());
        }
        return headersMap;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public boolean ensureResponseOk(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        return statusCode >= 200 && statusCode < 300;

    }

    @Override
    @NotUsed
    public Bundle getResponseObject(String jsonString) throws BrireDorWebException {
        // Gson returns null for a null or empty body instead of throwing.
        return gson.fromJson(jsonString, Bundle.class);
    }

}
