/*
 * Holds one coupon and moves it between the app's storage forms. Gson fills the annotated fields
 * from JSON, and two static factories copy from network result types. getContentValues and
 * initialize map the coupon to and from a database row, while writeToParcel and the Parcel
 * constructor pass it between Android components. Several fields come in pairs that must stay in
 * step: snipState with _couponState, feature_type with couponFeaturedState, and expirationDate
 * with the cached expirationDateDouble. Some getters compute rather than just return, so a read
 * can change state, and saveImage and saveBarCode download images sized to the screen width and
 * store the bytes as CouponImageVO rows.
 */
package com.briredor.model.coupons;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.annotations.SerializedName;
import com.ls.database.AbstractEntity;
import com.ls.model.Model;
import com.briredor.api.webmodels.TopCouponsResponse;
import com.briredor.enums.CouponFeaturedEnum;
import com.briredor.enums.CouponImagesEnum;
import com.briredor.enums.CouponPhotoImageIndex;
import com.briredor.enums.CouponStatus;
import com.briredor.enums.ImageType;
import com.briredor.enums.SnipItStateEnum;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.model.database.CouponImageDao;
import com.briredor.model.loader.LoadImageTask;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.signup.BrireDor;
import com.briredor.snipsnapapp.BrireDorObservable;
import com.briredor.updatednetwork.model.Coupon;

import java.io.Serializable;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Entity keyed by the Long id from AbstractEntity. initialize sets the id from the row's id
 * column, and the Parcel constructor resets it to 0 because the id is not written to the parcel.
 */
public final class CouponVO extends AbstractEntity<Long> implements Parcelable, Serializable {
	
	/**
	 * Stored in the saved_at column and written first to the parcel. It changes only through
	 * setSavedAt, initialize and the Parcel constructor.
	 */
	private long saved_at;
	/**
	 * After unparcelling this is always a fresh ArrayList filled by readList, so it is not null on
	 * that path.
	 */
	private java.util.List<java.lang.String> photos;
	private java.util.List<java.lang.String> thumbs;
	private java.lang.String store;
	private int attempts;
	private int redemptions;
	private java.lang.String guid;
	@com.google.gson.annotations.SerializedName(value = "face_value")
	private java.lang.String faceValue;
	@com.google.gson.annotations.SerializedName(value = "offer_details")
	private java.lang.String offerDetails;
	private java.lang.String product;
	@com.google.gson.annotations.SerializedName(value = "store_id")
	private int storeId;
	private java.lang.String barcode;
	@com.google.gson.annotations.SerializedName(value = "barcode_url")
	private java.lang.String barcodeUrl;
	@com.google.gson.annotations.SerializedName(value = "promo_code")
	private java.lang.String promoCode;
	@com.google.gson.annotations.SerializedName(value = "coupon_type")
	private int couponType;
	@com.google.gson.annotations.SerializedName(value = "start_date")
	private java.lang.String startDate;
	@SerializedName(value = "expiration_date")
	private String expirationDate;
	/**
	 * Cache derived from expirationDate. Both null and 0 count as "not parsed yet", so
	 * getExpirationDateDouble parses the string again on the next read.
	 */
	private java.lang.Double expirationDateDouble;
	private java.lang.String restriction;
	private java.lang.String legalese;
	@com.google.gson.annotations.SerializedName(value = "is_favorite")
	private int isFavorite;
	/**
	 * Boolean read from the JSON is_processed key. The int isProcessed below is the status that
	 * goes to the database under the same key, and no code here links the two.
	 */
	@com.google.gson.annotations.SerializedName(value = "is_processed")
	private boolean isProcessedOriginal;
	private int isProcessed;
	@com.google.gson.annotations.SerializedName(value = "created_at")
	private java.lang.Double createdAt;
	@com.google.gson.annotations.SerializedName(value = "updated_at")
	private java.lang.Double updatedAt;
	@com.google.gson.annotations.SerializedName(value = "is_public")
	private boolean isPublic;
	private int reported;
	@com.google.gson.annotations.SerializedName(value = "snips")
	private int snipped;
	@com.google.gson.annotations.SerializedName(value = "barcode_type")
	private java.lang.String barcodeType;
	@com.google.gson.annotations.SerializedName(value = "image_url")
	private java.lang.String imageUrl;
	@com.google.gson.annotations.SerializedName(value = "image_thumb_url")
	private java.lang.String imageThumbUrl;
	@com.google.gson.annotations.SerializedName(value = "image_count")
	private int imageCount;
	@com.google.gson.annotations.SerializedName(value = "source_type")
	private java.lang.String sourceType;
	@com.google.gson.annotations.SerializedName(value = "source_data")
	private java.lang.String sourceData;
	@com.google.gson.annotations.SerializedName(value = "is_featured")
	private boolean isFeatured;
	/**
	 * Separate from isFeatured. It is only written to the parcel and printed by toString, and the
	 * Parcel constructor reads its slot back into isFeatured, where the later isFeatured byte then
	 * overwrites it.
	 */
	private boolean featured;
	private java.lang.String url;
	@com.google.gson.annotations.SerializedName(value = "redeem_url")
	private java.lang.String redeemUrl;
	@com.google.gson.annotations.SerializedName(value = "passbook_enabled")
	private boolean passbookEnable;
	@SerializedName(value = "is_single_use")
	private boolean isSingleUse;
	private boolean isChecked;
	/**
	 * Redemption percentage. getPercents overwrites it on every read, so a value set through
	 * setPercents or initialize does not last past the next call to getPercents.
	 */
	private int percents;
	/**
	 * Kept in step with _couponState by setSnipState and setCouponState. getSnipState rewrites it
	 * from the coupons proxy on every call.
	 */
	private com.briredor.enums.SnipItStateEnum snipState;
	private com.briredor.enums.SnipItStateEnum snipSearchState;
	private int bundleId;
	@com.google.gson.annotations.SerializedName(value = "owner_id")
	private int _ownerId;
	/**
	 * Set by initialize by comparing _ownerId with the current profile id. Otherwise it changes
	 * only through setMyCoupon or the parcel.
	 */
	private boolean isMyCoupon;
	private boolean isCouponSniped;
	@com.google.gson.annotations.SerializedName(value = "redeemed_at")
	private java.lang.Double _redeemAt;
	@com.google.gson.annotations.SerializedName(value = "redeem_status")
	private int _redeemStatus;
	private java.lang.String bannerUrl;
	@com.google.gson.annotations.SerializedName(value = "store_guid")
	private java.lang.String _storeGuid;
	/**
	 * Starts as an empty list in both constructors. It goes to the parcel but not to
	 * getContentValues.
	 */
	private java.util.List<java.lang.Integer> bundles;
	private java.lang.String consumerRestriction;
	private java.lang.String retailerLegar;
	@com.google.gson.annotations.SerializedName(value = "coupon_state")
	private int _couponState;
	@com.google.gson.annotations.SerializedName(value = "disabled")
	private boolean _isDisabled;
	@com.google.gson.annotations.SerializedName(value = "location_restricted")
	private boolean _isLocationRestricted;
	@com.google.gson.annotations.SerializedName(value = "location_approved")
	private boolean loctionApproved;
	
