/*
 * Maps each kind of contact data to the integer key stored in the type column, and maps keys back
 * to the enum.
 */
package com.briredor.model.contacts;

public enum ContactDataType {
    PHONE(Constants.PHONE),
    EMAIL(Constants.EMAIL),
    UNKNOWN(Constants.UNKNOWN);

    private int key;

    private ContactDataType(int theKey) {
        this.key = theKey;
    }

    public int getKey() {
        return key;
    }


    /**
     * Reverses getKey for values read from storage. Any key other than 1 or 2, such as 0 or 7,
     * falls through to UNKNOWN instead of failing. It overloads the built-in valueOf(String) by
     * parameter type.
     */
    public static ContactDataType valueOf(int theKey) {
        ContactDataType type;
        switch (theKey) {
            case Constants.PHONE:
                type = PHONE;
                break;
            case Constants.EMAIL:
                type = EMAIL;
                break;

            case Constants.UNKNOWN:
            default:
                type = UNKNOWN;
                break;
        }
        return type;
    }

    /**
     * Holding the keys here lets the same compile-time constants feed both the enum constructors
     * and the switch labels in valueOf.
     */
    private final class Constants {
        public final static int PHONE = 1;
        public final static int EMAIL = 2;
        public static final int UNKNOWN = -1;
    }

}
