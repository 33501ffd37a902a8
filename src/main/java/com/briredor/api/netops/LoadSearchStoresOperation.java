/*
 * Sends a GET with an empty service path and returns the reply body as a raw string, leaving any
 * parsing to the caller. The headers are the profile's Authorization value plus gzip, placed into
 * the inherited map on first use.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class LoadSearchStoresOperation extends NetworkOperation<String> {
    @Override
    public String getOperationService() {
        // Empty, so this operation adds no path of its own.
        return "";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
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
        // Only a 2xx status is treated as a good response.
        int code = r.getStatusLine().getStatusCode();
        return code >= HttpStatus.SC_OK && code < HttpStatus.SC_MULTIPLE_CHOICES;
    }

    @Override
    public String getResponseObject(String json) throws BrireDorWebException {
        // The body is passed through unchanged and unvalidated, so any text the server sends
        // reaches the caller.
        return json;
    }

}