	@com.google.gson.annotations.SerializedName(value = "store_image_url")	
	private  String storeImageUrl;
	
	@com.google.gson.annotations.SerializedName(value = "publisher_image_url")	
	private  String publisherImageUrl;
	
	@com.google.gson.annotations.SerializedName(value = "szclickpixel")	
	private String spotzotUrl;
	
	/**
	 * Carried only through the parcel and toString. It has no getter or setter.
	 */
	private int singleUsegleUse;
	
	/**
	 * Parcel-only int. The Parcel constructor derives passbookEnable from it, but writeToParcel
	 * writes this int, not passbookEnable.
	 */
	private int passbookEnableInt;
	
	private int feature_type;
	/**
	 * Always recomputed from feature_type by getCouponFeaturedState, so assigning this field alone
	 * has no lasting effect.
	 */
	private CouponFeaturedEnum couponFeaturedState;
	public static final String STORE_GUID = "store_guid";
	public static final String IS_LOCATION_RESTRICTED = "location_restricted";
	public static final String IS_LOCATION_APPROVED = "location_approved";
	public static final String IS_DISABLED = "disabled";
	public static final String STORE_IMAGE_URL = "store_image_url";
	public static final String PUBLISHER_IMAGE_URL = "publisher_image_url";
	
	/**
	 * Values stored in _redeemStatus and the redeem_status column.
	 */
	public static final class Const {

		public static final int REDEEM_STATUS_DEFAULT = 0;
		public static final int REDEEM_STATUS_FAILED = 1;
		public static final int REDEEM_STATUS_SUCCESSFUL = 2;
	}
	/**
	 * Both flags default to true for every new instance, and both factories set isCoupon to true
	 * again.
	 */
	private boolean isLocationChecking = true;
	private boolean isCoupon = true;

	public static final int COUPON_WITH_OUT_BARCODE = 2;

	public static final String IMAGE_URL = "image_url";
	public static final String IMAGE_THUMB_URL = "image_thumb_url";
	public static final String OWNER_ID = "owner_id";

	/**
	 * These keys name both the JSON fields and the database columns used by getContentValues and
	 * initialize. A few columns there use literals instead, such as consumers_rest,
	 * retailer_legar, name, is_disabled and szclickpixel.
	 */
	public static final String THUMBS = "thumbs";
	public static final String PHOTOS = "photos";
	public static final String PRODUCT = "product";
	public static final String STORE = "store";
	public static final String GUID = "guid";
	public static final String FACE_VALUE = "face_value";
	public static final String OFFER_DETAILS = "offer_details";
	public static final String COUPON_TYPE = "coupon_type";
	public static final String BARCODE_TYPE = "barcode_type";
	public static final String BARCODE = "barcode";
	public static final String BARCODE_URL = "barcode_url";
	public static final String STORE_ID = "store_id";
	public static final String PROMO_CODE = "promo_code";
	public static final String LEGALESE = "legalese";
	public static final String START_DATE = "start_date";
	public static final String EXPIRATION_DATE = "expiration_date";
	public static final String CREATED_AT = "created_at";
	public static final String UPDATE_AT = "updated_at";
	public static final String ATTEMPTS = "attempts";
	public static final String REDEMPTIONS = "redemptions";
	public static final String IS_PROCESSED = "is_processed";
	public static final String IS_PUBLIC = "is_public";
	/**
	 * Same string as IS_PROCESSED, so the boolean and the int status share one key.
	 */
	public static final String IS_PROCESSED_ORIGINAL = "is_processed";
	public static final String COUPON_STATE = "coupon_state";
	public static final String IS_FAVORITE = "is_favorite";
	public static final String REPORTED = "reported";
	public static final String IMAGE_COUNT = "image_count";
	public static final String SNIPPED = "snipped";
	public static final String SOURCE_TYPE = "source_type";
	public static final String SOURCE_DATA = "source_data";
	public static final String IS_FEATURED = "is_featured";
	public static final String URL_2 = "url";
	public static final String REDEEM_URL = "redeem_url";
	public static final String PASSBOOK_ENABLE = "passbook_enabled";
	public static final String COUPON_TYP = "coupon_typ";
	public static final String BUNDLES = "bundles";
	public static final String FEATURED_TYPE = "feature_type";
	public static final String REDEEMED_AT = "redeemed_at";
	public static final String REDEEM_STATUS = "redeem_status";
	public static final String RESTRICTIONS = "restrictions";
	public static final String IS_SINGLE_USE = "is_single_use";

	/**
	 * Initialises bundles so getBundles returns an empty list rather than null until setBundles
	 * replaces it.
	 */
	public CouponVO() {
		bundles = new ArrayList<Integer>();
	}

	/**
	 * Builds a coupon from a top-coupons result. The snip state starts as SNIP_IT and the
	 * percentage is computed once at the end.
	 */
	public static CouponVO create(TopCouponsResponse.Result coupon) {
		final CouponVO couponVO = new CouponVO();
		couponVO.setPhotos(coupon.photos);
		couponVO.setThumbs(coupon.thumbs);
		couponVO.setStore(coupon.store);
		couponVO.setAttempts(coupon.attempts);
		// Assigned directly rather than through setRedemptions, so percents is computed only by
		// calculatePercents below, after both counts are in place.
		couponVO.redemptions = coupon.redemptions;
		couponVO.setGuid(coupon.guid);
		couponVO.setOfferDetails(coupon.offer_details);
		couponVO.setProduct(coupon.product);
		couponVO.setStoreId(coupon.store_id);
		couponVO.setPromoCode(coupon.promo_code);
		couponVO.setCouponType(coupon.coupon_type);
		couponVO.setStartDate(coupon.start_date);
		couponVO.setIsPublic(coupon.is_public);
		couponVO.setImageUrl(coupon.image_url);
		couponVO.setImageThumbUrl(coupon.image_thumb_url);
		// Set without setSnipState, so _couponState is not updated here and keeps its default 0.
		couponVO.snipState = SnipItStateEnum.SNIP_IT;
		couponVO.setOwnerId(coupon.owner_id);
		couponVO.setRedeemAt(coupon.redeemed_at);
		couponVO.setRedeemStatus(coupon.redeem_status);
		couponVO.setStoreGuid(coupon.store_guid);
		couponVO.setFaceValue(coupon.face_value);
		couponVO.setCoupon(true);
		couponVO.setFeatured(coupon.is_featured);
		couponVO.setDisabled(coupon.disabled);
		couponVO.setLocationRestricted(coupon.location_restricted);
		// The state is set together with feature_type, so a later getCouponFeaturedState call
		// recomputes the same state.
		couponVO.setFeature_type(coupon.feature_type);
		couponVO.setSpotzotUrl(coupon.spotzotUrl);
		
		
		calculatePercents(couponVO);
		return couponVO;
	}

