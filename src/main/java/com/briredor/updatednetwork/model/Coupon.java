/*
 * Gson-mapped coupon as returned by the coupon endpoint in BrireDorApi. Each field is filled from
 * the JSON key named in its SerializedName, and the getters only read those values back. Nothing
 * is converted on the way in, so dates, face value and savings stay raw strings for callers to
 * parse. Keys missing from the JSON leave Java defaults (null, 0, false), except the two list
 * fields, which start empty. Only the click-pixel URL has a setter.
 */
package com.briredor.updatednetwork.model;

import com.google.gson.annotations.SerializedName;
import com.briredor.analytics.persistance.model.GsonObject;

import java.util.ArrayList;
import java.util.List;

public class Coupon extends GsonObject {
	/**
	 * Gson builds instances through this no-argument constructor, which is what lets the list
	 * initializers below run; keep it if fields are added.
	 */
	public Coupon() {
	}

	@SerializedName("guid")
	private String guid;

	@SerializedName("store_guid")
	private String storeGuid;

	/**
	 * Stored as the raw JSON string with no parsing or validation, like start_date, created_at,
	 * updated_at and redeemed_at.
	 */
	@SerializedName("expiration_date")
	private String expirationDate;

	@SerializedName("start_date")
	private String startDate;

	/**
	 * A missing is_single_use key reads as false, indistinguishable from an explicit false; the
	 * same holds for every boolean field here.
	 */
	@SerializedName("is_single_use")
	private boolean isSingleUse;

	/**
	 * A string rather than a number, so any arithmetic on the face value needs parsing by the
	 * caller first.
	 */
	@SerializedName("face_value")
	private String faceValue;

	@SerializedName("offer_details")
	private String offerDetails;

	/**
	 * The numeric store_id and the string store_guid come from separate keys; nothing in this
	 * class ties one to the other.
	 */
	@SerializedName("store_id")
	private int storeId;

	@SerializedName("promo_code")
	private String promoCode;

	@SerializedName("coupon_type")
	private int couponType;

	@SerializedName("passbook_enabled")
	private boolean passbookEnabled;

	@SerializedName("product")
	private String product;

	@SerializedName("url")
	private String url;

	@SerializedName("legalese")
	private String legalese;

	@SerializedName("restrictions")
	private String restrictions;

	@SerializedName("barcode_type")
	private String barcodeType;

	@SerializedName("barcode_url")
	private String barcodeUrl;

	/**
	 * is_featured and featured are distinct JSON keys with their own fields and getters; neither
	 * falls back to the other.
	 */
	@SerializedName("is_featured")
	private boolean isFeatured;

	@SerializedName("featured")
	private boolean featured;

	@SerializedName("feature_type")
	private int featureType;

	@SerializedName("reported")
	private boolean reported;

	@SerializedName("presentable")
	private boolean presentable;

	@SerializedName("version")
	private int version;

	@SerializedName("image_url")
	private String imageUrl;

	@SerializedName("image_thumb_url")
	private String imageThumbUrl;

	/**
	 * Starts as an empty list, so a response with no photos key gives callers an empty list rather
	 * than null; thumbs follows the same rule.
	 */
	@SerializedName("photos")
	private List<String> photos = new ArrayList<String>();

	@SerializedName("thumbs")
	private List<String> thumbs = new ArrayList<String>();

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("updated_at")
	private String updatedAt;

	@SerializedName("attempts")
	private int attempts;

	@SerializedName("redemptions")
	private int redemptions;

	@SerializedName("store")
	private String store;

	@SerializedName("store_image_url")
	private String storeImageUrl;

	@SerializedName("success_rate")
	private int successRate;

	@SerializedName("redeem_url")
	private String redeemUrl;

	@SerializedName("owner_id")
	private int ownerId;

	@SerializedName("redeem_status")
	private int redeemStatus;

	@SerializedName("redeemed_at")
	private String redeemedAt;

	@SerializedName("is_public")
	private boolean isPublic;

