/*
 * Holds the string names of the database tables and their columns, with one nested class per
 * table. The DAOs build selections and raw SQL from these strings, so a changed value changes the
 * SQL they produce and has to agree with the columns the table really has. Some constant names
 * differ from their string values, and a few values name results computed in a query rather than
 * stored columns. Search by value as well as by constant name.
 */
package com.briredor.model.database;

/**
 * Declaration of data base tables, columns and so on from here
 */
public class Tables {

    /**
     * Columns pairing a coupon guid with a bundle id in coupons_register.
     */
    public static class CouponsRegister {
        public static final String TABLE_NAME = "coupons_register";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_COUPON_GUID = "coupon_guid";
        public static final String COLUMN_BUNDLE_ID = "bundle_id";
    }

    /**
     * ProfileDao keys rows on COLUMN_ID. getCredentials reads COLUMN_USERNAME and COLUMN_PASS, and
     * getProfileByUsername filters on COLUMN_USERNAME.
     */
    public static class Profile {
        /**
         * A separate user_id column, distinct from the id key column below.
         */
        public static final String COLUMN_USER_ID = "user_id";
        public static final String TABLE_NAME = "profile";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_USERNAME = "username";
        public static final String COLUMN_PASS = "pass";
        public static final String COLUMN_FIRST_NAME = "first_name";
        public static final String COLUMN_LAST_NAME = "last_name";
        public static final String COLUMN_GUID = "guid";
        public static final String COLUMN_AVATAR_IMAGE_URL = "avatar_image_url";
        public static final String COLUMN_COVER_IMAGE_URL = "cover_image_url";
        public static final String COLUMN_NUM_FOLLOWING = "num_following";
        public static final String COLUMN_NUM_FOLLOWERS = "num_followers";
        public static final String COLUMN_NUM_COUPONS = "num_coupons";
        public static final String COLUMN_IS_FOLLOWING = "is_following";
        public static final String COLUMN_IS_FOLLOWER = "is_follower";
        public static final String COLUMN_IS_FEATURED = "is_featured";
        public static final String COLUMN_LOCATION = "location";
        public static final String COLUMN_BIO = "bio";
    }

    /**
     * Several names here differ from their values: COLUMN_ADDED_AD is "added_at",
     * COLUMN_BUNDLE_STATE is "bundle_status", and COLUMN_BUTTON_URL is "buttons_url".
     */
    public static class Bundles {
        public static final String TABLE_NAME = "bundles";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_SERVER_ID = "server_id";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_SUBTITLE = "subtitle";
        public static final String COLUMN_BANNER_URL = "banner_url";
        public static final String COLUMN_URL = "url";
        public static final String COLUMN_PUBLISHER = "publisher";
        public static final String COLUMN_PUBLISHER_ICON_URL = "publisher_icon_url";
        public static final String COLUMN_OWNER_ID = "owner_id";
        public static final String COLUMN_IS_PUBLIC = "is_public";
        public static final String COLUMN_NUM_FOLLOWERS = "num_followers";
        public static final String COLUMN_NUM_COUPONS = "num_coupons";
        public static final String COLUMN_ADDED_AD = "added_at";
        public static final String COLUMN_UPDATED_AT = "updated_at";
        public static final String COLUMN_BUNDLE_STATE = "bundle_status";
        public static final String COLUMN_BUTTON_URL = "buttons_url";
        public static final String COLUMN_IS_MY = "is_my";
    }

    /**
     * The table is named "images", not after the nested class. The spelling of
     * COLUMN_IMAGES_PARRENT_ID has to be kept wherever it is referenced.
     */
    public static class CouponImages{
        public static final String TABLE_NAME = "images";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_IMAGES_PARRENT_ID = "parent_id";
        public static final String COLUMN_IMAGES_TYPE = "image_type";
        public static final String COLUMN_IMAGES_BYTE = "image";
        public static final String COLUMN_IMAGES_COUPON_TYPE = "image_coupon_type";
        public static final String COLUMN_COUPON_IMAGE_INDEX = "image_coupon_index";
        public static final String COLUMN_RESERVE = "reserve";
        public static final String COLUMN_RESERVE_1 = "reserve_1";



    }

    /**
     * StoreDao uses COLUMN_NAME as the duplicate key in saveStore and COLUMN_GUID for guid
     * lookups.
     */
    public static class Stores {
        public static final String TABLE_NAME = "stores";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_NUM_COUPONS = "num_coupons";
        public static final String COLUMN_ATTEMPTS = "attempts";
        public static final String COLUMN_REDEMPTIONS = "redemptions";
        public static final String COLUMN_FAILURES = "failures";
        public static final String COLUMN_SUCCESSES = "successes";
        /**
         * "percents" is produced as an alias in the StoreDao.getStoreList query, redemptions over
         * attempts times 100.
         */
        public static final String COLUMN_PERCENTS = "percents";
        public static final String COLUMN_DEFAULT_IMAGE = "default_image";
        public static final String COLUMN_IMAGE_URL = "image_url";
        public static final String COLUMN_UPDATED_AT = "updated_at";
        public static final String COLUMN_CREATED_AT = "created_at";
        public static final String COLUMN_GUID = "guid";
        /**
         * "countfollowing" is an alias from the getStoreList subquery and counts coupons whose
         * store_id matches the store. It is only present on cursors from that query.
         */
        public static final String COLUMN_STORES_COUPON_COUNT = "countfollowing";
    }