	/**
	 * A null coupon yields a CouponVO that holds only the constructor defaults: an empty bundles
	 * list and the true flags.
	 */
	public static CouponVO createCouponFromBannerCarousel(Coupon coupon) {

		final CouponVO couponVO = new CouponVO();
		if (coupon != null) {
			couponVO.setAttempts(coupon.getAttempts());
			couponVO.setFeature_type(coupon.getFeatureType());
			couponVO.setCouponType(coupon.getCouponType());
			couponVO.setFaceValue(coupon.getFaceValue());
			couponVO.setGuid(coupon.getGuid());
			couponVO.setImageThumbUrl(coupon.getImageThumbUrl());
			couponVO.setImageUrl(coupon.getImageUrl());
			couponVO.setCoupon(true);
			couponVO.setDisabled(coupon.getDisabled());
			couponVO.setFeatured(coupon.getIsFeatured());
			couponVO.setLocationRestricted(coupon.getLocationRestricted());
			couponVO.setIsPublic(coupon.getIsPublic());
			couponVO.setOfferDetails(coupon.getOfferDetails());
			couponVO.setOwnerId(coupon.getOwnerId());
			couponVO.setPhotos(coupon.getPhotos());
			couponVO.setProduct(coupon.getProduct());
			couponVO.setPromoCode(coupon.getPromoCode());
			// A missing redeemed-at value becomes 0 rather than null, so later unboxing of
			// getRedeemAt does not meet a null on this path.
			couponVO.setRedeemAt(coupon.getRedeemedAt() == null ? 0d : Double.valueOf(coupon.getRedeemedAt()));
			couponVO.setRedeemStatus(coupon.getRedeemStatus());
			couponVO.setRedeemUrl(coupon.getRedeemUrl());
			couponVO.redemptions = coupon.getRedemptions();
			couponVO.snipState = SnipItStateEnum.SNIP_IT;
			couponVO.setStartDate(coupon.getStartDate());
			couponVO.setStore(coupon.getStore());
			couponVO.setStoreGuid(coupon.getStoreGuid());
			couponVO.setStoreId(coupon.getStoreId());
			couponVO.setThumbs(coupon.getThumbs());
			couponVO.setUrl(coupon.getUrl());
			couponVO.setSpotzotUrl(coupon.getSpotzotUrl());
			calculatePercents(couponVO);
		}
		return couponVO;
	}

	/**
	 * Sets percents to redemptions as a share of attempts, truncated to an int. With zero attempts
	 * it leaves percents unchanged.
	 */
	public static void calculatePercents(CouponVO couponVO) {
		int couponTotalCount = couponVO.redemptions;
		int couponTotalCount2 = couponVO.attempts;
		if (couponTotalCount2 != 0) {
			// The division runs in double before the cast. For example, 3 redemptions and 4
			// attempts give 3 / 4 * 100 = 75, and 1 of 3 gives 33.33, which truncates to 33.
			int procent = (int) (couponTotalCount * 1.0 / couponTotalCount2 * 100.0);
			couponVO.setPercents(procent);
		}
	}

	/**
	 * No file descriptors are written, so no content flags are needed.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order of writes here must match the reads in the Parcel constructor exactly; adding or
	 * moving a field in one place requires the same change in the other. Several getters used here
	 * compute as they read: getExpirationDateDouble may parse and cache, getSnipState queries the
	 * coupons proxy, and getPercents recomputes percents.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getSavedAt());
		dest.writeList(getPhotos());
		dest.writeList(getThumbs());
		dest.writeString(getStore());
		dest.writeInt(getAttempts());
		dest.writeInt(getRedemptions());
		dest.writeString(getGuid());
		dest.writeString(getFaceValue());
		dest.writeString(getOfferDetails());
		dest.writeString(getProduct());
		dest.writeInt(getStoreId());
		dest.writeString(getBarcode());
		dest.writeString(getBarcodeUrl());
		dest.writeString(getPromoCode());
		dest.writeInt(getCouponType());
		dest.writeString(getStartDate());
		// Unboxed. getExpirationDateDouble replaces a null or 0 cache before returning.
		dest.writeDouble(getExpirationDateDouble());
		dest.writeString(getRestriction());
		dest.writeString(getLegalese());
		dest.writeInt(getIsFavorite());
		dest.writeInt(getIsProcessed());
		// getCreatedAt and getUpdatedAt return 0 for a null field, so these unboxings see a value.
		dest.writeDouble(getCreatedAt());
		dest.writeDouble(getUpdatedAt());
		dest.writeByte((byte)(isPublic() ? 1 : 0));;
		dest.writeInt(getReported());
		dest.writeInt(getSnipped());
		dest.writeString(getBarcodeType());
		dest.writeString(getImageUrl());
		dest.writeString(getImageThumbUrl());
		dest.writeInt(getImageCount());
		dest.writeString(getSourceType());
		dest.writeString(getSourceData());
		// The featured field goes into this slot, but the reader stores it into isFeatured, which
		// the byte written further down then replaces.
		dest.writeInt(featured ? 1 : 0);
		dest.writeInt(singleUsegleUse);
		dest.writeString(getUrl());
		dest.writeString(getRedeemUrl());
		dest.writeInt(passbookEnableInt);
		dest.writeByte((byte)(isSingleUse() ? 1 : 0));
		dest.writeByte((byte)(isChecked() ? 1 : 0));
		dest.writeInt(getPercents());
		// The enum is written with writeValue and read back with readValue, then cast.
		dest.writeValue(getSnipState());
		dest.writeValue(getSnipSearchState());
		dest.writeInt(getBundleId());
		dest.writeInt(getOwnerId());
		dest.writeByte((byte)(isMyCoupon() ? 1 : 0));
		dest.writeByte((byte)(isCouponSnipped() ? 1 : 0));
		// The second featured slot. Because it is read later, this value is the one isFeatured
		// keeps after unparcelling.
		dest.writeByte((byte)(isFeatured() ? 1 : 0));
		// Read back through setCouponFeaturedState, which rebuilds couponFeaturedState from this
		// int.
		dest.writeInt(getFeature_type());
		// A null redeem time is written as 0, so it comes back as 0.0 rather than null.
		dest.writeDouble(getRedeemAt() != null ? _redeemAt.doubleValue() : (double)0);
		dest.writeInt(getRedeemStatus());
		dest.writeString(getBannerUrl());
		dest.writeString(getStoreGuid());
		dest.writeList(getBundles());
		dest.writeByte((byte)(isProcessedOriginal() ? 1 : 0));
		dest.writeString(getConsumerRestriction());
		dest.writeString(getRetailerLegar());
		dest.writeByte((byte)(isCoupon() ? 1 : 0));
		dest.writeString(getStoreImageUrl());
		dest.writeString(getPublisherImageUrl());
		dest.writeByte((byte)(isDisabled() ? 1 : 0));
		dest.writeByte((byte)(isLocationRestricted() ? 1 : 0));
		dest.writeString(getSpotzotUrl());
	}
	
	public java.lang.String getConsumerRestriction() {
		return consumerRestriction;
	}

	public void setConsumerRestriction(java.lang.String consumers_rest) {
		this.consumerRestriction = consumers_rest;
	}

	
	public java.lang.String getRetailerLegar() {
		return retailerLegar;
	}

	public void setRetailerLegar(java.lang.String retailer_legar) {
		this.retailerLegar = retailer_legar;
	}

	public int getOwnerId() {
		return _ownerId;
	}

	public void setOwnerId(int _ownerId) {
		this._ownerId = _ownerId;
	}

	public boolean isMyCoupon() {
		return isMyCoupon;
	}

	/**
	 * Takes a boxed Boolean, and unboxing a null throws a NullPointerException.
	 */
	public void setMyCoupon(Boolean isMyCoupon) {
		this.isMyCoupon = isMyCoupon;
	}

