/*
 * Fetches one coupon by guid and adds the caller's latitude and longitude to the query when both
 * are known. After Gson parses the reply, the coupons proxy supplies local state: whether the
 * coupon has been snipped and, if so, its redeem state; otherwise its state is SNIP_IT. Headers
 * carry the Authorization value and request gzip, and are built once per instance.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.SnipItStateEnum;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.profile.ProfileProxy;

import java.util.HashMap;

import org.apache.http.HttpResponse;

/**
 * Network Operation for getting a single Coupon by its guid, optionally for a given location
 *
 * @see NetworkOperation
 * @see com.briredor.model.coupons.CouponVO
 */
public class CouponNetworkOperation extends NetworkOperation<CouponVO> {

    private String guid;
    private double lat;
    private double lon;

    public CouponNetworkOperation(String guid) {
        this.guid = guid;
        // NaN marks an absent location, so the one-argument constructor leaves both coordinates
        // unset.
        lat = Double.NaN;
        lon = Double.NaN;
    }

    public CouponNetworkOperation(String guid, double lat, double lon) {
        this(guid);
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    public String getOperationService() {
        // If either coordinate is NaN the query is dropped. Guid "c1" with lat 32.5 and lon 34.9
        // gives "/coupons/c1?lat=32.5&long=34.9", while lat 32.5 with lon NaN gives "/coupons/c1".
        return (Double.isNaN(lat) || Double.isNaN(lon)) ? "/coupons/" + guid
                : "/coupons/" + guid + "?lat=" + lat + "&long=" + lon;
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
    public CouponVO getResponseObject(String jsonString) throws BrireDorWebException {
        CouponVO coupon = gson.fromJson(jsonString, CouponVO.class);
        CouponsProxy couponsProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
        boolean isCouponSnipped = couponsProxy.checkIsCouponSnipped(coupon.getGuid());
        coupon.setCouponSniped(isCouponSnipped);
        if (isCouponSnipped) {
            long keyStatus = couponsProxy.getCouponRedeemState(coupon.getGuid());
            // The stored state is a long, narrowed to int before SnipItStateEnum maps it.
            coupon.setSnipState(SnipItStateEnum.getState((int) keyStatus));
        }
        else {
            coupon.setSnipState(SnipItStateEnum.SNIP_IT);
        }
        CouponVO.calculatePercents(coupon);
        return coupon;
    }
}
