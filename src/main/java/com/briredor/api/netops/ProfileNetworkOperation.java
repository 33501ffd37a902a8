/*
 * Fetches one user's profile by id with GET and maps the body to Profile through the shared gson.
 * It sends only an Authorization header, with no gzip request.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.Profile;
import com.briredor.model.profile.ProfileProxy;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class ProfileNetworkOperation extends NetworkOperation<Profile> {
    private String userId;
    private String header;

    public ProfileNetworkOperation(String userId, String header) {
        this.userId = userId;
        this.header = header;
    }

    @Override
    public String getOperationService() {
        // userId is inserted as given, e.g. "42" gives "/users/42/profile".
        return "/users/" + userId + "/profile";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        // A header passed to the constructor is used as Authorization unchanged. Only when that
        // header is null is the profile proxy's auth header used. Because the map is cached, this
        // choice is fixed on the first call.
        if (headersMap == null) {
            headersMap = new HashMap<String, String>();
            if (header == null) {
                ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                headersMap.put("Authorization", proxy.getAuthHeader());
            } else {
                headersMap.put("Authorization", header);
            }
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
        // Any 2xx status is treated as success.
        return statusCode >= 200 && statusCode < 300;
    }

    @Override
    public Profile getResponseObject(String response) throws BrireDorWebException {
        return gson.fromJson(response, Profile.class);
    }
}
