/*
 * Loads the featured bundles from /bundles/featured and enriches them before returning them. For
 * each bundle it asks for the owner's profile so it can copy the avatar URL. It also marks each
 * coupon as the current user's when the coupon's owner id equals the profile proxy's user id. The
 * collection parsed by gson is changed in place and returned. Whether the avatars are already set
 * when it is returned depends on whether getProfile calls back before it returns.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.FeaturedCollection;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.featured.FeaturedVO;
import com.briredor.model.profile.Profile;
import com.briredor.model.profile.ProfileProxy;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class FeaturedBundlesNetworkOperation extends NetworkOperation<FeaturedCollection> {

    @Override
    public String getOperationService() {
        return "/bundles/featured";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        if (headersMap == null) {
            ProfileProxy proxy = ((ProfileProxy) Model.instance().getProxy("profile.proxy"));
            headersMap = new HashMap<String, String>();
            headersMap.put("Authorization", proxy.getAuthHeader());
        }
        return headersMap;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public boolean ensureResponseOk(HttpResponse r) {
        int code = r.getStatusLine().getStatusCode();
        return code >= HttpStatus.SC_OK && code < HttpStatus.SC_MULTIPLE_CHOICES;
    }

    @Override
    public FeaturedCollection getResponseObject(String json) throws BrireDorWebException {
        FeaturedCollection featuredVOs = gson.fromJson(json, FeaturedCollection.class);
        ProfileProxy profileProxy = ((ProfileProxy) Model.instance().getProxy("profile.proxy"));
        // Read once before the loop and compared with every coupon's owner id below.
        long userId = profileProxy.getUserId();
        // The collection is walked by index, so it is read through size and get.
        for (int i = 0; i < featuredVOs.size(); i++) {
            final FeaturedVO featuredVO = featuredVOs.get(i);
            try {
                // This is the same proxy lookup as profileProxy above, repeated for each bundle.
                ProfileProxy proxy = ((ProfileProxy) Model.instance().getProxy("profile.proxy"));
                // The avatar is set only in onResult. On onError, or on a thrown
                // BrireDorWebException, the bundle keeps its avatar and the loop moves on to the
                // next bundle.
                BrireDorWebApiAccessor.getProfile(String.valueOf(featuredVO.getOwnerId()), proxy.getAuthHeader(), new BrireDorResultListener<Profile>() {
                    @Override
                    public void onResult(Profile data) {
                        // featuredVO is final so that this anonymous listener can capture it. The
                        // callback writes straight into the bundle held in the returned
                        // collection.
                        featuredVO.setUserAvatar(data.getAvatar_image_url());
                    }

                    @Override
                    public void onError(BrireDorWebException error) {
                    }
                });
            } catch(BrireDorWebException e){

            }
            // getCouponList must not return null. If it does, the for-each throws
            // NullPointerException and the whole parse ends.
            List<CouponVO> couponVOs = featuredVO.getCouponList();
            for (CouponVO couponVO : couponVOs) {
                // Every coupon is set, so a coupon owned by someone else is marked false
                // explicitly. Example: for user 7, coupons owned by 7 and by 9 get true and then
                // false.
                couponVO.setMyCoupon(userId == couponVO.getOwnerId());
            }
        }
        return featuredVOs;
    }

}
