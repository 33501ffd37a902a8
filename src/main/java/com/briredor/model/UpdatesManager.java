/*
 * Applies a batch of server updates to the local database and uploads bundles that were created
 * locally. saveUpdates runs four steps in a fixed order: delete coupons, save updated bundles,
 * delete bundles, then save updated coupons. Each step creates its own DAO, and the two save steps
 * mark ownership by comparing owner ids with the current user id from the "profile.proxy" proxy.
 * submitBudles sends each unsubmitted bundle to the server, and each success callback swaps the
 * local row for the server copy. It then re-registers that bundle's coupons and queues a
 * coupon-bundle move update for each one.
 */
package com.briredor.model;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.Bundle;
import com.briredor.api.webmodels.CouponBundleMove;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.Updates;
import com.briredor.enums.CouponStatus;
import com.briredor.enums.SnipItStateEnum;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.database.BundlesDao;
import com.briredor.model.database.CouponDao;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.snipsnapapp.BrireDorObservable;
import com.briredor.utils.Log;

import java.util.List;

public class UpdatesManager {

    private static final String TAG                             = UpdatesManager.class.getSimpleName();

    /**
     * The no-argument saveUpdates reads all four of its lists from this field, so it must be set
     * by the constructor or by saveUpdates(Updates) first.
     */
    private Updates                         updates;
    /**
     * Stays null until setObservable is called; updateCoupons passes it only when it saves coupons
     * the current user owns.
     */
    private BrireDorObservable              observable;

    public UpdatesManager(Updates updates) {
        this.updates = updates;
    }

    public void saveUpdates(Updates theUpdates) {
        this.updates = theUpdates;
        saveUpdates();
    }

    /**
     * Every list in the updates must be non-null, because each step calls size() on its list
     * before looping.
     */
    public void saveUpdates() {

        deleteCoupons(updates.getDeletedCoupons());

        updateBundles(updates.getUpdatedBundles());

        deleteBundles(updates.getDeletedBundles());

        updateCoupons(updates.getUpdatedCoupons());

    }

    private void updateCoupons(List<CouponVO> theCoupons) {
        CouponDao dao                    = new CouponDao();
        ProfileProxy profileProxy           = ((ProfileProxy) Model.instance().getProxy("profile.proxy"));
        long userId                      = profileProxy.getUserId();

        for (int i = 0, length2 = theCoupons.size(); i < length2; i++) {
            CouponVO theCoupon           = theCoupons.get(i);
            // The redeem state is read from the stored row for this guid before the coupon is
            // overwritten, so the local snip state carries over onto the server copy.
            long keyStatus              = dao.getCouponRedeemState(theCoupon.getGuid());
            theCoupon.setSnipState(SnipItStateEnum.getState((int) keyStatus));
            if(userId == theCoupon.getOwnerId())
                theCoupon.setMyCoupon(true);
            else
                theCoupon.setMyCoupon(false);

            // A coupon whose processedOriginal flag is true is stored with the FROM_SERVER key;
            // any other coupon is stored with the PROCESSING key.
            if(theCoupon.isProcessedOriginal())
                theCoupon.setIsProcessed(CouponStatus.FROM_SERVER.getKey());
            else
                theCoupon.setIsProcessed(CouponStatus.PROCESSING.getKey());

            CouponsRegister.registerCoupon(theCoupon.getGuid(), theCoupon.getBundles());
            // Holds the row id returned by saveOrUpdateCoupon, which is passed to saveBarCode for
            // coupons that are not of type 2.
            long couponId;
            if(theCoupon.isMyCoupon())
                couponId = dao.saveOrUpdateCoupon(theCoupon, observable);
            else
                couponId = dao.saveOrUpdateCoupon(theCoupon);
            // coupons of type 2 skip storing barcode data
            if(theCoupon.getCouponType() != 2)
                theCoupon.saveBarCode(couponId, theCoupon.getBarcode(), theCoupon.getBarcodeType(),theCoupon.getBarcodeUrl());
        }
    }

