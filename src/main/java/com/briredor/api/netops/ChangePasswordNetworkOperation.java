/*
 * Describes an authorized GET request whose parameter list is handed in at construction and kept
 * in listParams. Its service path is the empty string, and it adds only the profile's
 * Authorization header, built once and cached. Its getResponseObject always yields null, so no
 * result object comes out of a response.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;

public class ChangePasswordNetworkOperation extends NetworkOperation<String> {

    private List<AbstractMap.SimpleEntry<String, String>> listParams;

    public ChangePasswordNetworkOperation(List<AbstractMap.SimpleEntry<String, String>> listParams) {
        this.listParams = listParams;
    }

    @Override
    public String getOperationService() {
        return "";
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
    public String getResponseObject(String jsonString) throws BrireDorWebException {
        return null;
    }

}
