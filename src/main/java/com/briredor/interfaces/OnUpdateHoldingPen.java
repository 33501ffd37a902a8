package com.briredor.interfaces;

/**
 * Interface for notification about changes in Holding Pen coupons to be inserted
 */

public interface OnUpdateHoldingPen {

    /**
     * Notification about changes in Holding Pen coupons to be inserted
     */
    public void onCouponSize(int couponsToBeInsertedIntoStream);

}
