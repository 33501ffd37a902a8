/*
 * Holds the JSON key names JsonHandler uses to read each coupon field from server objects. Each
 * parsed value is looked up by one of these constants through JsonHelper. A maintainer who renames
 * a key here changes which JSON field is read.
 */
package com.briredor.model.coupons;

class Elements {

    /**
     * When this key parses as true, parseCoupons drops the whole coupon before reading any other
     * field.
     */
    public static final String IS_DISABLED = "disabled";
    public static final String COUPONS = "coupons";

    public static final String ATTEMPTS = "attempts";
    public static final String BARCODE = "barcode";
    public static final String BARCODE_TYPE = "barcode_type";
    public static final String COUPON_TYPE = "coupon_type";
    public static final String EXPIRATION_DATE = "expiration_date";
    public static final String FACE_VALUE = "face_value";
    public static final String FEATURE_TYPE = "feature_type";
    public static final String GUID = "guid";
    public static final String IMAGE_THUMB_URL = "image_thumb_url";
    public static final String IMAGE_URL = "image_url";
    public static final String IS_FEATURED = "is_featured";
    public static final String IS_LOCATION_RESTRICTED = "location_restricted";
    public static final String OFFER_DETAILS = "offer_details";
    public static final String OWNER_ID = "owner_id";
    /**
     * PHOTOS and THUMBS name arrays of strings, read by parsePhotos and parseThumbs; the other
     * keys used by the parser name single values.
     */
    public static final String PHOTOS = "photos";
    public static final String PRODUCT = "product";
    public static final String PROMO_CODE = "promo_code";
    public static final String REDEMPTIONS = "redemptions";
    public static final String SNIPS = "snips";
    public static final String START_DATE = "start_date";
    public static final String STORE = "store";
    public static final String STORE_ID = "store_id";
    public static final String THUMBS = "thumbs";
    public static final String URL = "url";

}
