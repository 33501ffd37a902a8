/*
 * Sends a GET for a list of profiles under a user, with the last path segment given by the caller,
 * and maps the JSON reply to a ProfilesCollection with gson. The headers hold the profile's
 * Authorization value plus gzip and are built once into the inherited map.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.ProfilesCollection;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class FollowersNetworkOperation extends NetworkOperation<ProfilesCollection> {

    private String userId;
    /**
     * Appended without encoding after /users/{userId}/. Example: userId 5 and path x give
     * /users/5/x.
     */
    private String path;

    public FollowersNetworkOperation(String userId, String path) {
        this.userId = userId;
        this.path = path;
    }

    @Override
    public String getOperationService() {
        // A null userId or path is concatenated as the text "null".
        return "/users/" + userId + "/" + path;
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        // The proxy is read only on the first call, when headersMap is still null.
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
        return code >= HttpStatus.SC_OK && code < HttpStatus.SC_MULTIPLE_CHOICES;
    }

    @Override
    public ProfilesCollection getResponseObject(String json) throws BrireDorWebException {
        return gson.fromJson(json, ProfilesCollection.class);
    }
}