	public boolean isDisabled() {
		return _isDisabled;
	}

	public void setDisabled(boolean _isDisabled) {
		this._isDisabled = _isDisabled;
	}

	public boolean isLocationRestricted() {
		return _isLocationRestricted;
	}

	public void setLocationRestricted(boolean _isLocationRestricted) {
		this._isLocationRestricted = _isLocationRestricted;
	}

	public boolean isLocationApproved() {
		return loctionApproved;
	}

	public void setLocationApproved(boolean loctionApproved) {
		this.loctionApproved = loctionApproved;
	}

	public boolean isLocationChecking() {
		return isLocationChecking;
	}

	public void setLocationChecking(boolean isLocationChecking) {
		this.isLocationChecking = isLocationChecking;
	}

	public boolean isCouponSnipped() {
		return isCouponSniped;
	}

	/**
	 * Maps the flag onto the snip state: true gives TAP_TO_REDEEM and false gives SNIP_IT. Through
	 * setSnipState it also updates _couponState, so all three values change together.
	 */
	public void setCouponSniped(boolean isCouponSniped) {

		if (isCouponSniped) {

			setSnipState(SnipItStateEnum.TAP_TO_REDEEM);
		} else {
			setSnipState(SnipItStateEnum.SNIP_IT);
		}

		this.isCouponSniped = isCouponSniped;
	}

	public int getBundleId() {
		return bundleId;
	}

	public void setBundleId(int _bundleId) {
		this.bundleId = _bundleId;
	}

	public SnipItStateEnum getSnipSearchState() {
		return snipSearchState;
	}

	public void setSnipSearchState(SnipItStateEnum _snipStatesearch) {
		this.snipSearchState = _snipStatesearch;
	}

	/**
	 * Does not simply return the stored state. Every call asks the proxy registered as
	 * "coupons.proxy" whether this guid is snipped and rewrites snipState, isCouponSniped and
	 * _couponState to match. A state set earlier through setSnipState is therefore replaced on the
	 * next read.
	 */
	public SnipItStateEnum getSnipState() {
		CouponsProxy couponsProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
		boolean isCouponSnipped = couponsProxy.checkIsCouponSnipped(guid);
		setCouponSniped(isCouponSnipped);
		return snipState;
	}

	/**
	 * Keeps _couponState equal to the state's key. A null state throws at getKey.
	 */
	public void setSnipState(SnipItStateEnum _snipState) {
		this.snipState = _snipState;
		_couponState = _snipState.getKey();
	}

	public java.lang.String getUrl() {
		return url;
	}

	public void setUrl(java.lang.String url) {
		this.url = url;
	}

	public java.lang.String getRedeemUrl() {
		return redeemUrl;
	}

	public void setRedeemUrl(java.lang.String redeemUrl) {
		this.redeemUrl = redeemUrl;
	}

	public java.lang.String getImageUrl() {

		return imageUrl;

	}

	public void setImageUrl(java.lang.String imageuUrl) {
		this.imageUrl = imageuUrl;
	}

	public java.lang.String getImageThumbUrl() {
		return imageThumbUrl;
	}

	public void setImageThumbUrl(java.lang.String imageThumbUrl) {
		this.imageThumbUrl = imageThumbUrl;
	}

	public List<java.lang.String> getPhotos() {
		return photos;
	}

	public void setPhotos(List<java.lang.String> photos) {
		this.photos = photos;
	}

	public List<java.lang.String> getThumbs() {
		return thumbs;
	}

	public void setThumbs(List<java.lang.String> thumbs) {
		this.thumbs = thumbs;
	}

	public java.lang.String getGuid() {
		return guid;
	}

	public void setGuid(java.lang.String guid) {

		this.guid = guid;
	}

	public java.lang.String getFaceValue() {
		return faceValue;
	}

	public void setFaceValue(java.lang.String faceValue) {
		this.faceValue = faceValue;
	}

	public java.lang.String getOfferDetails() {
		return offerDetails;
	}

	public void setOfferDetails(java.lang.String offerDetails) {
		this.offerDetails = offerDetails;
	}

