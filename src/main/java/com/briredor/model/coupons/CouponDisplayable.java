/*
 * Builds rows for a coupon list from a TopCouponsResponse.Result, from a CouponVO, or from a plain
 * string for a row that is not a coupon. Instances come only from the three static create methods,
 * which copy source fields through the setters and keep a reference to the coupon they were built
 * from, so callers can reach fields that are not copied. Rows stay mutable afterwards, for example
 * for the checked flag and the ranking. The natural order sorts by expirationDate ascending and
 * puts rows without one last.
 */
package com.briredor.model.coupons;

import android.text.SpannableString;

import com.briredor.api.webmodels.TopCouponsResponse;
import com.briredor.enums.CouponFeaturedEnum;
import com.briredor.utils.DateUtils;

public final class CouponDisplayable implements Comparable<CouponDisplayable> {
	
	private long id;
	private boolean isCoupon;
	private String title;
	private String description;
	private String product;
	private int percents;
	private CharSequence expiration;
	private int attempts;
	private String storeName;
	private boolean isChecked;
	private String imageThumbUrl;
	private String guid;
	private Double expirationDate;
	private int couponType;
	private boolean isFeatured;
	private boolean isDisabled;
	private boolean isLocationRestricted;
	
	private CouponVO aggregatedCouponVO;
	private CouponFeaturedEnum featuredType;
	private Double redeemAt;

	private int redeemStatus;
	
	private String storeImageUrl;
	private String publisherImageUrl;
	
	private Integer couponRanking;
	
	/**
	 * Private so the create factories are the only way to build a row; couponRanking starts null
	 * and stays so until setCouponRanking is called.
	 */
	private CouponDisplayable(){
		couponRanking = null;
	}
	
	/**
	 * Set only by the Result factory, as aggregatedCouponVO is set only by the CouponVO factory; a
	 * row holds at most one of them, and a string row holds neither.
	 */
	private TopCouponsResponse.Result aggregatedTopCoupon;
	
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Copies a top-coupon result. The expiration text is left empty and expirationDate is 0.0
	 * rather than null, so compareTo treats these rows as dated at 0, which puts them ahead of
	 * undated rows and of any row with a larger date.
	 */
	public static CouponDisplayable create(final TopCouponsResponse.Result theCoupon) {
		final CouponDisplayable coupon = new CouponDisplayable();
		coupon.setId(theCoupon.owner_id);
		coupon.setCoupon(true);
			coupon.setTitle(theCoupon.face_value);
			coupon.setDescription(theCoupon.offer_details);
			coupon.setProduct(theCoupon.product);
			coupon.setExpiration("");
			coupon.setExpirationDate(0.0);
			
			final int red = theCoupon.redemptions;
			final int att = theCoupon.attempts;
			// With zero attempts the rate is skipped, percents keeps its default of 0 and no
			// division by zero happens. Otherwise it is redemptions over attempts times 100,
			// truncated: 3 of 8 gives 37.5, stored as 37.
			if (att != 0) {
				coupon.setPercents((int) ((double) red * 1.0 / (double) att * 100.0));
			}
			coupon.setAttempts(theCoupon.attempts);
				
			coupon.setProduct(theCoupon.product);
			coupon.setStoreName(theCoupon.store);
			coupon.setImageThumbUrl(theCoupon.image_thumb_url);
			coupon.setGuid(theCoupon.guid);
			coupon.setCouponType(theCoupon.coupon_type);
			
			coupon.setFeatured(theCoupon.is_featured);
			coupon.setFeaturedType(CouponFeaturedEnum.getState(theCoupon.feature_type));
			coupon.setRedeemAt(theCoupon.redeemed_at);
			
			
			coupon.setRedeemStatus(theCoupon.redeem_status);
			coupon.setDisabled(theCoupon.disabled);
			coupon.setLocationRestricted(theCoupon.location_restricted);

			
			coupon.setStoreImageUrl(theCoupon.store_image_url);
			
			coupon.aggregatedTopCoupon = theCoupon;
		return coupon;
	}

