/*
 * Fetches a user's updates since a given time with an authorized GET to
 * /users/{userId}/updates?since={timestamp}, asking for gzip. gson parses the JSON reply into
 * Updates. Only a 2xx status marks the response as good.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.Updates;
import com.briredor.model.profile.ProfileProxy;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class UpdatesNetworkOperation extends NetworkOperation<Updates> {

    private String userId;
    private String timestamp;

    public UpdatesNetworkOperation(String userId, String timestamp) {
        this.userId = userId;
        this.timestamp = timestamp;
    }

    @Override
    public String getOperationService() {
        // The timestamp goes into the query exactly as the caller passed it. For example, userId
        // "42" and timestamp "1000" give /users/42/updates?since=1000.
        return "/users/"+userId+"/updates?since="+timestamp;
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        // Built on the first call that finds headersMap null, using the Authorization value
        // current at that moment; later calls return the same map.
        if (headersMap==null) {
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<String, String>();
            headersMap.put("Authorization", profileProxy.getAuthHeader());
            headersMap.put("Accept-Encoding", "gzip");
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
    public Updates getResponseObject(String data) throws BrireDorWebException {
        return gson.fromJson(data, Updates.class);
    }
}
