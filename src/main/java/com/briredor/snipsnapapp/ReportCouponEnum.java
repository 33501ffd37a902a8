/*
 * Lists the reasons a user can pick when reporting a coupon, each carrying the label text sent
 * with the report.
 */
package com.briredor.snipsnapapp;

public enum ReportCouponEnum {
    NOT_COUPON("Not coupon"),
    PRIVATE_INFORMATION("Private information"),
    SINGLE_USER("Single-use coupon or voucher"),
    MANUFACTURER("Manufacturer coupon"),
    OTHER("Other");

    private String text;

    ReportCouponEnum(String theText) {
        text = theText;
    }

    public String getText() {
        return text;
    }

}