	/**
	 * Unlike the Result factory, this formats an expiration text and copies the publisher image
	 * URL. getId is unboxed with longValue, so a coupon with a null id throws
	 * NullPointerException.
	 */
	public static CouponDisplayable create(final CouponVO theCoupon) {
		final CouponDisplayable coupon = new CouponDisplayable();
		coupon.setId(theCoupon.getId().longValue());
		coupon.setCoupon(true);
		coupon.setTitle(theCoupon.getFaceValue());
		coupon.setDescription(theCoupon.getOfferDetails());
		// Only a non-null, positive expiration is formatted and stored; otherwise the text is an
		// empty SpannableString and expirationDate stays null, so compareTo sorts the row after
		// all dated rows.
		if ((theCoupon.getExpirationDateDouble() != null) && (theCoupon.getExpirationDateDouble() > 0)) {
			final CharSequence expiration = DateUtils.expirationDate(theCoupon.getExpirationDateDouble());
			coupon.setExpiration(expiration);
			coupon.setExpirationDate(theCoupon.getExpirationDateDouble());
		} else {
			coupon.setExpiration(new SpannableString(""));
		}
		coupon.setProduct(theCoupon.getProduct());
		coupon.setPercents(theCoupon.getPercents());
		coupon.setAttempts(theCoupon.getAttempts());
		coupon.setProduct(theCoupon.getProduct());
		coupon.setStoreName(theCoupon.getStore());
		coupon.setImageThumbUrl(theCoupon.getImageThumbUrl());
		coupon.setGuid(theCoupon.getGuid());
		coupon.setCouponType(theCoupon.getCouponType());
		coupon.setFeatured(theCoupon.isFeatured());
		coupon.setFeaturedType(theCoupon.getCouponFeaturedState());
		coupon.setRedeemAt(theCoupon.getRedeemAt());
		coupon.setRedeemStatus(theCoupon.getRedeemStatus());
		coupon.setDisabled(theCoupon.isDisabled());
		coupon.setStoreImageUrl(theCoupon.getStoreImageUrl());
		coupon.setPublisherImageUrl(theCoupon.getPublisherImageUrl());
		coupon.setLocationRestricted(theCoupon.isLocationRestricted());
		coupon.aggregatedCouponVO = theCoupon;
		return coupon;
	}

	/**
	 * Builds a row with isCoupon false whose title carries the given string; every other field
	 * keeps its default, so expirationDate is null and the row sorts after dated ones.
	 */
	public static CouponDisplayable create(final String theDate) {
		final CouponDisplayable coupon = new CouponDisplayable();
		coupon.setCoupon(false);
		coupon.setTitle(theDate);
		return coupon;
	}

	/**
	 * Null unless the row came from the CouponVO factory.
	 */
	public CouponVO getAggregatedCouponVO() {
		return aggregatedCouponVO;
	}
	
	/**
	 * Null unless the row came from the Result factory.
	 */
	public TopCouponsResponse.Result getAggregatedTopCoupon() {
		return aggregatedTopCoupon;
	}
	
	public String getImageThumbUrl() {
		return imageThumbUrl;
	}

	public void setImageThumbUrl(final String theImageThumbUrl) {
		imageThumbUrl = theImageThumbUrl;
	}

	public long getId() {
		return id;
	}

	public void setId(final long theId) {
		id = theId;
	}

	public boolean isCoupon() {
		return isCoupon;
	}

