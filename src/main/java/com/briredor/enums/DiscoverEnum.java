/*
 * Names the kinds of discover feed entries and converts them from either an int key or a text tag.
 * Both lookups fall back to UNKNOWN, whose key is -1, so unmatched input yields a constant rather
 * than null. Keys differ from ordinals: REDEEMED is declared first but has key 5.
 */
package com.briredor.enums;

public enum DiscoverEnum {
    REDEEMED(Const.REDEEMED),
    SNIPPED(Const.SNIPPED),
    SNIPPED_GALLERY(Const.SNIPPED_GALLERY),
    CREATE_BUNDLE(Const.CREATE_BUNDLE),
    UPDATE_BUNDLE(Const.UPDATE_BUNDLE),
    FOLLOWING(Const.FOLLOWING),
    OFFER_COMPACT(Const.OFFER_COMPACT),
    PROMOTER_BUNDLE(Const.PROMOTED_BUNDLE),
    UNKNOWN(Const.UNKNOWN);

    private int key;

    DiscoverEnum(int theKey) {
        key = theKey;
    }

    public int getKey() {
        return key;
    }

    public static final class Const {
        public static final int FOLLOWING = 0;
        public static final int SNIPPED = 1;
        public static final int SNIPPED_GALLERY = 2;
        public static final int CREATE_BUNDLE = 3;
        public static final int UPDATE_BUNDLE = 4;
        public static final int REDEEMED = 5;
        public static final int OFFER_COMPACT = 6;
        public static final int PROMOTED_BUNDLE = 7;
        public static final int UNKNOWN = -1;
    }

    /**
     * Each key 0 to 7 maps to one constant, with 7 giving PROMOTER_BUNDLE; any other key gives
     * UNKNOWN.
     */
    public static DiscoverEnum getState(int theKey) {
        switch (theKey) {
            case Const.FOLLOWING:
                return FOLLOWING;
            case Const.SNIPPED:
                return SNIPPED;
            case Const.SNIPPED_GALLERY:
                return SNIPPED_GALLERY;
            case Const.CREATE_BUNDLE:
                return CREATE_BUNDLE;
            case Const.UPDATE_BUNDLE:
                return UPDATE_BUNDLE;
            case Const.REDEEMED:
                return REDEEMED;
            case Const.OFFER_COMPACT:
                return OFFER_COMPACT;
            case Const.PROMOTED_BUNDLE:
                return PROMOTER_BUNDLE;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Matching is exact and case sensitive, so "Redeemed" gives UNKNOWN, and a null value throws
     * NullPointerException because equals is called on it. No tag maps to SNIPPED_GALLERY, and
     * tags differ from constant names, such as "followed" for FOLLOWING.
     */
    public static DiscoverEnum valueof(String value) {
        return value.equals("redeemed") ? REDEEMED :
                value.equals("snipped") ? SNIPPED :
                        value.equals("created-bundle") ? CREATE_BUNDLE :
                                value.equals("updated-bundle") ? UPDATE_BUNDLE :
                                        value.equals("followed") ? FOLLOWING :
                                                value.equals("offer-compact")? OFFER_COMPACT:
                                                        value.equals("promoted-bundle") ? PROMOTER_BUNDLE :UNKNOWN;
    }

}
