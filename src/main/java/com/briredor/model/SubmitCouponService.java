/*
 * Uploads locally stored coupons by running a SubmitCouponTask for each one and reports results to
 * an optional listener. submitSavedCoupons sends the coupons the DAO lists as saved, and
 * resubmitCoupons sends those still marked as uploading. Each coupon is marked UPLOADING before
 * its task runs. A successful result is stored with the TAP_TO_REDEEM state and passed to the
 * listener.
 */
package com.briredor.model;

import com.briredor.enums.CouponStatus;
import com.briredor.enums.SnipItStateEnum;
import com.briredor.interfaces.OnCouponSubmitStatusUpdatedListener;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.database.CouponDao;
import com.briredor.model.loader.SubmitCouponTask;
import com.briredor.utils.Log;

import java.util.List;

public class SubmitCouponService {

    private static final String TAG = SubmitCouponService.class.getSimpleName();
    /**
     * Holds only the most recently started task, so cancel stops that one and not earlier tasks
     * started in the same pass.
     */
    private SubmitCouponTask submitTask;
    private OnCouponSubmitStatusUpdatedListener statusListener;

    public void submitSavedCoupons() {
        CouponDao dao = new CouponDao();
        List<CouponVO> listCoupons = dao.getSavedCoupons();
        int size = listCoupons.size();

        Log.v(TAG, "Found " + size + " saved coupons. Processing...");

        for (int i = 0; i < size; i++) {
            CouponVO vo = listCoupons.get(i);
            submitCoupon(vo);
        }
        // The listener hears onNothingUpdated here only when no coupons were found. Otherwise it
        // hears from each task's success or error callback.
        if (size == 0 && statusListener != null)
            statusListener.onNothingUpdated();
    }

    public void resubmitCoupons() {
        CouponDao dao = new CouponDao();
        List<CouponVO> listCoupons = dao.getUploadingCoupons();
        int size = listCoupons.size();
        for (int i = 0; i < size; i++) {
            CouponVO vo = listCoupons.get(i);
            submitCoupon(vo);
        }
        if (size == 0 && statusListener != null)
            statusListener.onNothingUpdated();
    }

    private void submitCoupon(final CouponVO theCoupon) {
        // The Long id is unboxed, so a coupon without an id throws a NullPointerException before
        // its task starts.
        Long id = theCoupon.getId();
        CouponDao dao = new CouponDao();
        dao.updateCouponStatus(id.intValue(), CouponStatus.UPLOADING);
        submitTask = new SubmitCouponTask() {
            @Override
            public void onResult(CouponVO result) {
                // A null result is ignored: no update is written and the listener is not called.
                if (result != null) {
                    result.setSnipState(SnipItStateEnum.TAP_TO_REDEEM);
                    CouponDao dao = new CouponDao();
                    dao.updateCoupon(result);
                    if (statusListener != null)
                        statusListener.onCouponSubmitStatusUpdated(result);
                }
            }

            @Override
            protected void onError(Exception ex) {
                // On error the task has put the coupon back to SAVED, so it shows in the holding
                // pen and submitSavedCoupons sends it again.
                super.onError(ex);
                if (statusListener != null)
                    statusListener.onNothingUpdated();
            }
        };
        submitTask.setCoupon(theCoupon);
        submitTask.execute();
    }

    public void setStatusListener(OnCouponSubmitStatusUpdatedListener statusListener) {
        this.statusListener = statusListener;
    }

    public void cancel() {
        if (submitTask != null)
            submitTask.cancel();
    }
}