    /**
     * Sends each bundle returned by getNotSubmitBundle, using only its title and public flag. A
     * failure can arrive either as a thrown exception or through onError. Both paths log it and
     * report it to Crashlytics, and the loop then moves on to the next bundle.
     */
    public void submitBudles() {
        BundlesDao dao                  = new BundlesDao();
        CouponDao couponDao             = new CouponDao();
        List<BundleVO> listBundle       = dao.getNotSubmitBundle();
        Log.d(TAG, "getNotSubmitBundle: "+listBundle.size());
        for(final BundleVO bundleVO : listBundle) {
            try {
                BrireDorWebApiAccessor.sendBundle(bundleVO.getTitle(), bundleVO.getIsPublic(), new BrireDorResultListener<com.briredor.api.webmodels.Bundle>() {

                    @Override
                    public void onResult(com.briredor.api.webmodels.Bundle data) {
                        // The coupons are fetched with the local bundle's server id before its row
                        // is deleted, so they can be re-linked to the server's id afterwards.
                        List<CouponVO> couponsToUpdate = couponDao.getCouponsByBundleServerID(bundleVO.getServerId());
                        BundleVO newBundle = BundleVO.create(data);
                        // The server copy keeps the local coupon count rather than the num_coupons
                        // value from the response.
                        newBundle.setNumCoupons(bundleVO.getNumCoupons());
                        // The old local row is deleted before the server version is saved, so the
                        // bundle ends up stored once under its new server id.
                        dao.deleteDataSafe(bundleVO.getId());
                        dao.saveOrUpdateBundle(newBundle);
                        // The old bundle is unregistered by its local row id, which is a Long
                        // narrowed to int.
                        CouponsRegister.unregisterCoupon(bundleVO.getId().intValue());
                        registerCoupon(newBundle.getServerId(), couponsToUpdate);
                    }

                    @Override
                    public void onError(BrireDorWebException error) {
                        Log.d(TAG, "sendBundle failed: " + error.getMessage());
                        Crashlytics.logException(error);
                    }
                });
            } catch (BrireDorWebException e) {
                Log.d(TAG, "sendBundle failed: " + e.getMessage());
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Example: for server id 42 and coupons A and B, each guid is registered under 42, and a
     * CouponBundleMove with the bundle id "42" is sent for A and then for B.
     */
    private void registerCoupon(int theBundleServerId, List<CouponVO> theValue) {
        for(int i =0, length = theValue.size(); i < length ; i++) {
            CouponsRegister.register(theValue.get(i).getGuid(), theBundleServerId);
            UpdatesService.getSerivce().sendUpdate(new CouponBundleMove(theValue.get(i).getGuid(), String.valueOf(theBundleServerId)));
        }
    }

    private void updateBundles(List<Bundle> updatedBundles) {
        int length                             = updatedBundles.size();
        BundlesDao dao                         = new BundlesDao();
        ProfileProxy theProxy           = ((ProfileProxy) Model.instance().getProxy("profile.proxy"));
        long userId                      = theProxy.getUserId();
        for (int i = 0; i < length; i++) {
            BundleVO theBundle         = BundleVO.create(updatedBundles.get(i));
            // This replaces the flag that BundleVO.create sets from isFollowed. The int owner id
            // is widened to long before it is compared.
            if(userId == theBundle.getOwnerId())
                theBundle.setMyBundle(true);
            else
                theBundle.setMyBundle(false);
            dao.saveOrUpdateBundle(theBundle);
            CouponsRegister.registerBundle(theBundle.getServerId(), theBundle.getCouponGuids());
        }
    }

    private void deleteCoupons(List<String> updates) {
        CouponDao dao   = new CouponDao();
        int length      = updates.size();
        for (int i = 0; i < length; i++) {

            // Null guids are skipped, so they never reach deleteCouponByGuid.
            if (updates.get(i) != null)
            dao.deleteCouponByGuid(updates.get(i));
        }

    }

    private void deleteBundles(List<String> deletedBundles) {
        BundlesDao dao = new BundlesDao();
        int length = deletedBundles.size();

        for (int i = 0; i < length; i++) {
            String id = deletedBundles.get(i);

            try {
                // Bundle ids arrive as strings. A non-numeric or null id, such as "abc", throws
                // NumberFormatException, which is logged and reported, and the loop continues with
                // the next id.
                int ids = Integer.parseInt(id);
                dao.deleteByServerId(ids);
            } catch (NumberFormatException nfe) {
                Crashlytics.logException(nfe);
                nfe.printStackTrace();
            }
        }

    }

    public BrireDorObservable getObservable() {
        return observable;
    }

    public void setObservable(BrireDorObservable observable) {
        this.observable = observable;
    }
}
