/*
 * Builds a coupon search request for a text query, a category or the near-me mode, and defines the
 * QueryMode shared with SearchCouponsNearMeNetworkOperation. The URL rules are the same in both
 * classes. This class parses only text and category results, into SearchCouponVO. Near-me results
 * yield null here because they have a different response shape.
 */
package com.briredor.api.netops;

import android.location.Location;

import com.ls.model.Model;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.model.search.SearchCouponVO;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class SearchCouponsNetworkOperation extends NetworkOperation<SearchCouponVO> {
    /**
     * Chooses the first query parameter: q for TEXT_QUERY, c for CATEGORY, and l=1 for NEAR_ME.
     */
    public enum QueryMode {
        TEXT_QUERY,
        CATEGORY,
        NEAR_ME
    }
    private String query;
    private int page;
    private QueryMode queryMode;
    private Location location;

    public SearchCouponsNetworkOperation(String query, int page, QueryMode queryMode, Location location) {
        super();
        this.query = query;
        this.page = page;
        this.queryMode = queryMode;
        this.location = location;
    }

    @Override
    public String getOperationService() {
        String req;
        // Example: TEXT_QUERY "pizza", page 1, and a location at 10.5, 20.25 with no accuracy give
        // "search?q=pizza&p=1&lat=10.5&long=20.25". The query text is inserted as given.
        if (queryMode == QueryMode.TEXT_QUERY) {
            req = "search?q=" + query;
        } else if (queryMode == QueryMode.CATEGORY){
            req = "search?c=" + query;
        } else {
            req = "search?l=1";
        }
        req += "&p=" + page;
        if (location != null) {
            req += "&lat=" + location.getLatitude() + "&long=" + location.getLongitude();
            if (location.hasAccuracy()) {
                // The single horizontal accuracy value is sent as both ha and va.
                req += "&ha=" + location.getAccuracy() + "&va=" + location.getAccuracy();
            }
        }

        return req;
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        if (headersMap == null) {
            ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<String, String>();
            headersMap.put("Authorization", proxy.getAuthHeader());
            // Gzip is requested, so the body must go through decode first.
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
    public SearchCouponVO getResponseObject(String response) throws BrireDorWebException {
        SearchCouponVO ret = null;
        // A null or empty body returns null without calling Gson. Gson errors here propagate
        // unwrapped, unlike in the near-me operation.
        if (queryMode != QueryMode.NEAR_ME && response != null && !response.isEmpty()){
            ret = gson.fromJson(response, SearchCouponVO.class);
        }
        return ret;
    }
}
