/*
 * Fetches one store of a given user with an authorized GET to /users/{userId}/stores/{storeId}.
 * The inherited gson instance parses the JSON reply into a Store. Only a 2xx status is taken as a
 * good response.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.Store;
import com.briredor.model.profile.ProfileProxy;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class StoreNetworkOperation extends NetworkOperation<Store> {

    private String userId;

    private int storeId;


    public StoreNetworkOperation(String userId, int storeId) {
        this.userId = userId;
        this.storeId = storeId;
    }

    @Override
    public String getOperationService() {
        // For example, userId "42" and storeId 7 give /users/42/stores/7.
        return "/users/"+userId+"/stores/"+storeId;
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        // The map is built only while headersMap is null, so the Authorization value is read from
        // the proxy registered as "profile.proxy" at that first call, and later calls return the
        // same map.
        if (headersMap==null) {
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<String, String>();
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
        int responseStatusCode = response.getStatusLine().getStatusCode();
        if (responseStatusCode>=200 && responseStatusCode<300){
            return true;
        }
        return false;
    }

    @Override
    public Store getResponseObject(String data) throws BrireDorWebException {
        return gson.fromJson(data, Store.class);
    }

}
