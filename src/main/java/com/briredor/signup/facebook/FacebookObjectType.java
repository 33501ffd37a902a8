package com.briredor.signup.facebook;

/**
 * Kind of object a shared link resolves to on the server ("user", "bundle" or "coupon").
 */
public enum FacebookObjectType {
    USER("user"),
    BUNDLE("bundle"),
    COUPON("coupon"),
    UNKNOWN("unknown");

    private final String name;

    FacebookObjectType(String name) {
        this.name = name;
    }

    /**
     * Case-insensitive; null or any other name gives UNKNOWN.
     */
    public static FacebookObjectType convert(String type) {
        for (FacebookObjectType value : values()) {
            if (value.name.equalsIgnoreCase(type)) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