	@SerializedName("sharable")
	private boolean sharable;

	@SerializedName("is_ecommerce")
	private boolean isEcommerce;

	@SerializedName("disabled")
	private boolean disabled;

	@SerializedName("location_restricted")
	private boolean locationRestricted;

	@SerializedName("snips")
	private int snips;

	@SerializedName("num_snips")
	private int numSnips;

	@SerializedName("num_redemptions")
	private int numRedemptions;

	@SerializedName("num_views")
	private int numViews;

	@SerializedName("num_impressions")
	private int numImpressions;

	@SerializedName("is_processed")
	private boolean isProcessed;

	@SerializedName("num_comments")
	private int numComments;

	@SerializedName("savings")
	private String savings;

	/**
	 * The Java name differs from the JSON key szclickpixel; only the field is renamed, so
	 * serialization still writes szclickpixel.
	 */
	@SerializedName("szclickpixel")
	private String spotzotUrl;

	public String getExpirationDate() {
		return expirationDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public boolean getIsSingleUse() {
		return isSingleUse;
	}

	public boolean getPassbookEnabled() {
		return passbookEnabled;
	}

	public String getGuid() {
		return guid;
	}

	public String getFaceValue() {
		return faceValue;
	}

	public String getOfferDetails() {
		return offerDetails;
	}

	public int getStoreId() {
		return storeId;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public int getCouponType() {
		return couponType;
	}

	public String getProduct() {
		return product;
	}

	public String getUrl() {
		return url;
	}

	public String getLegalese() {
		return legalese;
	}

	public String getRestrictions() {
		return restrictions;
	}

	public String getBarcodeType() {
		return barcodeType;
	}

	public String getBarcodeUrl() {
		return barcodeUrl;
	}

	public boolean getIsFeatured() {
		return isFeatured;
	}

	public boolean getFeatured() {
		return featured;
	}

	public int getFeatureType() {
		return featureType;
	}

	public boolean getReported() {
		return reported;
	}

	public boolean getPresentable() {
		return presentable;
	}

	public int getVersion() {
		return version;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getImageThumbUrl() {
		return imageThumbUrl;
	}

	/**
	 * Returns the list itself, not a copy, so a caller that changes it changes this coupon.
	 */
	public List<String> getPhotos() {
		return photos;
	}

	public List<String> getThumbs() {
		return thumbs;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public int getAttempts() {
		return attempts;
	}

	public int getRedemptions() {
		return redemptions;
	}

	public String getStore() {
		return store;
	}

	public String getStoreGuid() {
		return storeGuid;
	}

	public String getStoreImageUrl() {
		return storeImageUrl;
	}

	public int getSuccessRate() {
		return successRate;
	}

	public String getRedeemUrl() {
		return redeemUrl;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public int getRedeemStatus() {
		return redeemStatus;
	}

	public String getRedeemedAt() {
		return redeemedAt;
	}

	public boolean getIsPublic() {
		return isPublic;
	}

	public boolean getSharable() {
		return sharable;
	}

	public boolean getIsEcommerce() {
		return isEcommerce;
	}

	public boolean getDisabled() {
		return disabled;
	}

	public boolean getLocationRestricted() {
		return locationRestricted;
	}

	public int getSnips() {
		return snips;
	}

	public int getNumSnips() {
		return numSnips;
	}

	public int getNumRedemptions() {
		return numRedemptions;
	}

	public int getNumViews() {
		return numViews;
	}

	public int getNumImpressions() {
		return numImpressions;
	}

	public boolean getIsProcessed() {
		return isProcessed;
	}

	public int getNumComments() {
		return numComments;
	}

	public String getSavings() {
		return savings;
	}

	public String getSpotzotUrl() {
		return spotzotUrl;
	}

	/**
	 * The only mutator in the class, letting code replace the szclickpixel value after parsing.
	 */
	public void setSpotzotUrl(final String spotzotUrl) {
		this.spotzotUrl = spotzotUrl;
	}
}
