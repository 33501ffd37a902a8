/*
 * Uploads a coupon's stored photos and its public flag through the web API and reports the
 * CouponVO the server returns. setCoupon must come before execute or cancel, since both read the
 * coupon's id. Whenever the upload fails, synchronously or via the listener, or the task is
 * cancelled, the coupon's status in CouponDao goes back to SAVED.
 */
package com.briredor.model.loader;

import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.CouponStatus;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.coupons.CouponImageVO;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.database.CouponDao;
import com.briredor.model.database.CouponImageDao;
import com.briredor.utils.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class SubmitCouponTask extends Task<CouponVO> {
    private static final String TAG = SubmitCouponTask.class.getSimpleName();

    private CouponVO coupon;

    public SubmitCouponTask() {}

    @Override
    public void run() {

        final long id = coupon.getId();
        final boolean isPublic = coupon.isPublic();
        // The image lookup takes an int, so the long id is narrowed here.
        final List<byte[]> listPhotos = getCouponPhotos((int) id);
        Log.v(TAG, "coupon photos count : " + listPhotos.size());

        try {
            BrireDorWebApiAccessor.sendCouponData(listPhotos, isPublic, new BrireDorResultListener<CouponVO>() {
                @Override
                public void onResult(final CouponVO vo) {
                    // The local public flag and id overwrite whatever the response held, so the
                    // reported VO carries the id read at the start of run.
                    if (coupon != null)
                        vo.setIsPublic(coupon.isPublic());
                    vo.setId(id);
                    SubmitCouponTask.this.onResult(vo);
                }

                @Override
                public void onError(BrireDorWebException ex) {
                    new CouponDao().updateCouponStatus(id, CouponStatus.SAVED);
                    SubmitCouponTask.this.onError(ex);
                }
            });
        } catch (BrireDorWebException ex) {
            CouponDao dao = new CouponDao();
            dao.updateCouponStatus(id, CouponStatus.SAVED);
            // Status is checked first, so a 500 reply gets the generic message even when its type
            // is NO_CONNECTION; below 400, NO_CONNECTION gets the offline text and anything else
            // passes on unchanged.
            if (ex.getStatusCode() >= 400) {
                onError(new BrireDorWebException(
                        "Something went wrong, and content cannot be loaded at this time. Please try again later."));
            } else if (ex.getType() == BrireDorWebExceptionTypeEnum.NO_CONNECTION) {
                onError(new BrireDorWebException("The internet connection appears to be offline"));
            } else {
                onError(ex);
            }
        }

    }

    @Override
    public void cancel() {
        CouponDao dao = new CouponDao();
        // Resets status before raising the shared flag; run does not poll isCancelled, so an
        // upload already under way still reaches its callbacks.
        dao.updateCouponStatus(coupon.getId(), CouponStatus.SAVED);
        super.cancel();
    }

    /**
     * Keeps the DAO's order with one entry per image record, null byte arrays included; no records
     * give an empty list.
     */
    private List<byte[]> getCouponPhotos(int theCouponId) {
        CouponImageDao dao = new CouponImageDao();
        List<CouponImageVO> imagesList = dao.getCouponPhotos(theCouponId);

        List<byte[]> bitmapList = new ArrayList<byte[]>();
        for (int i = 0, size = imagesList.size(); i < size; i++) {
            CouponImageVO vo = imagesList.get(i);
            byte[] image = vo.getImageByte();
            bitmapList.add(image);
        }

        return bitmapList;
    }

    public void setCoupon(CouponVO coupon) {
        this.coupon = coupon;
    }
}
