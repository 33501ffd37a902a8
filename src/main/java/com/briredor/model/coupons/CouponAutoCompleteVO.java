/*
 * Mutable holder for one autocomplete entry with store name, image URL, coupon name, metches and
 * defaultIcon values; each field has a plain getter and setter, and nothing is validated or
 * derived.
 */
package com.briredor.model.coupons;

public final class CouponAutoCompleteVO {
	
	private String storeName;
	private String imageUrl;
	private String couponName;
	private int metches;
	private int defaultIcon;
	/**
	 * Defaults to true, so an entry counts as a store until setStore(false) is called.
	 */
	private boolean isStore = true;
	
	public String getStoreName() {
		return storeName;
	}
	
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public int getMetches() {
		return metches;
	}
	
	public void setMetches(int metches) {
		this.metches = metches;
	}
	
	public int getDefaultIcon() {
		return defaultIcon;
	}
	
	public void setDefaultIcon(int defaultIcon) {
		this.defaultIcon = defaultIcon;
	}
	
	public String getCouponName() {
		return couponName;
	}
	
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public boolean isStore() {
		return isStore;
	}

	public void setStore(boolean isStore) {
		this.isStore = isStore;
	}
}
