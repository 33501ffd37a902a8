package com.briredor.interfaces;

/**
 * Interface for notification that Stream completed loading
 */

public interface OnCouponLoaded {

    /**
     * Notification that Stream completed loading
     */
    public void couponLoaded(String couponCode);

}
