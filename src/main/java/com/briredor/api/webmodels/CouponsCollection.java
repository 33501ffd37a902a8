/*
 * Named ArrayList of CouponVO; subclassing keeps the element type visible to reflection.
 */
package com.briredor.api.webmodels;

import com.briredor.model.coupons.CouponVO;

import java.util.ArrayList;

public class CouponsCollection extends ArrayList<CouponVO>{

    public CouponsCollection() {

    }
}
