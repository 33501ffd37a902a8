package com.briredor.enums;

/**
 * Defining the states in which a coupon can be
 *
 * from server:
 *          -> coupon that was fetched from the server, but not yet saved in the database
 * created locally:
 *          -> newly created coupon, saved in database: can be for old coupon, which was edited or for newly create not yet synced to the server
 *          -> coupon is being processed right now
 *          -> coupon is already synced with the server
 *
 */
public enum CouponStatus {
    /**
     * UPLOADING is declared second but has key 5. The keys do not follow the declaration order, so
     * use getKey rather than ordinal().
     */
    FROM_SERVER(Constants.FROM_SERVER),
    SAVED(Constants.SAVED),
    UPLOADING(Constants.UPLOADING),
    PROCESSING(Constants.PROCESSING),
    PROCESSED(Constants.PROCESSED),
    INVALID(Constants.INVALID),
    UNDEFINED(Constants.UNDEFINED);
    private int key;

    private CouponStatus(int theKey){
        this.key = theKey;
    }

    public int getKey() {
        return key;
    }

    /**
     * Overloads the built-in valueOf(String). Any key without a case, including -1, returns
     * UNDEFINED rather than throwing.
     */
    public static CouponStatus valueOf(int theKey){

        switch (theKey){
            case Constants.FROM_SERVER:
                return FROM_SERVER;
            case Constants.SAVED:
                return SAVED;
            case Constants.PROCESSING:
                return PROCESSING;
            case Constants.PROCESSED:
                return PROCESSED;
            case Constants.INVALID:
                return INVALID;
            case Constants.UPLOADING:
                return UPLOADING;
            default:
                return UNDEFINED;
        }
    }

    /**
     * Each key must stay unique, or the switch in valueOf will not compile.
     */
    private final static class Constants {
        private static final int FROM_SERVER = 0;
        private static final int SAVED = 1;
        private static final int PROCESSING = 2;
        private static final int PROCESSED = 3;
        private static final int INVALID = 4;
        private static final int UPLOADING = 5;
        private static final int UNDEFINED = -1;
    }
}
