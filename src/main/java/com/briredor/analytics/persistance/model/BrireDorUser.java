/*
 * Holds one user's profile details and activity counters as a Gson-mapped model. Each private
 * field carries a SerializedName key, and plain getters and setters read and write the fields with
 * no checks. Counters are ints, flags are booleans, the history fields are lists of strings, and
 * the last known position is a nested LastLocation.
 */
package com.briredor.analytics.persistance.model;

import com.google.gson.annotations.SerializedName;
import com.briredor.locationlistener.LastLocation;

import java.util.List;

/**
 * Gson reads and writes these fields directly rather than through the accessors, so the JSON keys
 * come from the annotations. Renaming a Java field keeps the same key, while changing an
 * annotation value changes the JSON.
 */
public class BrireDorUser extends GsonObject{
	
	/**
	 * userId is an int here, so JSON ids must fit in an int for Gson to read them into this field.
	 */
	@SerializedName("userId")
	private int userId;
	@SerializedName("deviceId")
	private String deviceId;
	@SerializedName("facebookId")
	private String facebookId;
	@SerializedName("email")
	private String email;
	@SerializedName("firstName")
	private String firstName;
	@SerializedName("lastName")
	private String lastName;
	@SerializedName("hasAvatar")
	private boolean hasAvatar;
	
	/**
	 * When a key is missing from the JSON, Gson leaves the field as it is, so the numeric counters
	 * stay 0 and the booleans stay false.
	 */
	@SerializedName("couponCount")
	private int couponCount;
	@SerializedName("totalSnips")
	private int totalSnips;
	@SerializedName("totalSnaps")
	private int totalSnaps;
	/**
	 * List and String fields stay null when their key is absent, so callers must handle null
	 * rather than expect an empty list.
	 */
	@SerializedName("storesRedeemed")
	private List<String> storesRedeemed;
	@SerializedName("storesSnipped")
	private List<String> storesSnipped;
	@SerializedName("totalSessions")
	private int totalSessions; 
	@SerializedName("hasAddedToBundle")
	private boolean hasAddedToBundle;
	@SerializedName("categoriesSnipped")
	private List<String> categoriesSnipped;
	@SerializedName("screensViewed")
	private List<String> screensViewed;
	@SerializedName("totalRedeems")
	private int totalRedeems;
	@SerializedName("deletedCoupons")
	private int deletedCoupons;
	@SerializedName("hasFollowed")
	private boolean hasFollowed;
	@SerializedName("hasSearched")
	private boolean hasSearched;
	@SerializedName("placesVisited")
	private List<String> placesVisited;
	@SerializedName("lastLocation")
	private LastLocation lastLocation;
	@SerializedName("couponsShared")
	private int couponsShared;
	@SerializedName("viewedPrivacyPolicy")
	private boolean viewedPrivacyPolicy;
	@SerializedName("viewedTermsOfService")
	private boolean viewedTermsOfService;
	@SerializedName("gender")
	private String gender;
	
	/**
	 * Boolean accessors use a has prefix while the fields keep the JSON wording; for example,
	 * field viewedPrivacyPolicy is read by hasViewedPrivacyPolicy.
	 */
	public boolean hasAddedToBundle() {
		return hasAddedToBundle;
	}
	public void setHasAddedToBundle(boolean hasAddedToBundle) {
		this.hasAddedToBundle = hasAddedToBundle;
	}
	public boolean hasAvatar() {
		return hasAvatar;
	}
	public void setHasAvatar(boolean hasAvatar) {
		this.hasAvatar = hasAvatar;
	}
	public boolean hasFollowed() {
		return hasFollowed;
	}
	public void setHasFollowed(boolean hasFollowed) {
		this.hasFollowed = hasFollowed;
	}
	public boolean hasSearched() {
		return hasSearched;
	}
	public void setHasSearched(boolean hasSearched) {
		this.hasSearched = hasSearched;
	}
	public boolean hasViewedPrivacyPolicy() {
		return viewedPrivacyPolicy;
	}
	public void setViewedPrivacyPolicy(boolean viewedPrivacyPolicy) {
		this.viewedPrivacyPolicy = viewedPrivacyPolicy;
	}
	public boolean hasViewedTermsOfService() {
		return viewedTermsOfService;
	}
	public void setViewedTermsOfService(boolean viewedTermsOfService) {
		this.viewedTermsOfService = viewedTermsOfService;
	}
	/**
	 * These accessors are plain field reads and writes with no range checks, so negative counts or
	 * null values pass through unchanged.
	 */
	public int getCouponCount() {
		return couponCount;
	}
	public void setCouponCount(int couponCount) {
		this.couponCount = couponCount;
	}
	public int getCouponsShared() {
		return couponsShared;
	}
	public void setCouponsShared(int couponsShared) {
		this.couponsShared = couponsShared;
	}
	public int getDeletedCoupons() {
		return deletedCoupons;
	}
	public void setDeletedCoupons(int deletedCoupons) {
		this.deletedCoupons = deletedCoupons;
	}
	public int getTotalRedeems() {
		return totalRedeems;
	}
	public void setTotalRedeems(int totalRedeems) {
		this.totalRedeems = totalRedeems;
	}
	public int getTotalSessions() {
		return totalSessions;
	}
	public void setTotalSessions(int totalSessions) {
		this.totalSessions = totalSessions;
	}
	public int getTotalSnaps() {
		return totalSnaps;
	}
	public void setTotalSnaps(int totalSnaps) {
		this.totalSnaps = totalSnaps;
	}
	public int getTotalSnips() {
		return totalSnips;
	}
	public void setTotalSnips(int totalSnips) {
		this.totalSnips = totalSnips;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	/**
	 * LastLocation is written and read as a nested JSON object under the key lastLocation.
	 */
	public LastLocation getLastLocation() {
		return lastLocation;
	}
	public void setLastLocation(LastLocation lastLocation) {
		this.lastLocation = lastLocation;
	}
	/**
	 * The list setters store the given list itself and the getters return that same list, so a
	 * caller that edits the returned list changes this object's data.
	 */
	public List<String> getCategoriesSnipped() {
		return categoriesSnipped;
	}
	public void setCategoriesSnipped(List<String> categoriesSnipped) {
		this.categoriesSnipped = categoriesSnipped;
	}
	public List<String> getScreensViewed() {
		return screensViewed;
	}
	public void setScreensViewed(List<String> screensViewed) {
		this.screensViewed = screensViewed;
	}
	public List<String> getPlacesVisited() {
		return placesVisited;
	}
	public void setPlacesVisited(List<String> placesVisited) {
		this.placesVisited = placesVisited;
	}
	public List<String> getStoresRedeemed() {
		return storesRedeemed;
	}
	public void setStoresRedeemed(List<String> storesRedeemed) {
		this.storesRedeemed = storesRedeemed;
	}
	public List<String> getStoresSnipped() {
		return storesSnipped;
	}
	public void setStoresSnipped(List<String> storesSnipped) {
		this.storesSnipped = storesSnipped;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getFacebookId() {
		return facebookId;
	}
	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
