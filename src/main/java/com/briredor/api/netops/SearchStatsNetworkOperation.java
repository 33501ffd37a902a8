/*
 * Fetches search statistics with GET and maps them to SearchStatCollections. It sends no headers
 * at all, and only status 200 counts as success. A missing body yields an empty collection instead
 * of null.
 */
package com.briredor.api.netops;

import com.briredor.api.webmodels.SearchStatCollections;
import com.briredor.api.webmodels.BrireDorWebException;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class SearchStatsNetworkOperation extends NetworkOperation<SearchStatCollections> {
    public SearchStatsNetworkOperation() {
        super();
    }

    @Override
    public String getOperationService() {
        return "stats/search";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        if (headersMap == null) {
            // An empty map, kept so callers still get a non-null header set.
            headersMap = new HashMap<String, String>();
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
        // Only exactly 200 passes, so 201 or 204 fail here although other operations accept them.
        return statusCode == 200;
    }

    @Override
    public SearchStatCollections getResponseObject(String response) throws BrireDorWebException {
        SearchStatCollections ret;
        // A null or empty body gives a fresh empty SearchStatCollections, so callers never get
        // null for that case.
        if (response != null && !response.isEmpty()){
            ret = gson.fromJson(response, SearchStatCollections.class);
        } else {
            ret = new SearchStatCollections();
        }
        return ret;
    }
}
