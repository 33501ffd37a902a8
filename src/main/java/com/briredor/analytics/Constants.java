/*
 * Holds fixed screen names as string constants in the nested PageNames class; there is no logic
 * here, only compile-time values.
 */
package com.briredor.analytics;

/**
 * Serves only as a container for nested constant groups and has no fields or methods of its own.
 */
public class Constants {

	/**
	 * Each value is the display text for one screen. These are compile-time constants, so Java
	 * copies each string into every class that uses it, and a changed value takes effect only once
	 * those classes are recompiled.
	 */
	public static final class PageNames {
		public static final String PAGE_NAME_PROFILE = "Profile";
		public static final String PAGE_NAME_COUPONS = "Coupons";
		public static final String PAGE_NAME_BUNDLES = "Bundles";
		public static final String PAGE_NAME_DISCOVER = "Discover";
		public static final String PAGE_NAME_FOLLOWERS = "Followers";
		public static final String PAGE_NAME_FOLLOWING = "Following";
		public static final String PAGE_NAME_BUNDLE = "Bundle";
		public static final String PAGE_NAME_STORE = "Store";
		public static final String PAGE_NAME_FIND_FRIENDS = "Friends Friends";
		public static final String PAGE_NAME_COUPON_DETAILS = "Coupon Details";
		
		/**
		 * Several values share words, such as "Coupon Details" and "Coupon Details Info", but each
		 * constant is a separate exact string, so any lookup by value must match the whole text.
		 */
		public static final String PAGE_NAME_ADD_TO_BUNDLE = "Add To Bundle";
		public static final String PAGE_NAME_BUNDLE_SETTINGS = "Bundle Settings";
		public static final String PAGE_NAME_CAMERA = "Camera";
		public static final String PAGE_NAME_CATEGORY = "Category";
		public static final String PAGE_NAME_CONNECT = "Connect";
		public static final String PAGE_NAME_CROP_AND_ROTATE = "Crop and Rotate";
		public static final String PAGE_NAME_EDIT_DETAILS = "Edit Details";
		public static final String PAGE_NAME_FEATURED = "Featured";
		public static final String PAGE_NAME_NEW_BUNDLE = "New Bundle";
		public static final String PAGE_NAME_PROFILE_COUPON = "Profile Coupon";
		public static final String PAGE_NAME_REDEEM = "Redeem";
		public static final String PAGE_NAME_REVIEW_SETTINGS = "Review Settings";
		public static final String PAGE_NAME_TOP_BUNDLES = "Top Bundles";
		public static final String PAGE_NAME_TOP_COUPONS = "Top Coupons";
		public static final String PAGE_NAME_USER = "User";
		
		/**
		 * Values keep their spaces and capital letters as written, so code comparing against them
		 * must use the exact text, for example "Top Users" rather than "top users".
		 */
		public static final String PAGE_NAME_CHANGE_EMAIL = "Change Email";
		public static final String PAGE_NAME_CHANGE_PASSWORD = "Change Password";
		public static final String PAGE_NAME_EDIT_PROFILE = "Edit Profile";
		public static final String PAGE_NAME_EXPIRATION_NOTIFICATION = "Expiration Notification";
		public static final String PAGE_NAME_PRIVACY = "Privacy";
		public static final String PAGE_NAME_RECOMMENDED_USERS = "Recommended Users";
		public static final String PAGE_NAME_REPORT_COUPON = "Report Coupon";
		public static final String PAGE_NAME_RESET_PASSWORD = "Reset Password";
		public static final String PAGE_NAME_SETTINGS = "Settings";
		public static final String PAGE_NAME_TOP_USERS = "Top Users";
		public static final String PAGE_NAME_TUTORIAL = "Tutorial";
		public static final String PAGE_NAME_VIDEO_TUTORIAL = "Video Tutorial";
		public static final String PAGE_NAME_NEW_PASSWORD = "New Password";
		public static final String PAGE_NAME_COUPON_DETAILS_INFO = "Coupon Details Info";
		public static final String PAGE_NAME_SHARING = "Sharing";
		public static final String PAGE_NAME_DISCOVER_COUPONS = "Discover Coupons";
		public static final String PAGE_NAME_TOP_STORES = "Top Stores";
		public static final String PAGE_NAME_SEARCH_ALL_COUPONS = "Search All Coupons";
	}
}
