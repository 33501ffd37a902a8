/*
 * Numbers the two sides of a coupon photo; keys start at 1, so FRONT is 1 and BACK is 2, unlike
 * their ordinals.
 */
package com.briredor.enums;

public enum  CouponPhotoImageIndex {

    FRONT(Const.FRONT), BACK(Const.BACK);

    private int key;

    CouponPhotoImageIndex(int theKey) {
        this.key = theKey;
    }

    public int getKey() {
        return key;
    }

    public final static class Const {
        public static final int FRONT = 1;
        public static final int BACK = 2;
    }

}
