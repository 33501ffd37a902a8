/*
 * Fetches app configuration with an authorized GET to "config" and parses the reply into a Config.
 * The Authorization header is cached after the first getCustomHeaders call, and only a 2xx status
 * counts as success.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.config.Config;
import com.briredor.model.profile.ProfileProxy;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class ConfigNetworkOperation extends NetworkOperation<Config> {

    @Override
    public String getOperationService() {
        return "config";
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
    public Config getResponseObject(String jsonString) throws BrireDorWebException {
        // A null or empty body yields null without any parse attempt, so callers must allow for a
        // missing Config. Any other text goes to Gson.
        return jsonString == null || jsonString.isEmpty() ? null : gson.fromJson(jsonString,
                                                                                 Config.class);
    }

}
