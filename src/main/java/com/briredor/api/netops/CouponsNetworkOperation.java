/*
 * Fetches one user's coupon list with a GET to /users/{userId}/coupons and turns the JSON reply
 * into a CouponsCollection through the inherited gson instance. The headers go into the inherited
 * headersMap the first time they are asked for.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.CouponsCollection;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class CouponsNetworkOperation extends NetworkOperation<CouponsCollection> {

    private String userId;

    public CouponsNetworkOperation(String userId) {
        this.userId = userId;
    }

    @Override
    public String getOperationService() {
        return "/users/" + userId + "/coupons";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        // The map is filled only when it is still null, so the profile proxy is read on the first
        // call and later calls return the same map.
        if (headersMap == null) {
            ProfileProxy proxy = ((ProfileProxy) Model.instance().getProxy("profile.proxy"));
            headersMap = new HashMap<String, String>();
            headersMap.put("Authorization", proxy.getAuthHeader());
            headersMap.put("Accept-Encoding", "gzip");
        }
        return headersMap;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public boolean ensureResponseOk(HttpResponse r) {
        int code = r.getStatusLine().getStatusCode();
        // Only 2xx codes pass: SC_OK is 200 and SC_MULTIPLE_CHOICES is 300, so 204 is accepted and
        // 304 is rejected.
        return code >= HttpStatus.SC_OK && code < HttpStatus.SC_MULTIPLE_CHOICES;
    }

    @Override
    public CouponsCollection getResponseObject(String json) throws BrireDorWebException {
        return gson.fromJson(json, CouponsCollection.class);
    }
}
