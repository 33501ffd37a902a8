package com.briredor.interfaces;

import com.briredor.model.coupons.CouponVO;

/**
 * Callback reporting either the coupon updated by a submit or no change.
 */
public interface OnCouponSubmitStatusUpdatedListener {

	void onCouponSubmitStatusUpdated(CouponVO updatedItem);
	
    void onNothingUpdated();
}
