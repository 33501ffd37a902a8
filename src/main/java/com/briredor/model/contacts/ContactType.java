/*
 * Identifies where a friend came from (phone book, Facebook or Twitter) and maps it to the integer
 * stored in the contact_type column.
 */
package com.briredor.model.contacts;

public enum ContactType {
    PHONE(Constants.PHONE),
    FACEBOOK(Constants.FACEBOOK),
    TWITTER(Constants.TWITTER),
    UNKNOWN(Constants.UNKNOWN);

    private int key;

    private ContactType(int theKey) {
        this.key = theKey;
    }

    public int getKey() {
        return key;
    }


    /**
     * Turns a stored contact_type key back into an enum. 1, 2 and 3 map to PHONE, FACEBOOK and
     * TWITTER, and every other value, including -1, gives UNKNOWN.
     */
    public static ContactType valueOf(int theKey) {
        ContactType type;
        switch (theKey) {
            case Constants.PHONE:
                type = PHONE;
                break;
            case Constants.FACEBOOK:
                type = FACEBOOK;
                break;
            case Constants.TWITTER:
                type = TWITTER;
                break;
            case Constants.UNKNOWN:
            default:
                type = UNKNOWN;
                break;
        }
        return type;
    }

    /**
     * Shared compile-time keys, used both as the constructor arguments above and as the switch
     * labels in valueOf.
     */
    private final class Constants {
        public final static int PHONE = 1;
        public final static int FACEBOOK = 2;
        public final static int TWITTER = 3;
        public static final int UNKNOWN = -1;
    }

}
