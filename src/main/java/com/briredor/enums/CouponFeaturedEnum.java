/*
 * Ties each coupon highlight level to a fixed int key and turns stored keys back into constants.
 * Keys follow the Const table, not declaration order, so ordinal() must not stand in for getKey();
 * FEATURED is 1 while DEFAULT_VALUE is 0.
 */
package com.briredor.enums;

public enum CouponFeaturedEnum {
    FEATURED(Const.FEATURED), SPECIAL(Const.SPECIAL), STAFF_PICK(Const.STAFF_PICK), VERIFIED(Const.VERIFIED), DEFAULT_VALUE(Const.DEFAULT);

    private int key;

    CouponFeaturedEnum(int theKey) {
        this.key = theKey;
    }

    public int getKey() {
        return key;
    }

    public final static class Const {
        public static final int DEFAULT = 0;
        public static final int FEATURED = 1;
        public static final int SPECIAL = 2;
        public static final int VERIFIED = 3;
        public static final int STAFF_PICK = 4;
    }

    /**
     * Key 0 and any key outside 1 to 4, such as 7 or -1, fall to default and return DEFAULT_VALUE.
     */
    public static CouponFeaturedEnum getState(int theKey) {
        switch (theKey) {
            case Const.FEATURED:
                return FEATURED;
            case Const.SPECIAL:
                return SPECIAL;
            case Const.VERIFIED:
                return VERIFIED;
            case Const.STAFF_PICK:
                return STAFF_PICK;
            default:
                return DEFAULT_VALUE;
        }
    }

    /**
     * Maps keys exactly as getState does, case by case.
     */
    public static CouponFeaturedEnum getSnipStateForSingleUseCoupon(int theKey) {
        switch (theKey) {
            case Const.FEATURED:
                return FEATURED;
            case Const.SPECIAL:
                return SPECIAL;
            case Const.VERIFIED:
                return VERIFIED;
            case Const.STAFF_PICK:
                return STAFF_PICK;
            default:
                return DEFAULT_VALUE;
        }
    }

}
