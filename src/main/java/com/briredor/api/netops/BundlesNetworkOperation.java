/*
 * Loads a user's bundles with an authorized GET to "/users/<userId>/bundles" and parses the reply
 * into a BundlesCollection with Gson. Headers are created on the first getCustomHeaders call and
 * reused afterwards. Besides Authorization, they ask for a gzip-encoded response. Any status from
 * 200 to 299 is accepted.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.BundlesCollection;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.utils.NotUsed;

import java.util.HashMap;

import org.apache.http.HttpResponse;

/**
 * Network Operation for getting the list of Bundles for specified user
 *
 * @see NetworkOperation
 * @see com.briredor.api.webmodels.BundlesCollection
 */
public class BundlesNetworkOperation extends NetworkOperation<BundlesCollection> {

    private String userId;

    public BundlesNetworkOperation(String userId) {
        this.userId = userId;
    }

    @Override
    public String getOperationService() {
        // userId is inserted unencoded, so "42" yields "/users/42/bundles".
        return "/users/" + userId + "/bundles";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        if (headersMap == null) {
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<>();
            headersMap.put("Authorization", profileProxy.getAuthHeader());
            // Asks the server for a gzip-compressed body, so whatever reads the response must be
            // able to inflate it.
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
        int statusCode = response.getStatusLine().getStatusCode();
        return statusCode >= 200 && statusCode < 300;

    }

    @Override
    @NotUsed
    public BundlesCollection getResponseObject(String jsonString) throws BrireDorWebException {
        return gson.fromJson(jsonString, BundlesCollection.class);
    }
}
