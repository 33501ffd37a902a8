package com.briredor.model.featured;

/**
 * JSON keys of the following feed. Several constants share a string: ID and OBJECT_ID are both
 * "id", and FIRST_NAME and OBJECT_FIRST_NAME are both "first_name". IS_FOLLOWER and
 * OBJECT_IS_FOLLOWED are both "is_follower", and OBJECT and OBJECT_ARRAY are both "object". A pair
 * differs only in which JSON object the handler reads it from: the event, its subject, or its
 * object. Editing one member of a pair leaves the other on the old key.
 */
public class FolowingElement {

	/**
	 * The id of the subject.
	 * <code>ID</code>
	 */
	public static final String ID = "id";

	/**
	 * The type of the event that should be parsed.
	 * <code>VERB</code>
	 */
	public static final String VERB = "verb";

	/**
	 * The flag telling if it is a follower or not.
	 * <code>IS_FOLLOWER</code>
	 */
	public static final String IS_FOLLOWER = "is_follower";

	/**
	 * The first name of the user who this event came from.
	 * <code>FIRST_NAME</code>
	 */
	public static final String FIRST_NAME = "first_name";

	/**
	 * The last name of the user who this event came from.
	 * <code>LAST_NAME</code>
	 */
	public static final String LAST_NAME = "last_name";

	/**
	 * The timestamp of the event.
	 * <code>AT</code>
	 */
	public static final String AT = "at";

	/**
	 * The user id of the subject.
	 * <code>USER_ID</code>
	 */
	public static final String USER_ID = "user_id";

	/**
	 * The avatar image url of the subject.
	 * <code>AVATAR_IMAGE_URL</code>
	 */
	public static final String AVATAR_IMAGE_URL = "avatar_image_url";

	/**
	 * The object of the event.
	 *<code>OBJECT</code>
	 */
	public static final String OBJECT = "object";
	/**
	 * Key of the event's subject object. The handler drops any event whose subject is missing,
	 * null or not an object, before reading the verb.
	 */
	public static final String SUBJECT = "subject";
	
	/**
	 * These four keys are read from the subject object, next to the profile fields. They are
	 * copied only onto the per-event item; FOLLOWING entries do not receive them. The offer id is
	 * narrowed to int, while the bundle id stays long.
	 */
	public static final String OFFER_ID = "offer_id";
	public static final String BUNDLE_ID = "bundle_id";
	public static final String HEADING = "heading";
	public static final String REASON = "reason";


	/**
	 * The id of the Object.
	 *<code>OBJECT_ID</code>
	 */
	public static final String OBJECT_ID = "id";

	/**
	 * The OBJECT_NAME of the Object.
	 * <code>OBJECT_NAME</code>
	 */
	public static final String OBJECT_NAME = "name";

	/**
	 * The OBJECT_FIRST_NAME of the Object.
	 * <code>OBJECT_FIRST_NAME</code>
	 */
	public static final String OBJECT_FIRST_NAME = "first_name";

	/**
	 * The OBJECT_LAST_NAME of the Object.
	 * <code>OBJECT_LAST_NAME</code>
	 */
	public static final String OBJECT_LAST_NAME = "last_name";

	/**
	 * The OBJECT_OWNER_ID of the Object.
	 * <code>OBJECT_OWNER_ID</code>
	 */
	public static final String OBJECT_OWNER_ID = "owner_id";

	/**
	 * The OBJECT_INFO of the Object.
	 * <code>OBJECT_INFO</code>
	 */
	public static final String OBJECT_INFO = "info";

	/**
	 * The OFFER_COMPACT of the Object.
	 * <code>OFFER_COMPACT</code>
	 */
	public static final String OFFER_COMPACT = "offer-compact";

	/**
	 * The OBJECT_COUPON_GUIDS of the Object.
	 * <code>OBJECT_COUPON_GUIDS</code>
	 */
	public static final String OBJECT_COUPON_GUIDS = "coupon_guids";

	/**
	 * The OBJECT_CREATED_AT of the Object.
	 * <code>OBJECT_CREATED_AT</code>
	 */
	public static final String OBJECT_CREATED_AT = "created_at";

	/**
	 * The OBJECT_NUM_COUPONS of the Object.
	 * <code>OBJECT_NUM_COUPONS</code>
	 */
	public static final String OBJECT_NUM_COUPONS = "num_coupons";

