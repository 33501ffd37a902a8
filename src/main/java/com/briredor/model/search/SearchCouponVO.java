/*
 * Gson model for a page of coupon search results: a total, a page number and a list of coupons.
 */
package com.briredor.model.search;

import com.google.gson.annotations.SerializedName;
import com.briredor.model.coupons.CouponVO;

import java.util.List;

public class SearchCouponVO {
	
	public final static String TOTAL_COUPONS = "total";
	public final static String RESULT = "results";
	public final static String NEXT_PAGE = "next_page";
	
	/**
	 * Maps the "total" key; results maps "results".
	 */
	@SerializedName(TOTAL_COUPONS)
	private int totalCoupons;

	/**
	 * No annotation, so Gson matches it by its field name, "next_page".
	 */
	private int next_page;

	@SerializedName(RESULT)
	private List<CouponVO> coupons;
	
	public int getTotalCoupons() {
		return totalCoupons;
	}

	public void setTotalCoupons(int totalCoupons) {
		this.totalCoupons = totalCoupons;
	}

	

	public int getNext_page() {
		return next_page;
	}

	public void setNext_page(int next_page) {
		this.next_page = next_page;
	}

	public List<CouponVO> getCoupons() {
		return coupons;
	}

	public void setCoupons(List<CouponVO> coupons) {
		this.coupons = coupons;
	}
	
	
	
	@Override
	public String toString() {
		return "SearchCouponVO [totalCoupons= " + totalCoupons + ", nextPage= " + next_page + ", coupons= " + coupons + "]";
	}

}
