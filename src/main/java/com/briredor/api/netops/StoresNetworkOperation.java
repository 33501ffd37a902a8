/*
 * Lists all stores of a user with an authorized GET to /users/{userId}/stores and parses the JSON
 * reply into a StoreCollection with gson. The request asks for gzip and a UTF-8 charset and
 * declares a JSON content type. Only a 2xx status marks success.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.StoreCollection;
import com.briredor.model.profile.ProfileProxy;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class StoresNetworkOperation extends NetworkOperation<StoreCollection> {

    private String userId;

    public StoresNetworkOperation(String userId) {
        this.userId = userId;
    }

    @Override
    public String getOperationService() {
        return "/users/"+userId+"/stores";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        // Built on the first call that finds headersMap null, and returned as is afterwards. The
        // Authorization value is taken from the "profile.proxy" proxy at that moment, so a later
        // change in the profile does not reach this map.
        if (headersMap==null) {
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<String, String>();
            headersMap.put("Authorization", profileProxy.getAuthHeader());
            headersMap.put("Accept-Encoding", "gzip");
            headersMap.put("Content-Type", "application/json");
            headersMap.put("Accept-Charset", "UTF-8");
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
    public StoreCollection getResponseObject(String data) throws BrireDorWebException {
        return gson.fromJson(data, StoreCollection.class);
    }

}
