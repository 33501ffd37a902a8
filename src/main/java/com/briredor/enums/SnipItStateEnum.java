/*
 * Lists the states of a coupon's snip and redeem control, each with an int key, and turns saved
 * keys back into states. getState restores the general states, while
 * getSnipStateForSingleUseCoupon maps a key to one of the two default outcomes for a single-use
 * coupon.
 */
package com.briredor.enums;

public enum SnipItStateEnum {
    SNIP_IT(Const.SNIP_IT), TAP_TO_REDEEM(Const.TAP_TO_REDEEM), IT_WORKED(Const.IT_WORKED), IT_DONT_WORKED(Const.IT_DONT_WORKED), IT_WORKED_ENABLE(Const.IT_WORKED_ENABLE)
    , SNIP(Const.SNIP), SNIPED(Const.SNIPED), IT_WORKED_DEFAULT(Const.IT_WORKED_DEFAULT)
    ,IT_DONT_WORKED_DEFAULT(Const.IT_DONT_WORKED_DEFAULT),REDEEM_PREVIEW(Const.REDEEM_PREVIEW)
    ,VIEW_COUPON_PREVIEW(Const.VIEW_COUPON_PREVIEW),SNIP_PREVIEW(Const.SNIP_PREVIEW);
    private int key;

    SnipItStateEnum(int theKey) {
        this.key = theKey;
    }

    public int getKey() {
        return key;
    }

    public final static class Const {
        public static final int SNIP_IT = 0;
        public static final int TAP_TO_REDEEM = 1;
        public static final int IT_WORKED = 2;
        public static final int IT_DONT_WORKED = 3;
        public static final int IT_WORKED_ENABLE = 4;
        public static final int SNIP = 5;
        public static final int SNIPED = 6;
        public static final int IT_WORKED_DEFAULT = 7;
        public static final int IT_DONT_WORKED_DEFAULT = 8;
        /**
         * Preview keys are not in declaration order: SNIP_PREVIEW is declared last but holds 9,
         * below REDEEM_PREVIEW at 10.
         */
        public static final int REDEEM_PREVIEW = 10;
        public static final int VIEW_COUPON_PREVIEW = 11;
        public static final int SNIP_PREVIEW = 9;
    }

    /**
     * Covers keys 0 to 8; the preview keys 9, 10 and 11 and any unknown key, such as -1, return
     * SNIP_IT.
     */
    public static SnipItStateEnum getState(int theKey) {
        switch (theKey) {
            case Const.SNIP_IT:
                return SNIP_IT;
            case Const.TAP_TO_REDEEM:
                return TAP_TO_REDEEM;
            case Const.IT_WORKED:
                return IT_WORKED;
            case Const.IT_DONT_WORKED:
                return IT_DONT_WORKED;
            case Const.IT_WORKED_ENABLE:
                return IT_WORKED_ENABLE;
            case Const.SNIP:
                return SNIP;
            case Const.SNIPED:
                return SNIPED;
            case Const.IT_WORKED_DEFAULT:
                return IT_WORKED_DEFAULT;
            case Const.IT_DONT_WORKED_DEFAULT:
                return IT_DONT_WORKED_DEFAULT;
            default:
                return SNIP_IT;
        }
    }

    /**
     * Key 2 (IT_WORKED) gives IT_WORKED_DEFAULT and key 4 (IT_WORKED_ENABLE) gives
     * IT_DONT_WORKED_DEFAULT; every other key, including 3, also gives IT_WORKED_DEFAULT.
     */
    public static SnipItStateEnum getSnipStateForSingleUseCoupon(int theKey) {
        switch (theKey) {
            case Const.IT_WORKED:
                return IT_WORKED_DEFAULT;
            case Const.IT_WORKED_ENABLE:
                return IT_DONT_WORKED_DEFAULT;
            default:
                return IT_WORKED_DEFAULT;
        }
    }

}
