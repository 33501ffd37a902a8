package com.briredor.model.featured;

/**
 * The Class Elements.
 */
class Elements {

    /** The Constant NAME. */
    public static final String NAME = "name";

// -----------------FEATURED BUNDLES START---------------------

    /** The Constant COUPONS. */
    public static final String COUPONS = "coupons";

    /** The Constant STORE. */
    public static final String STORE = "store";

    /** The Constant BUTTONS. */
    public static final String BUTTONS = "buttons";

    /** The Constant FEATURED. */
    public static final String FEATURED = "featured";

    /** The Constant REDEMPTIONS. */
    public static final String REDEMPTIONS = "redemptions";

    /** The Constant ATTEMPTS. */
    public static final String ATTEMPTS = "attempts";

    /** The Constant OWNER_ID. */
    public static final String OWNER_ID = "owner_id";

    /** The Constant CREATED_AT. */
    public static final String CREATED_AT = "created_at";

    /** The Constant BANNERS. */
    public static final String BANNERS = "banners";

    /** The Constant IMAGE_URL. */
    public static final String IMAGE_URL = "image_url";

// ------------FEATURED BUNDLES END---------------------

// ------------COUPONS START---------------------

    /** The Constant EXPIRATION_DATE. */
    public static final String EXPIRATION_DATE = "expiration_date";

    /** The Constant START_DATE. */
    public static final String START_DATE = "start_date";

    /** The Constant IS_FEATURED. */
    public static final String IS_FEATURED = "is_featured";

    /** The Constant FACE_VALUE. */
    public static final String FACE_VALUE = "face_value";

    /** The Constant COUPON_TYPE. */
    public static final String COUPON_TYPE = "coupon_type";

    /** The Constant OFFER_DETAILS. */
    public static final String OFFER_DETAILS = "offer_details";

    /** The Constant IMAGE_THUMB_URL. */
    public static final String IMAGE_THUMB_URL = "image_thumb_url";

    /** The Constant PROMO_CODE. */
    public static final String PROMO_CODE = "promo_code";

    /** The Constant BARCODE. */
    public static final String BARCODE = "barcode";

    /** The Constant BARCODE_TYPE. */
    public static final String BARCODE_TYPE = "barcode_type";

    /** The Constant INFO. */
    public static final String INFO = "info";
// ------------COUPONS END---------------------

    /** The Constant PRODUCT. */
    public static final String PRODUCT = "product";

    /** The Constant THUMBNAIL. */
    public static final String THUMBNAIL = "thumbnail_url";

    // ------------DISCOVER FOLLOWED START---------------------

    /** The Constant GUIDS. */
    public static final String GUIDS = "guids";

    /** The Constant NUM_COUPONS. */
    public static final String NUM_COUPONS = "num_coupons";

    /** The Constant IS_PUBLIC. */
    public static final String IS_PUBLIC = "is_public";

    /** The Constant NUM_FOLLOWERS. */
    public static final String NUM_FOLLOWERS = "num_followers";

    /** The Constant STORE_ID. */
    public static final String STORE_ID = "store_id";

    /** The Constant AVATAR_IMAGE_URL. */
    public static final String AVATAR_IMAGE_URL = "avatar_image_url";

    /** The Constant IS_FOLLOWED. */
    public static final String IS_FOLLOWED = "is_followed";

    /** The Constant GUID. */
    public static final String GUID = "guid";

    /** The Constant ID. */
    public static final String ID = "id";
// ------------DISCOVER FOLLOWED END---------------------

}
