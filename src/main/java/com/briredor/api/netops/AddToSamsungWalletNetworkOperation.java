/*
 * Fetches the wallet-ticket result for one coupon with an authorized GET to
 * "samsung-tickets/<couponGuid>". Headers are created lazily with the profile's Authorization
 * value, and any 2xx status is accepted. The inherited Gson instance turns the JSON body into an
 * AddToSamsungWalletResult.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.AddToSamsungWalletResult;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class AddToSamsungWalletNetworkOperation extends NetworkOperation<AddToSamsungWalletResult> {

    private String couponGuid;

    public AddToSamsungWalletNetworkOperation(String couponGuid) {
        this.couponGuid = couponGuid;
    }

    @Override
    public String getOperationService() {
        // The guid is concatenated as is and is not URL-encoded, so "ab12" yields
        // "samsung-tickets/ab12".
        return "samsung-tickets/" + couponGuid;
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        if (headersMap == null) {
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<>();
            // Cached in headersMap, so the auth header is read once per instance.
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
    public AddToSamsungWalletResult getResponseObject(String jsonString) throws BrireDorWebException {
        return gson.fromJson(jsonString, AddToSamsungWalletResult.class);
    }
}