    /**
     * Column names for the coupons table, which the stores query in StoreDao also reads through
     * its store_id column.
     */
    public static class Coupon {
        public static final String TABLE_NAME = "coupons";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_URL = "url";
        public static final String COLUMN_CREATED_AT = "created_at";
        public static final String COLUMN_SAVED_AT = "saved_at";
        public static final String COLUMN_IS_PUBLIC = "is_public";
        public static final String COLUMN_OFFER_DETAILS = "offer_details";
        public static final String COLUMN_REDEMPTIONS = "redemptions";
        public static final String COLUMN_ATTEMPTS = "attempts";
        public static final String COLUMN_OWNER_ID = "owner_id";
        public static final String COLUMN_COUPON_STATE = "coupon_state";
        public static final String COLUMN_PERCENTS = "percents";
        public static final String COLUMN_UPDATE_AT = "updated_at";
        public static final String COLUMN_START_DATE = "start_date";
        public static final String COLUMN_EXPIRATION_DATE = "expiration_date";
        public static final String COLUMN_IS_DISABLED = "is_disabled";
        public static final String COLUMN_IMAGE_THUMB_URL = "image_thumb_url";
        public static final String COLUMN_IS_FEATUD = "is_featured";
        public static final String COLUMN_RETAILER_LEGAR = "retailer_legar";
        public static final String COLUMN_COUPON_TYPE = "coupon_type";
        public static final String COLUMN_PRODUCT = "product";
        public static final String COLUMN_FACE_VALUE = "face_value";
        public static final String COLUMN_CONSUMER_RESTRICTION = "consumers_rest";
        public static final String COLUMN_STORE = "store";
        /**
         * Matched against stores.id in the coupon count subquery of StoreDao.getStoreList.
         */
        public static final String COLUMN_STORE_ID = "store_id";
        public static final String COLUMN_PROMO_CODE = "promo_code";
        public static final String COLUMN_BARCODE = "barcode";
        public static final String COLUMN_BARCODE_TYPE = "barcode_type";
        public static final String COLUMN_BARCODE_URL = "barcode_url";
        public static final String COLUMN_IMAGE_URL = "image_url";
        public static final String COLUMN_FEATURE_TYPE = "feature_type";
        public static final String COLUMN_PUBLISHER_IMAGE_URL = "publisher_image_url";
        public static final String COLUMN_IS_LOCATION_RESTRICTED = "is_location_restricted";
        public static final String COLUMN_IS_SIGLE_USE = "is_single_use";
        public static final String COLUMN_IS_PROCESSED = "is_processed";
        public static final String COLUMN_REDEEM_STATUS = "redeem_status";
        public static final String COLUMN_REDEEM_URL = "redeem_url";
        public static final String COLUMN_STORE_IMAGE_URL = "store_image_url";
        /**
         * Its value is "name", the same string as Stores.COLUMN_NAME.
         */
        public static final String COLUMN_STORE_NAME = "name";
        public static final String COLUMN_REDEEMED_AT = "redeemed_at";
        public static final String COLUMN_SPOTZOT_URL = "szclickpixel";
        /**
         * Same value, "redeem_status", as COLUMN_REDEEM_STATUS above, so both constants name one
         * column.
         */
        public static final String COLUMN_REDEEMED_STATUS = "redeem_status";
        public static final String COLUMN_GUID = "guid";
    }

    /**
     * FriendsDao filters on contact_type using ContactType keys. It writes is_invited as 1 and
     * is_following as 1 or 0. A positive ss_id selects the follow states in convertPhoneContacts.
     */
    public static class Friends{
        public static final String TABLE_NAME = "friends";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_CONTACT_TYPE = "contact_type";
        public static final String COLUMN_PHONE_BOOK_PERMANENT_ID = "phone_book_permanent_id";
        public static final String COLUMN_DISPLAY_NAME = "display_name";
        public static final String COLUMN_AVATAR_URL = "avatar_url";
        public static final String COLUMN_SS_ID = "ss_id";
        public static final String COLUMN_INVITE_PARAM1 = "invite_param1";
        public static final String COLUMN_INVITE_PARAM2 = "invite_param2";
        public static final String COLUMN_IS_INVITED = "is_invited";
        public static final String COLUMN_IS_FOLLOWING = "is_following";
    }

    /**
     * parent_id holds the id of the friends row a data item belongs to; FriendsDao sets it before
     * each save.
     */
    public static class ContactData {
        public static final String TABLE_NAME = "contact_data";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_PARENT_ID = "parent_id";
        public static final String COLUMN_DATA = "data";
        public static final String COLUMN_TYPE = "type";
    }
}
