/*
 * Performs an authorized GET on a path supplied by the caller and returns the response body as a
 * raw string, leaving all parsing to the caller. Only a 2xx status counts as success.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class UrlDataNetworkOperation extends NetworkOperation<String> {

    private String url;

    public UrlDataNetworkOperation(String inUrl) {
        this.url = inUrl;
    }

    @Override
    public String getOperationService() {
        // The caller's value is returned verbatim as the service. Nothing here encodes or checks
        // it, so any query parameters must already be encoded when the operation is constructed.
        return this.url;
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        // The Authorization value is read once, at the first call that finds headersMap null.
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
    public String getResponseObject(String data) throws BrireDorWebException {
        return data;
    }
}
