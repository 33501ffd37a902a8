/*
 * Loads one page of a user's activity feed. The URL is chosen from a DiscoveryPeriod and a
 * "before" cursor, and the reply is parsed by a FollowingJsonHandler rather than gson.
 * getOperationService delegates to generateUrlRequestByDiscoveryPeriod. The headers are built
 * lazily into the inherited map from the profile proxy's auth header, plus a gzip Accept-Encoding.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.FeaturedFollowingCollection;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.featured.FollowingJsonHandler;
import com.briredor.model.profile.ProfileProxy;

import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class DiscoverStreamNetworkOperation extends NetworkOperation<FeaturedFollowingCollection> {
    private String sUserId;
    /**
     * Sent as the before query value exactly as given, so 0 is sent as before=0.
     */
    private int lastUpdate;
    private DiscoveryPeriod discoveryPeriod;

    public enum DiscoveryPeriod {
        FOLLOWING, FEATURED, RECENT
    }

    public DiscoverStreamNetworkOperation(String sUserId, DiscoveryPeriod discoveryPeriod, int lastUpdate) {
        this.sUserId = sUserId;
        this.lastUpdate = lastUpdate;
        this.discoveryPeriod = discoveryPeriod;
    }

    @Override
    public String getOperationService() {
        return generateUrlRequestByDiscoveryPeriod();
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

    @Override public String getMethod() {
        return "GET";
    }

    @Override
    public boolean ensureResponseOk(HttpResponse r) {
        int code = r.getStatusLine().getStatusCode();
        return code >= HttpStatus.SC_OK && code < HttpStatus.SC_MULTIPLE_CHOICES;
    }

    @Override
    public FeaturedFollowingCollection getResponseObject(String jsonString) throws BrireDorWebException {
        FollowingJsonHandler handle = new FollowingJsonHandler();
        return handle.parse(jsonString);
    }

    /**
     * FOLLOWING and FEATURED share one path whose last segment is the lowercased constant name,
     * while RECENT leaves that segment out. Example: user 42, FEATURED and lastUpdate 1000 give
     * /users/42/activity/featured?before=1000, and RECENT gives /users/42/activity?before=1000. A
     * null discoveryPeriod makes the switch throw NullPointerException.
     */
    private String generateUrlRequestByDiscoveryPeriod(){
        String requestUrl = null;
        switch (discoveryPeriod) {
            case FOLLOWING:
            case FEATURED:
                requestUrl = "/users/" + sUserId + "/activity/" + discoveryPeriod.toString().toLowerCase(Locale.ROOT) + "?before=" + lastUpdate;
                break;
            case RECENT:
                // There is no default branch, so an enum constant added without a case here leaves
                // requestUrl null.
                requestUrl = "/users/" + sUserId + "/activity?before=" + lastUpdate;
        }
        return requestUrl;
    }
}