	/**
	 * The OBJECT_IS_FOLLOWED of the Object.
	 * <code>OBJECT_IS_FOLLOWED</code>
	 */
	public static final String OBJECT_IS_FOLLOWED = "is_follower";

	/**
	 * The OBJECT_IS_FOLLOWING of the Object.
	 * <code>OBJECT_IS_FOLLOWING</code>
	 */
	public static final String OBJECT_IS_FOLLOWING = "is_following";

	/**
	 * The OBJECT_IS_PUBLIC of the Object.
	 * <code>OBJECT_IS_PUBLIC</code>
	 */
	public static final String OBJECT_IS_PUBLIC = "is_public";

	/**
	 * The OBJECT_NUW_FOLLOWERS of the Object.
	 * <code>OBJECT_NUW_FOLLOWERS</code>
	 */
	public static final String OBJECT_NUW_FOLLOWERS = "nuw_followers";

	/**
	 * The OBJECT_THUMNAIL_URL of the Object.
	 * <code>OBJECT_THUMNAIL_URL</code>
	 */
	public static final String OBJECT_THUMNAIL_URL = "thumbnail_url";

	/**
	 * The OBJECT_ARRAY of the Object.
	 * <code>OBJECT_ARRAY</code>
	 */
	public static final String OBJECT_ARRAY = "object";

	/**
	 * The coupons of the Object.
	 * <code>OBJECT_COUPONS</code>
	 */
	public static final String OBJECT_COUPONS = "coupons";

	/**
	 * The guid of the Object.
	 *<code>GUID</code>
	 */
	public static final String GUID = "guid";

	/**
	 * The LOCATION of the Object.
	 *<code>LOCATION</code>
	 */
	public static final String LOCATION = "location";

	/**
	 * The BIO of the Object.
	 *<code>BIO</code>
	 */
	public static final String BIO = "bio";

	/**
	 * The COVER_IMAGE_URL of the Object.
	 *<code>COVER_IMAGE_URL</code>
	 */
	public static final String COVER_IMAGE_URL = "cover_image_url";

	/**
	 * The NUM_COUPONS of the Object.
	 *<code>NUM_COUPONS</code>
	 */
	public static final String NUM_COUPONS = "num_coupons";

	/**
	 * The NUM_FOLLOWERS of the Object.
	 *<code>NUM_FOLLOWERS</code>
	 */
	public static final String NUM_FOLLOWERS = "num_followers";

	/**
	 * The NUM_FOLLOWING of the Object.
	 *<code>NUM_FOLLOWING</code>
	 */
	public static final String NUM_FOLLOWING = "num_following";

	/**
	 * The IS_FEATURED of the Object.
	 *<code>IS_FEATURED</code>
	 */
	public static final String IS_FEATURED = "is_featured";

	/**
	 * The IS_FOLLOWING of the Object.
	 *<code>IS_FOLLOWING</code>
	 */
	public static final String IS_FOLLOWING = "is_following";

	/**
	 * The PROMOTED_BUNDLE of the verb.
	 *<code>PROMOTED_BUNDLE</code>
	 */
	public static final String PROMOTED_BUNDLE = "promoted-bundle";

	/**
	 * The UPDATE_BUNDLE of the verb.
	 *<code>UPDATE_BUNDLE</code>
	 */
	public static final String UPDATE_BUNDLE = "updated-bundle";

	/**
	 * The CREATE_BUNDLE of the verb.
	 *<code>CREATE_BUNDLE</code>
	 */
	public static final String CREATE_BUNDLE = "created-bundle";

	/**
	 * The SNIPPED of the verb.
	 *<code>SNIPPED</code>
	 */
	public static final String SNIPPED = "snipped";

	/**
	 * The REDEEMED of the verb.
	 *<code>REDEEMED</code>
	 */
	public static final String REDEEMED = "redeemed";

	/**
	 * The FOLLOWED of the verb.
	 *<code>FOLLOWED</code>
	 */
	public static final String FOLLOWED = "followed";

	/**
	 * The EVENTS of the  eventsJSONObject.
	 *<code>EVENTS</code>
	 */
	public static final String EVENTS = "events";
	
	/**
	 * The CURSOR_BEFORE of the  eventsJSONObject.
	 *<code>CURSOR_BEFORE</code>
	 */
	public static final String CURSOR_BEFORE = "cursor_before";
	
	/**
	 * The CURSOR_AFTER of the  eventsJSONObject.
	 *<code>CURSOR_AFTER</code>
	 */
	public static final String CURSOR_AFTER = "cursor_after";
	
}
