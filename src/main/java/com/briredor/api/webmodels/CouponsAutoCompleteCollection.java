/*
 * Named ArrayList of CouponAutoCompleteVO; subclassing keeps the element type visible to
 * reflection through getGenericSuperclass.
 */
package com.briredor.api.webmodels;

import com.briredor.model.coupons.CouponAutoCompleteVO;

import java.util.ArrayList;

public class CouponsAutoCompleteCollection extends ArrayList<CouponAutoCompleteVO> {
	public CouponsAutoCompleteCollection(){ 
    }
}
