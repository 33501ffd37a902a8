/*
 * Fetches one coupon by guid, with or without a location, and passes the outcome to the Task
 * callbacks of a concrete subclass. run chooses between two accessor calls, depending on whether
 * both coordinates were given. A result or error reported by the listener goes straight through.
 * An exception thrown by the call itself is first turned into a user-facing error.
 */
package com.briredor.model.loader;

import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.coupons.CouponVO;

/**
 * Async task for loading a coupon
 */
public abstract class LoadCouponTask extends Task<CouponVO> {

    private String guid;
    private double lat;
    private double lon;

    public LoadCouponTask(String guid) {
        this.guid = guid;
        // NaN marks "no location". The three-argument constructor chains here, so both fields
        // start as NaN before it overwrites them.
        lat = Double.NaN;
        lon = Double.NaN;
    }

    public LoadCouponTask(String guid, double lat, double lon) {
        this(guid);
        this.lat = lat;
        this.lon = lon;
    }

    private boolean isLocationProvided() {
        // NaN never equals itself, so Double.isNaN is needed. Both must be real numbers: lat 45.0
        // with lon NaN counts as no location and uses the guid-only call.
        return !Double.isNaN(lat) && !Double.isNaN(lon);
    }

    @Override
    public void run() {
        try {
                if(isLocationProvided()){
                    BrireDorWebApiAccessor.getCoupon(guid, lat, lon, new BrireDorResultListener<CouponVO>() {
                        @Override
                        public void onResult(CouponVO result) {
                            // Qualified with LoadCouponTask.this because a bare onResult would
                            // call the listener's own method and recurse.
                            LoadCouponTask.this.onResult(result);
                        }

                        @Override
                        public void onError(BrireDorWebException e) {
                            LoadCouponTask.this.onError(e);
                        }
                    });
                }else {
                    BrireDorWebApiAccessor.getCoupon(guid, new BrireDorResultListener<CouponVO>() {
                        @Override
                        public void onResult(CouponVO result) {
                            LoadCouponTask.this.onResult(result);
                        }

                        @Override
                        public void onError(BrireDorWebException e) {
                            LoadCouponTask.this.onError(e);
                        }
                    });
                }

        } catch (BrireDorWebException e) {
            // The status is checked first, so a 404 gets the generic message whatever its type.
            // Only below 400 does NO_CONNECTION get the offline text, with the original kept as
            // cause.
            if (e.getStatusCode() >= 400) {
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
            } else {
                if (e.getType() == BrireDorWebExceptionTypeEnum.NO_CONNECTION) {
                    onError(new Exception("The internet connection appears to be offline", e));
                } else {
                    onError(e);
                }
            }
        }
    }
}
