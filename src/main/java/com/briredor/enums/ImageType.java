/*
 * Gives each image owner kind an int key: 0 for coupon, 1 for store.
 */
package com.briredor.enums;

public enum ImageType {
    COUPON(Const.COUPON), STORE(Const.STORE);
    private int key;

    ImageType(int theKey) {
        this.key = theKey;
    }

    public int getKey() {
        return key;
    }

    public final static class Const {
        public static final int COUPON = 0;
        public static final int STORE = 1;
    }
}
