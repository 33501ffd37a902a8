/*
 * Builds a coupon search request and parses the result only when the mode is NEAR_ME. For
 * TEXT_QUERY and CATEGORY, getResponseObject returns null; SearchCouponsNetworkOperation, which
 * defines the shared QueryMode and builds the same URL, parses those results. Parse failures are
 * logged to Crashlytics and rethrown as an INVALID_RESPONSE web exception.
 */
package com.briredor.api.netops;

import android.location.Location;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.model.search.SearchNearMeResponse;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class SearchCouponsNearMeNetworkOperation extends NetworkOperation<SearchNearMeResponse> {

    private String query;
    private int page;
    private SearchCouponsNetworkOperation.QueryMode queryMode;
    private Location location;

    public SearchCouponsNearMeNetworkOperation(String query, int page, SearchCouponsNetworkOperation.QueryMode queryMode, Location location) {
        super();
        this.query = query;
        this.page = page;
        this.queryMode = queryMode;
        this.location = location;
    }

    @Override
    public String getOperationService() {
        // The mode picks the first parameter: text goes in q, a category in c, and NEAR_ME sends
        // l=1 and ignores query. Example: CATEGORY, "food", page 2 and no location give
        // "search?c=food&p=2". This path has no leading slash, unlike the /users paths.
        String req;
        if (queryMode == SearchCouponsNetworkOperation.QueryMode.TEXT_QUERY) {
            req = "search?q=" + query;
        } else if (queryMode == SearchCouponsNetworkOperation.QueryMode.CATEGORY){
            req = "search?c=" + query;
        } else {
            req = "search?l=1";
        }
        req += "&p=" + page;
        // Without a location, only the mode parameter and page are sent.
        if (location != null) {
            req += "&lat=" + location.getLatitude() + "&long=" + location.getLongitude();
            if (location.hasAccuracy()) {
                // Location.getAccuracy is the horizontal accuracy in metres, and that one value
                // fills both ha and va.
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
            // Gzip is requested, so the body must pass through decode before getResponseObject.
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
    public SearchNearMeResponse getResponseObject(String response) throws BrireDorWebException {
        SearchNearMeResponse ret = null;
        // Any Gson failure is turned into a web exception, so malformed near-me bodies never
        // surface as raw parse errors.
        if (queryMode == SearchCouponsNetworkOperation.QueryMode.NEAR_ME){
            try {
                ret = gson.fromJson(response, SearchNearMeResponse.class);
            } catch (Exception e) {
                Crashlytics.logException(e);
                throw new BrireDorWebException("Can't parse body", e, BrireDorWebExceptionTypeEnum.INVALID_RESPONSE);
            }
        }
        return ret;
    }
}
