package com.briredor.enums;

/**
 * There are no int keys here, so only the constant itself identifies the mode.
 */
public enum CouponsViewStateEnum {
    TORGE_MODE, // this is vales that return tore name to Ui. Default value
    NORMAL_MODE, // this is for values that return coupons name to UI
    EDIT_MODE // this is for values that return coupon name to UI in edit mode
}