	public void setCoupon(final boolean theIsCoupon) {
		isCoupon = theIsCoupon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String theTitle) {
		title = theTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String theDescription) {
		description = theDescription;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(final String theProduct) {
		product = theProduct;
	}

	public int getPercents() {
		return percents;
	}

	public void setPercents(final int thePercents) {
		percents = thePercents;
	}

	public CharSequence getExpiration() {
		return expiration;
	}

	public void setExpiration(final CharSequence theExpiration) {
		expiration = theExpiration;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(final boolean theIsChecked) {
		isChecked = theIsChecked;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(final int theAttempts) {
		attempts = theAttempts;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(final String theStoreName) {
		storeName = theStoreName;
	}

	public Double getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(final Double theExpirationDate) {
		expirationDate = theExpirationDate;
	}

	public int getCouponType() {
		return couponType;
	}

	public void setCouponType(final int theCouponType) {
		couponType = theCouponType;
	}
	
	/**
	 * Leaves out isLocationRestricted, storeImageUrl, publisherImageUrl and both source objects.
	 */
	@Override
	public String toString() {
		return "CouponDisplayable [id=" + id + ", isCoupon=" + isCoupon + ", title=" + title + ", description=" + description + ", product="
				+ product + ", percents=" + percents + ", expiration=" + expiration + ", attempts=" + attempts + ", storeName=" + storeName
				+ ", isChecked=" + isChecked + ", imageThumbUrl=" + imageThumbUrl + ", guid=" + guid + ", expirationDate=" + expirationDate
				+ ", couponType=" + couponType + ", isFeatured=" + isFeatured + ", featuredType=" + featuredType + ", redeemAt=" + redeemAt
				+ ", redeemStatus=" + redeemStatus + ", couponRanking=" + couponRanking + ", isDisabled=" + isDisabled + "]";
	}

	/**
	 * Rows with an expirationDate come first, in ascending order; two rows without one compare
	 * equal, and a row without one sorts after any row with one.
	 */
	@Override
	public int compareTo(CouponDisplayable another) {
		int retVal = -1;
		if (another.expirationDate == null) {
			if (expirationDate == null) {				
				retVal = 0;				
			} else {
				retVal = -1;				
			}
		} else if (expirationDate == null) {
			// coupons without an expiration date go after dated ones
			retVal = 1;
		} else {
			// Both dates are truncated to whole units before comparing, so 100.2 and 100.9 compare
			// as equal.
			long expThis = getExpirationDate().longValue();
			long expAnother = another.getExpirationDate().longValue();
			
			if (expThis == expAnother) {
				retVal = 0;				
			} else if (expThis < expAnother){
				retVal = -1;				
			} else {
				retVal = 1;
			}
		}
		
		return retVal;
	}

	public boolean isFeatured() {
		return isFeatured;
	}

	public void setFeatured(boolean isFeatured) {
		this.isFeatured = isFeatured;
	}

	public boolean isDisabled() {
		return isDisabled;
	}

	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}

	public boolean isLocationRestricted() {
		return isLocationRestricted;
	}

	public void setLocationRestricted(boolean isLocationRestricted) {
		this.isLocationRestricted = isLocationRestricted;
	}

	public CouponFeaturedEnum getFeaturedType() {
		return featuredType;
	}

	public void setFeaturedType(CouponFeaturedEnum featuredType) {
		this.featuredType = featuredType;
	}

	public Double getRedeemAt() {
		return redeemAt;
	}

	public void setRedeemAt(Double redeemAt) {
		this.redeemAt = redeemAt;
	}

	public int getRedeemStatus() {
		return redeemStatus;
	}

	public void setRedeemStatus(int redeemStatus) {
		this.redeemStatus = redeemStatus;
	}

	/**
	 * Boxed, so callers must check for null before unboxing.
	 */
	public Integer getCouponRanking() {
		return couponRanking;
	}
	
	public void setCouponRanking(Integer couponRanking) {
		this.couponRanking = couponRanking;
	}

	public String getStoreImageUrl() {
		return storeImageUrl;
	}

	public void setStoreImageUrl(String storeImageUrl) {
		this.storeImageUrl = storeImageUrl;
	}

	public String getPublisherImageUrl() {
		return publisherImageUrl;
	}

	public void setPublisherImageUrl(String publisherImageUrl) {
		this.publisherImageUrl = publisherImageUrl;
	}
	
}
