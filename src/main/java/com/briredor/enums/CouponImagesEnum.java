/*
 * Gives each coupon image kind a stable int key, 0 for bar code through 2 for photos; PHOTO takes
 * its key from Const.PHOTOS.
 */
package com.briredor.enums;

public enum CouponImagesEnum {
    BAR_CODE(Const.BAR_CODE), PROMO_CODE(Const.PROMO_CODE), PHOTO(Const.PHOTOS);
    private int key;

    CouponImagesEnum(int theKey) {
        this.key = theKey;
    }

    public int getKey() {
        return key;
    }

    public final static class Const {
        public static final int BAR_CODE = 0;
        public static final int PROMO_CODE = 1;
        public static final int PHOTOS = 2;
    }
}
