package com.briredor.model.coupons;

import java.util.List;

/**
 * A titled list of recommended coupons, as parsed by RecommendedJsonHandler.
 */
public class RecommendedCouponVO {

	private int id;
	private String title;
	private List<CouponVO> couponList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<CouponVO> getCouponList() {
		return couponList;
	}

	public void setCouponList(List<CouponVO> couponList) {
		this.couponList = couponList;
	}
}
