/*
 * Gets the signed-in user's recommended profiles with GET on a fixed path and maps the body to
 * ProfilesCollection. Its headers carry only Authorization, without the base class's gzip request,
 * so the body needs no decode.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.ProfilesCollection;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class RecomendedProfilesNetworkOperation extends NetworkOperation<ProfilesCollection>{
    public RecomendedProfilesNetworkOperation() {
        super();
    }

    @Override
    public String getOperationService() {
        return "/users/me/recommended";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        // Built once from the profile proxy; later calls return the cached map.
        if (headersMap == null) {
            ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<String, String>();
            headersMap.put("Authorization", proxy.getAuthHeader());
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
    public ProfilesCollection getResponseObject(String response) throws BrireDorWebException {
        // An empty body makes Gson return null rather than an empty collection.
        return gson.fromJson(response, ProfilesCollection.class);
    }
}
