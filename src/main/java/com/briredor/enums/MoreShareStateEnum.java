/*
 * Each of the four enabled or disabled states of the more and share controls carries a fixed int
 * key, 0 for MORE_DISABLE up to 3 for SHARE_ENABLE, matching declaration order.
 */
package com.briredor.enums;

public enum MoreShareStateEnum {
    MORE_DISABLE(Const.MORE_DISABLE), MORE_ENABLE(Const.MORE_ENABLE), SHARE_DISABLE(Const.SHARE_DISABLE), SHARE_ENABLE(Const.SHARE_ENABLE);
    private int key;

    MoreShareStateEnum(int theKey) {
        this.key = theKey;
    }

    public int getKey() {
        return key;
    }

    public final static class Const {
        public static final int MORE_DISABLE = 0;
        public static final int MORE_ENABLE = 1;
        public static final int SHARE_DISABLE = 2;
        public static final int SHARE_ENABLE = 3;
    }
}
