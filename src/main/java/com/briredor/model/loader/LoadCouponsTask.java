/*
 * Fetches the coupons for one user id and forwards the listener's result or error to the Task
 * callbacks. An exception thrown by the accessor call is rewritten into a user-facing error. A
 * thrown offline error is also recorded, so the caller can ask afterwards whether the failure came
 * from a lost connection.
 */
package com.briredor.model.loader;

import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.CouponsCollection;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.coupons.CouponVO;

import java.util.List;

/**
 * Async task for loading coupons
 */
public abstract class LoadCouponsTask extends Task<List<CouponVO>> {

    private static final String TAG = LoadCouponsTask.class.getSimpleName();

    private long userId;
    /**
     * Set only on the thrown NO_CONNECTION path below 400 and never cleared. Errors that arrive
     * through the listener leave it false.
     */
    private boolean wasConnectionError;

    public LoadCouponsTask(long userId) {
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            BrireDorWebApiAccessor.getCoupons(userId, new BrireDorResultListener<CouponsCollection>() {
                @Override
                public void onResult(CouponsCollection result) {
                    LoadCouponsTask.this.onResult(result);
                }

                @Override
                public void onError(BrireDorWebException e) {
                    LoadCouponsTask.this.onError(e);
                }
            });

        } catch (BrireDorWebException e) {
            if (e.getStatusCode() >= 400) {
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
            } else {
                if (e.getType() == BrireDorWebExceptionTypeEnum.NO_CONNECTION) {
                    // Set before onError, so a subclass that calls wasConnectionError from inside
                    // onError already sees true.
                    wasConnectionError = true;
                    onError(new Exception("The internet connection appears to be offline", e));
                } else {
                    onError(e);
                }
            }
        }
    }

    public boolean wasConnectionError(){
        return wasConnectionError;
    }
}
