/*
 * Requests autocomplete suggestions with an authorized, gzip-accepting GET and turns the reply
 * into a CouponsAutoCompleteCollection. The reply is read as a JSON object holding either a
 * "stores" or a "searches" array, and only that array is handed to Gson. Headers are cached after
 * the first call, and any 2xx status is accepted.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.CouponsAutoCompleteCollection;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsAutoCompleteNetworkOperation extends NetworkOperation<CouponsAutoCompleteCollection> {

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
    public CouponsAutoCompleteCollection getResponseObject(String jsonString) throws
            BrireDorWebException {
        try {
            JSONObject jobj = new JSONObject(jsonString);
            JSONArray array = null;
            // When both keys exist, "stores" wins: {"stores":[...],"searches":[...]} uses only the
            // stores array.
            if (jobj.has("stores")) {
                array = jobj.getJSONArray("stores");
            }
            else if (jobj.has("searches")) {
                array = jobj.getJSONArray("searches");
            }
            if (array != null) {
                return gson.fromJson(array.toString(), CouponsAutoCompleteCollection.class);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // Unparsable JSON, a key holding a non-array, or neither key present all end here with an
        // empty collection instead of null or an exception.
        return new CouponsAutoCompleteCollection();
    }
}
