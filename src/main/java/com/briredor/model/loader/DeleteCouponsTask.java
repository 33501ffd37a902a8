/*
 * Deletes the coupons whose isChecked flag is set. For each one it sends a CouponDelete update and
 * an analytics event, collecting its GUID, then asks CouponsProxy to delete all collected GUIDs in
 * one call. A RuntimeException from that call goes to onError and onResult is skipped, but the
 * updates and analytics for that batch have already been sent.
 */
package com.briredor.model.loader;

import com.ls.model.Model;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.CouponDelete;
import com.briredor.model.coupons.CouponDisplayable;
import com.briredor.model.coupons.CouponsProxy;

import java.util.ArrayList;
import java.util.List;

public abstract class DeleteCouponsTask extends Task<Void>{
    private List<CouponDisplayable> couponsList;

    public DeleteCouponsTask(List<CouponDisplayable> couponsList){
        this.couponsList = couponsList;
    }

    @Override
    public void run() {
        List<String> listId = new ArrayList<String>();
        UpdatesService updateService = UpdatesService.getSerivce();
        CouponDisplayable couponVO = null;
        // The size is read once, so the list must not change while the loop runs.
        int size = couponsList.size();
        for (int i = 0; i < size; i++) {
            couponVO = couponsList.get(i);
            if (couponVO.isChecked()) {
                listId.add(couponVO.getGuid());
                //push update
                updateService.sendUpdate(new CouponDelete(couponVO.getGuid()));
                //External Analytic
                ExternalAnalytics.trackDeleteCoupon(couponVO.getAggregatedCouponVO());
            }
        }
        CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
        try {
            // Called even when nothing was checked, with an empty GUID list.
            proxy.deleteCoupons(listId);
        } catch (RuntimeException e) {
            onError(e);
            return;
        }
        onResult(null);
    }
}
