package com.briredor.enums;

/**
 * Defining the states in which a bundle can be
 * <p/>
 * from server:
 * -> bundle that was fetched from the server, but not yet saved in the database
 * created locally:
 * -> newly created bundle, saved in database: can be for old bundle, which was edited or for newly create not yet synced to the server
 * -> bundle is being processed right now
 * -> bundle is already synced with the server
 *
 */
public enum BundleStatus {
    /**
     * Each constant carries a fixed int key from Const. getKey and valueOf(int) convert between
     * the two, so changing a Const value changes which constant an existing key maps to.
     */
    FROM_SERVER(Const.FROM_SERVER),
    SAVED(Const.SAVED),
    PROCESSING(Const.PROCESSING),
    PROCESSED(Const.PROCESSED),
    UNDEFINED(Const.UNDEFINED);
    private int key;

    private BundleStatus(int theKey) {
        this.key = theKey;
    }

    public int getKey() {
        return key;
    }

    /**
     * Overloads the built-in valueOf(String). Any key without a case, such as -1 or 7, returns
     * UNDEFINED rather than throwing.
     */
    public static BundleStatus valueOf(int theKey) {

        switch (theKey) {
            case Const.FROM_SERVER:
                return FROM_SERVER;
            case Const.SAVED:
                return SAVED;
            case Const.PROCESSING:
                return PROCESSING;
            case Const.PROCESSED:
                return PROCESSED;
            default:
                return UNDEFINED;
        }
    }

    private static final class Const {
        private static final int FROM_SERVER = 0;
        private static final int SAVED = 1;
        private static final int PROCESSING = 2;
        private static final int PROCESSED = 3;
        private static final int UNDEFINED = -1;
    }
}