	public int getCouponType() {
		return couponType;
	}

	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}

	public java.lang.String getBarcodeType() {
		return barcodeType;
	}

	public void setBarcodeType(java.lang.String barcodeType) {
		this.barcodeType = barcodeType;
	}

	public java.lang.String getBarcodeUrl() {
		return barcodeUrl;
	}

	public void setBarcodeUrl(java.lang.String barcodeUrl) {
		this.barcodeUrl = barcodeUrl;
	}

	public java.lang.String getBarcode() {
		return barcode;
	}

	public void setBarcode(java.lang.String barcode) {
		this.barcode = barcode;
	}

	public java.lang.String getStore() {
		return store;
	}

	public void setStore(java.lang.String store) {
		this.store = store;
	}

	public java.lang.String getProduct() {
		return product;
	}

	public void setProduct(java.lang.String product) {
		this.product = product;
	}

	public java.lang.String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(java.lang.String promoCode) {
		this.promoCode = promoCode;
	}

	public java.lang.String getStartDate() {
		return startDate;
	}

	public void setStartDate(java.lang.String startDate) {
		this.startDate = startDate;
	}

	/**
	 * Lazily parses expirationDate through JsonHandler.parseDate and caches the result. A parse
	 * result of 0 stores 0, so the next call tries again.
	 */
	public java.lang.Double getExpirationDateDouble() {
		if (expirationDateDouble == null || expirationDateDouble == 0) {
			Long exp = JsonHandler.parseDate(expirationDate);
			if (exp != 0) {
				expirationDateDouble = exp.doubleValue();
			} else {
				expirationDateDouble = 0.d;
			}
		}
		return expirationDateDouble;
	}

	public void setExpirationDateDouble(java.lang.Double expitationDateDouble) {
		this.expirationDateDouble = expitationDateDouble;
	}

	public java.lang.Double getCreatedAt() {
		// Returns 0 for a null field, which lets writeToParcel and getContentValues use the value
		// without a null check.
		return createdAt != null ? createdAt.doubleValue() : 0d;
	}

	public void setCreatedAt(java.lang.Double createdAt) {
		this.createdAt = createdAt;
	}

	public java.lang.Double getUpdatedAt() {
		return updatedAt != null ? updatedAt.doubleValue() : 0d;
	}

	public void setUpdatedAt(java.lang.Double updatedAt) {
		this.updatedAt = updatedAt;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public int getRedemptions() {
		return redemptions;
	}

	/**
	 * Recomputes percents from the current attempts using float division, so attempts should be
	 * set first. For example, 1 redemption and 4 attempts give 0.25 * 100 = 25.
	 */
	public void setRedemptions(int redemptions) {
		this.redemptions = redemptions;
		percents = (int) (1.f * this.redemptions / attempts * 100);
	}

	public boolean isFeatured() {
		return isFeatured;
	}

	public void setFeatured(boolean isFeatured) {
		this.isFeatured = isFeatured;
	}

	public java.lang.String getRestriction() {
		return restriction;
	}

	public void setRestriction(java.lang.String restriction) {
		this.restriction = restriction;
	}

	public java.lang.String getLegalese() {
		return legalese;
	}

	public void setLegalese(java.lang.String legalese) {
		this.legalese = legalese;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public int getIsProcessed() {
		return isProcessed;
	}

	public void setIsProcessed(int isProcessed) {
		this.isProcessed = isProcessed;
	}

	/**
	 * May return null; writeToParcel checks for that before unboxing.
	 */
	public java.lang.Double getRedeemAt() {
		return _redeemAt;
	}

	public void setRedeemAt(java.lang.Double _redeemAt) {
		this._redeemAt = _redeemAt;
	}

	public int getRedeemStatus() {
		return _redeemStatus;
	}

	public void setRedeemStatus(int _redeemStatus) {
		this._redeemStatus = _redeemStatus;
	}

	public int getCouponState() {
		return _couponState;
	}

	/**
	 * The reverse of setSnipState: it stores the int and looks up the matching SnipItStateEnum.
	 */
	public void setCouponState(int couponState) {
		_couponState = couponState;
		snipState = SnipItStateEnum.getState(couponState);
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setIsPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public int getReported() {
		return reported;
	}

	public void setReported(int reported) {
		this.reported = reported;
	}

	public int getSnipped() {
		return snipped;
	}

	public void setSnipped(int snipped) {
		this.snipped = snipped;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	public java.lang.String getSourceType() {
		return sourceType;
	}

	public void setSourceType(java.lang.String sourceType) {
		this.sourceType = sourceType;
	}

	public java.lang.String getSourceData() {
		return sourceData;
	}

	public void setSourceData(java.lang.String sourceData) {
		this.sourceData = sourceData;
	}
	
	

	public String getSpotzotUrl() {
		return spotzotUrl;
	}

	public void setSpotzotUrl(String spotzotUrl) {
		this.spotzotUrl = spotzotUrl;
	}

	/**
	 * Builds the database row that initialize reads back. The keys here and the column names there
	 * must stay the same for a round trip to keep a field.
	 */
	@Override
	public ContentValues getContentValues() {

		final ContentValues values = new ContentValues();

		values.put("id", getId());
		values.put(IMAGE_URL, getImageUrl());
		values.put(IMAGE_THUMB_URL, getImageThumbUrl());
		values.put(GUID, getGuid());
		values.put(FACE_VALUE, getFaceValue());
		values.put(OFFER_DETAILS, getOfferDetails());
		values.put(COUPON_TYPE, getCouponType());
		values.put(BARCODE_TYPE, getBarcodeType());
		values.put(BARCODE, getBarcode());
		values.put(BARCODE_URL, getBarcodeUrl());
		values.put(STORE_ID, getStoreId());
		values.put(PRODUCT, getProduct());
		values.put(PROMO_CODE, getPromoCode());
		// The start date is stored as epoch milliseconds parsed with the pattern yyyy-MM-dd. A
		// null date omits the key, and a string that does not parse stores 0.
		if (startDate != null) {
			Long startDateLong = dateConvertStLong(startDate);
			values.put(START_DATE, startDateLong);
		}

		// Read through the getter, so an unparsed expirationDate string is parsed and cached at
		// this point.
		values.put(EXPIRATION_DATE, getExpirationDateDouble());
		values.put(CREATED_AT, getCreatedAt());
		values.put(UPDATE_AT, getUpdatedAt());
		values.put(ATTEMPTS, getAttempts());
		values.put(REDEMPTIONS, getRedemptions());
		values.put(IS_PROCESSED, getIsProcessed());
		values.put(COUPON_STATE, getCouponState());
		// Booleans are stored as 1 or 0, and initialize treats any value of 1 or more as true.
		values.put(IS_PUBLIC, isPublic ? 1 : 0);
		values.put(OWNER_ID, getOwnerId());
		values.put("consumers_rest", getConsumerRestriction());
		values.put("retailer_legar", getRetailerLegar());
		// The store name goes into the name column, which initialize reads only when that column
		// is in the query.
		values.put("name", getStore());
		values.put("saved_at", getSavedAt());
		values.put(IS_SINGLE_USE, isSingleUse ? 1 : 0);
		values.put(IS_FEATURED, isFeatured ? 1 : 0);
		// getCouponFeaturedState recomputes the enum from feature_type. When no state matches, the
		// key of DEFAULT_VALUE is stored instead.
		if (getCouponFeaturedState() !=null) {
			values.put(FEATURED_TYPE, getCouponFeaturedState().getKey());
		} else {
			values.put(FEATURED_TYPE,CouponFeaturedEnum.DEFAULT_VALUE.getKey());
		}

		values.put(REDEEMED_AT, getRedeemAt());
		values.put(REDEEM_STATUS, getRedeemStatus());
		// url is put only when it is non-null, so the key is absent from the values otherwise.
		if (getUrl() != null) {
			values.put(URL_2, getUrl());
		}

		values.put(REDEEM_URL, getRedeemUrl());
		values.put(STORE_IMAGE_URL, getStoreImageUrl());
		values.put(PUBLISHER_IMAGE_URL, getPublisherImageUrl());
		// Put as a Boolean, while initialize reads the column back as an int compared with 1.
		values.put("is_disabled", isDisabled());
		values.put("is_location_restricted", _isLocationRestricted);
		values.put("szclickpixel", getSpotzotUrl());
		

		return values;

	}

	/**
	 * Fills the fields from the current cursor row. Columns with a guard against a missing index
	 * (-1) are optional in the query: name, percents, is_disabled, is_location_restricted,
	 * is_public and the store and publisher image URLs. All other columns read here are expected
	 * to be present.
	 */
	@Override
	public void initialize(final Cursor theCursor) {

		final int columnIdIndex = theCursor.getColumnIndex("id");
		final int columnImageUrlIndex = theCursor.getColumnIndex(IMAGE_URL);
		final int columnImageThUrlIndex = theCursor.getColumnIndex(IMAGE_THUMB_URL);
		final int columnGuidIndex = theCursor.getColumnIndex(GUID);
		final int columnVanValueIndex = theCursor.getColumnIndex(FACE_VALUE);
		final int columnOfferDeatail = theCursor.getColumnIndex(OFFER_DETAILS);
		final int columnCouponType = theCursor.getColumnIndex(COUPON_TYPE);
		final int columnBarCodeType = theCursor.getColumnIndex(BARCODE_TYPE);
		final int columnBarCode = theCursor.getColumnIndex(BARCODE);
		final int columnBarCodeUrl = theCursor.getColumnIndex(BARCODE_URL);
		final int columnStore = theCursor.getColumnIndex(STORE_ID);
		final int columnProduct = theCursor.getColumnIndex(PRODUCT);
		final int columnPromoCode = theCursor.getColumnIndex(PROMO_CODE);
		final int columnStartDate = theCursor.getColumnIndex(START_DATE);
		final int columnExpitantiotDate = theCursor.getColumnIndex(EXPIRATION_DATE);
		final int columnCreatedAt = theCursor.getColumnIndex(CREATED_AT);
		final int columnUpdateAt = theCursor.getColumnIndex(UPDATE_AT);
		final int columnAttempt = theCursor.getColumnIndex(ATTEMPTS);
		final int columnCouponCount = theCursor.getColumnIndex("percents");
		final int columnStoreName = theCursor.getColumnIndex("name");
		final int columnisProcessed = theCursor.getColumnIndex(IS_PROCESSED);
		final int columnCouponState = theCursor.getColumnIndex(COUPON_STATE);
		final int columnIsPublic = theCursor.getColumnIndex(IS_PUBLIC);
		final int columnOwnedId = theCursor.getColumnIndex(OWNER_ID);
		final int columnCousume = theCursor.getColumnIndex("consumers_rest");
		final int columnRetailer = theCursor.getColumnIndex("retailer_legar");
		final int columnRedemtions = theCursor.getColumnIndex(REDEMPTIONS);
		final int column_saved_at = theCursor.getColumnIndex("saved_at");
		final int column_isSingleUse = theCursor.getColumnIndex(IS_SINGLE_USE);
		final int column_isFeatured = theCursor.getColumnIndex(IS_FEATURED);
		final int column_FeaturedType = theCursor.getColumnIndex(FEATURED_TYPE);
		final int column_url = theCursor.getColumnIndex(URL_2);
		final int column_redeemUrl = theCursor.getColumnIndex(REDEEM_URL);
		final int column_isDisabled = theCursor.getColumnIndex("is_disabled");
		final int column_isLocationRestricted = theCursor.getColumnIndex("is_location_restricted");
		final int column_storeImageUrl = theCursor.getColumnIndex(STORE_IMAGE_URL);
		final int column_publisherImageUrl = theCursor.getColumnIndex(PUBLISHER_IMAGE_URL);
		final int column_spotzotUrl = theCursor.getColumnIndex("szclickpixel");
		final int columnRedeemAt = theCursor.getColumnIndex(REDEEMED_AT);
		final int columnRedeemStatus = theCursor.getColumnIndex(REDEEM_STATUS);
		
		
		id = theCursor.getLong(columnIdIndex);
		url = theCursor.getString(column_url);
		redeemUrl = theCursor.getString(column_redeemUrl);
		saved_at = theCursor.getLong(column_saved_at);
		consumerRestriction = theCursor.getString(columnCousume);
		retailerLegar = theCursor.getString(columnRetailer);
		imageUrl = theCursor.getString(columnImageUrlIndex);
		imageThumbUrl = theCursor.getString(columnImageThUrlIndex);
		guid = theCursor.getString(columnGuidIndex);
		faceValue = theCursor.getString(columnVanValueIndex);
		offerDetails = theCursor.getString(columnOfferDeatail);
		couponType = theCursor.getInt(columnCouponType);
		barcodeType = theCursor.getString(columnBarCodeType);
		barcode = theCursor.getString(columnBarCode);
		barcodeUrl = theCursor.getString(columnBarCodeUrl);
		
		if (columnStoreName > -1) {
			store = theCursor.getString(columnStoreName);
		}

		storeId = theCursor.getInt(columnStore);
		product = theCursor.getString(columnProduct);
		promoCode = theCursor.getString(columnPromoCode);

		// The stored milliseconds become a java.sql.Date, whose toString prints yyyy-mm-dd. That
		// is the same pattern dateConvertStLong parses, so the day string survives a save and
		// load.
		final Date startDate = new Date(theCursor.getLong(columnStartDate));
		this.startDate = startDate.toString();
		createdAt = theCursor.getDouble(columnCreatedAt);
		updatedAt = theCursor.getDouble(columnUpdateAt);
		attempts = theCursor.getInt(columnAttempt);

		// Read only when the query includes a percents column, and getPercents recomputes the
		// value anyway.
		if (columnCouponCount != -1) {
			percents = theCursor.getInt(columnCouponCount);
		}
		// A stored 0 makes getExpirationDateDouble try to parse expirationDate on its next call.
		expirationDateDouble = theCursor.getDouble(columnExpitantiotDate);
		setIsProcessed(theCursor.getInt(columnisProcessed));
		_isDisabled = (column_isDisabled >=0 ? theCursor.getInt(column_isDisabled) >=1 : false);
		_isLocationRestricted = (column_isLocationRestricted >=0 ? theCursor.getInt(column_isLocationRestricted)>=1 : false);
		// Goes through setCouponState so snipState matches the stored coupon_state key.
		setCouponState(theCursor.getInt(columnCouponState));
		isPublic = (columnIsPublic >=0 ? theCursor.getInt(columnIsPublic)>=1 : false);
		_ownerId = theCursor.getInt(columnOwnedId);
		// Every coupon loaded from the database is marked snipped. This is set on the field
		// directly, so snipState is left as setCouponState chose it.
		isCouponSniped = true;
		
		// The user id stays 0 when there is no profile proxy or no profile.
		ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
		long userID = 0;
		if(profileProxy!=null && profileProxy.getProfile()!=null){
			 userID = profileProxy.getProfile().getId();
		}

		int single = theCursor.getInt(column_isSingleUse);
		isSingleUse = single>=1 ? true : false;
		

		redemptions = theCursor.getInt(columnRedemtions);

		// Marks the coupon as the user's own when the owner id equals the profile id. With no
		// profile, an owner id of 0 also counts as the user's own.
		if (_ownerId == userID) {

			isMyCoupon = true;

		} else {

			isMyCoupon = false;
		}
		int _feat = theCursor.getInt(column_isFeatured);
		isFeatured = _feat>=1 ? true : false;
		// Goes through setFeature_type so couponFeaturedState is rebuilt together with the int.
		setFeature_type(theCursor.getInt(column_FeaturedType));
		
		_redeemAt = theCursor.getDouble(columnRedeemAt);
		_redeemStatus = theCursor.getInt(columnRedeemStatus);
		
		// The image URLs stay null when the query has no such columns.
		storeImageUrl = column_storeImageUrl >= 0 ? theCursor.getString(column_storeImageUrl) : null;
		publisherImageUrl = column_publisherImageUrl >=0 ? theCursor.getString(column_publisherImageUrl) : null;
		spotzotUrl = theCursor.getString(column_spotzotUrl);

	}
	
	// Downloads the front and back photos and stores them as coupon images.
	public void saveImage(final long couponId,  List<String> theThrumb, final BrireDorObservable theMessageId) {

		if (theThrumb !=null) {

			final CouponImageDao cao = new CouponImageDao();

			if (!theThrumb.isEmpty()) {

				// Each task saves the downloaded bytes under couponId as a COUPON image of PHOTO
				// type. A null result saves nothing.
				final LoadImageTask task = new LoadImageTask() {

					@Override
					public void onResult(byte[] bs) {

						if (bs != null) {

							final CouponImageVO obj = new CouponImageVO();
							obj.setImageParrendId(couponId);
							obj.setImageType(ImageType.COUPON.getKey());
							obj.setImageCouponType(CouponImagesEnum.PHOTO.getKey());//ONLY PHOTO TYPE NOT BARCODE TYPES
							obj.setCouponImageIndex(CouponPhotoImageIndex.FRONT.getKey());
							obj.setImageByte(bs);
							cao.save(obj);
							if (theMessageId != null) {

								// Set after each saved image, so when both images arrive the
								// observable receives 100 twice.
								theMessageId.setValue(100);
							}

						}

					}
				};

				final String theUrl = theThrumb.get(0);

				// The screen width from the system display metrics is used for both the width and
				// height of each requested image.
				final int width = Resources.getSystem().getDisplayMetrics().widthPixels;

				if (theUrl !=null) {
					
					ImageLoadObj obg = ImageLoadObj.create(theUrl.trim(),width,width);
					task.setLoadImg(obg);
					task.execute();

				}

				// The back image is requested only when the list has a second entry. Its download
				// is independent of the front one.
				if(theThrumb.size()>1) {
					final LoadImageTask task1 = new LoadImageTask() {

						@Override
						public void onResult(byte[] bs) {

							if (bs != null) {

								final CouponImageVO obj = new CouponImageVO();
								obj.setImageParrendId(couponId);
								obj.setImageType(ImageType.COUPON.getKey());
								obj.setImageCouponType(CouponImagesEnum.PHOTO.getKey());
								obj.setCouponImageIndex(CouponPhotoImageIndex.BACK.getKey());  
								obj.setImageByte(bs);
								cao.save(obj);

								if (theMessageId != null) {

									theMessageId.setValue(100);
								}
							}
						}
					};

					final String secondUrl = theThrumb.get(1);

					if (secondUrl != null) {
						final ImageLoadObj obj = ImageLoadObj.create(secondUrl.trim(),width,width);
						task1.setLoadImg(obj);
						task1.execute();
					}
				}
			}
		}
	}

	/**
	 * Does nothing unless both the barcode and its type are non-null. The downloaded bytes are
	 * saved as a BAR_CODE image under the given id, with no image index set.
	 */
	public void saveBarCode(final long id, final String theBarcode, final String theBarcodeType, final String barcodeUrl) {

		if (theBarcode !=null && theBarcodeType !=null) {

			final LoadImageTask task = new LoadImageTask() {

				@Override
				public void onResult(byte[] bs) {

					if (bs != null) {

						final CouponImageVO obj = new CouponImageVO();
						obj.setImageParrendId(id);
						obj.setImageType(ImageType.COUPON.getKey());
						obj.setImageCouponType(CouponImagesEnum.BAR_CODE.getKey());
						obj.setImageByte(bs);
						final CouponImageDao cao = new CouponImageDao();
						cao.save(obj);
					}
				}
			};
			final int width = Resources.getSystem().getDisplayMetrics().widthPixels;

			ImageLoadObj obg;

			// A non-empty barcodeUrl is used as given. Otherwise the URL is built from the
			// COUPON_BAR_CODE prefix, so type "T" with barcode " 123 " gives the prefix followed
			// by T&value=123, with the barcode trimmed.
			if (!TextUtils.isEmpty(barcodeUrl)) {
				obg = ImageLoadObj.create(barcodeUrl, width, width);
			} else {
				obg = ImageLoadObj.create(BrireDor.URL.COUPON_BAR_CODE + theBarcodeType + "&value=" + theBarcode.trim(), width, width);
			}
			task.setLoadImg(obg);
			task.execute();
		}
	}

	/**
	 * Parses a yyyy-MM-dd string in the default locale and time zone into epoch milliseconds. A
	 * parse failure is logged to Crashlytics and gives 0.
	 */
	private Long dateConvertStLong(final String theDate) {

		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		java.util.Date date = null;
		try {
			date = formatter.parse(theDate);
		} catch (ParseException e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}

		return date != null ? date.getTime() : 0;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		this.isChecked = checked;
	}

	public boolean isSingleUse() {
		return isSingleUse;
	}

	public void setSingleUse(boolean single) {
		this.isSingleUse = single;
	}

	/**
	 * Recomputes the percentage on every call with float division of redemptions by attempts, for
	 * example 2 of 8 gives 25. This replaces any value stored earlier by setPercents, initialize
	 * or the parcel.
	 */
	public int getPercents() {
		percents = (int) (1.f * this.redemptions / attempts * 100);
		return percents;
	}

	public void setPercents(int _percents) {
		this.percents = _percents;
	}

	/**
	 * Creates a new coupon in the saved state with the given visibility.
	 */
	public static CouponVO create(final boolean isPublic) {

		// setSnipState below also sets _couponState to the TAP_TO_REDEEM key.
		final CouponVO vo = new CouponVO();
		vo.setIsProcessed(CouponStatus.SAVED.getKey());
		vo.setSnipState(SnipItStateEnum.TAP_TO_REDEEM);
		vo.setIsPublic(isPublic);
		return vo;
	}

	/**
	 * Used by Android to rebuild CouponVO objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<CouponVO> CREATOR = new Parcelable.Creator<CouponVO>() {
		public CouponVO createFromParcel(Parcel in) {
			return new CouponVO(in);
		}

		public CouponVO[] newArray(int size) {
			return new CouponVO[size];
		}
	};

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Some setters run side
	 * effects, so the last write to a field wins: setRedemptions computes percents before
	 * setPercents replaces it, and the snip state read here is replaced when setCouponSniped runs.
	 */
	@SuppressWarnings("unchecked")
	protected CouponVO(Parcel in) {

		setSavedAt(in.readLong());
		setPhotos(new ArrayList<String>());
		in.readList(photos, null);
		setThumbs(new ArrayList<String>());
		in.readList(thumbs, null);
		setStore(in.readString());
		setAttempts(in.readInt());
		// attempts was read on the line above, so the percents computed here use the parcelled
		// count.
		setRedemptions(in.readInt());
		setGuid(in.readString());
		setFaceValue(in.readString());
		setOfferDetails(in.readString());
		setProduct(in.readString());
		setStoreId(in.readInt());
		setBarcode(in.readString());
		setBarcodeUrl(in.readString());
		setPromoCode(in.readString());
		setCouponType(in.readInt());
		setStartDate(in.readString());
		setExpirationDateDouble(in.readDouble());
		setRestriction(in.readString());
		setLegalese(in.readString());
		setIsFavorite(in.readInt());
		setIsProcessed(in.readInt());
		setCreatedAt(in.readDouble());
		setUpdatedAt(in.readDouble());
		setIsPublic(in.readByte() != 0);
		setReported(in.readInt());
		setSnipped(in.readInt());
		setBarcodeType(in.readString());
		setImageUrl(in.readString());
		setImageThumbUrl(in.readString());
		setImageCount(in.readInt());
		setSourceType(in.readString());
		setSourceData(in.readString());
		// The featured int lands in isFeatured, and the second setFeatured call further down
		// replaces it.
		setFeatured(in.readInt() != 0);
		singleUsegleUse = in.readInt();
		setUrl(in.readString());
		setRedeemUrl(in.readString());
		passbookEnableInt = in.readInt();
		setPassbookEnable(passbookEnableInt != 0);
		setSingleUse(in.readByte() != 0);
		setChecked(in.readByte() != 0);
		setPercents(in.readInt());
		setSnipState((SnipItStateEnum) in.readValue(null));
		setSnipSearchState((SnipItStateEnum) in.readValue(null));
		setBundleId(in.readInt());
		setOwnerId(in.readInt());
		setMyCoupon(in.readByte() != 0);
		// Overwrites the snip state read a few lines above with TAP_TO_REDEEM or SNIP_IT,
		// depending on the snipped flag.
		setCouponSniped(in.readByte() != 0);
		setFeatured(in.readByte() != 0);
		// Rebuilds both feature_type and couponFeaturedState from the parcelled int.
		setCouponFeaturedState(in.readInt());
		setRedeemAt(in.readDouble());
		setRedeemStatus(in.readInt());
		setBannerUrl(in.readString());
		setStoreGuid(in.readString());
		setBundles(new ArrayList<Integer>());
		in.readList(bundles, null);
		setProcessedOriginal(in.readByte() != 0);
		setConsumerRestriction(in.readString());
		setRetailerLegar(in.readString());
		setCoupon(in.readByte() != 0);
		setStoreImageUrl(in.readString());
		setPublisherImageUrl(in.readString());
		setDisabled(in.readByte() != 0);
		setLocationRestricted(in.readByte() != 0);
		setSpotzotUrl(in.readString());
		// The database id is not in the parcel, so the copy always starts with id 0.
		id = 0l;

	}

	public java.lang.String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(java.lang.String _bannerUrl) {
		this.bannerUrl = _bannerUrl;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	@Override
	public java.lang.String toString() {
		// Prints most fields directly without calling the computing getters, so it shows the
		// cached values as they stand.
		return "CouponVO [saved_at=" + saved_at + ", photos=" + photos + ", thumbs=" + thumbs + ", store=" + store + ", attempts=" + attempts + ", redemptions=" + redemptions + ", guid=" + guid + ", faceValue=" + faceValue + ", offerDetails=" + offerDetails + ", product=" + product + ", storeId=" + storeId + ", barcode=" + barcode + ", barcodeUrl=" + barcodeUrl + ", promoCode=" + promoCode + ", couponType=" + couponType + ", startDate=" + startDate + ", expirationDateDouble=" + expirationDateDouble + ", restriction=" + restriction + ", legalese=" + legalese + ", isFavorite=" + isFavorite + ", isProcessed=" + isProcessed + ", createdAt=" + createdAt + ", updatedAt=" + updatedAt + ", isIs_public=" + isPublic + ", reported=" + reported + ", snipped=" + snipped + ", barcodeType=" + barcodeType + ", imageUrl=" + imageUrl + ", imageThumbUrl=" + imageThumbUrl + ", imageCount=" + imageCount + ", sourceType="
				+ sourceType + ", sourceData=" + sourceData + ", featured=" + featured + ", singleUsegleUse=" + singleUsegleUse + ", url=" + url + ", redeemUrl=" + redeemUrl + ", passbookEnableInt=" + passbookEnableInt + ", isSingleUse=" + isSingleUse + ", isChecked=" + isChecked + ", percents=" + percents + ", snipState=" + snipState + ", snipSearchState=" + snipSearchState + ", bundleId=" + bundleId + ", ownerId=" + _ownerId + ", isMyCoupon=" + isMyCoupon + ", isCouponSnipped=" + isCouponSniped + ", isFeatured=" + isFeatured + ", couponFeaturedState=" + couponFeaturedState + ", redeemAt=" + _redeemAt + ", redeemStatus=" + _redeemStatus + ", bannerUrl=" + bannerUrl + ", storeGuid=" + _storeGuid + ", bundles=" + bundles + ", isProcessedOriginal=" + isProcessedOriginal + ", consumerRestriction=" + consumerRestriction + ", retailerLegar="
				+ retailerLegar + ", isCoupon=" + isCoupon + ", isDisabled=" + _isDisabled + ", isLocationRestricted=" + _isLocationRestricted + ", storeImageUrl=" + storeImageUrl + ", publisherImageUrl=" + publisherImageUrl + ", szclickpixel=" + spotzotUrl + "]";
	}

	public boolean isCoupon() {
		return isCoupon;
	}

	public void setCoupon(boolean _isCoupon) {
		this.isCoupon = _isCoupon;
	}

	public List<Integer> getBundles() {
		return bundles;
	}

	public void setBundles(List<Integer> _bundles) {
		this.bundles = _bundles;
	}

	public boolean isProcessedOriginal() {
		return isProcessedOriginal;
	}

	public void setProcessedOriginal(boolean isProcessedOriginal) {
		this.isProcessedOriginal = isProcessedOriginal;
	}

	/**
	 * Updates only the cached double, and only when the parse result is non-zero. The
	 * expirationDate string itself is left as it was.
	 */
	public void setExpDate(java.lang.String expDate) {

		Long exp = JsonHandler.parseDate(expDate);
		if (exp != 0) {
			expirationDateDouble = exp.doubleValue();
		}
	}

	public long getSavedAt() {
		return saved_at;
	}

	public void setSavedAt(long saved_at) {
		this.saved_at = saved_at;
	}

	/**
	 * Recomputes the enum from feature_type on every call, so it always matches the int even if
	 * couponFeaturedState was assigned separately.
	 */
	public CouponFeaturedEnum getCouponFeaturedState() {

		couponFeaturedState = CouponFeaturedEnum.getState(feature_type);
		return couponFeaturedState;
	}

	/**
	 * Does the same as setFeature_type. The Parcel constructor uses this name for it.
	 */
	public void setCouponFeaturedState(int _feature_type) {
		this.feature_type = _feature_type;	
		this.couponFeaturedState = CouponFeaturedEnum.getState(_feature_type);	
	}

	public java.lang.String getStoreGuid() {
		return _storeGuid;
	}

	public void setStoreGuid(java.lang.String _storeGuid) {
		this._storeGuid = _storeGuid;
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

	public java.lang.String getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Stores the string and refreshes the cache when it parses to a non-zero value. A 0 result
	 * keeps whatever cache was there before.
	 */
	public void setExpirationDate(final java.lang.String expirationDate) {
		this.expirationDate = expirationDate;
		Long exp = JsonHandler.parseDate(expirationDate);

		if (exp != 0) {
			expirationDateDouble = exp.doubleValue();
		}
	}

	public boolean isPassbookEnabled() {
		return passbookEnable;
	}

	public void setPassbookEnable(boolean passbookEnable) {
		this.passbookEnable = passbookEnable;
	}
	
	
	public int getFeature_type() {
		return feature_type;
	}

	/**
	 * Keeps couponFeaturedState in step with the int by looking up the matching
	 * CouponFeaturedEnum.
	 */
	public void setFeature_type(int _feature_type) {
		this.feature_type = _feature_type;
		this.couponFeaturedState = CouponFeaturedEnum.getState(_feature_type);
	}

}
