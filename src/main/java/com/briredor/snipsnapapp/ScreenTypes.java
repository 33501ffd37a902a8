/*
 * Maps the screen-name strings in the nested Constants class to enum values. parse turns a string
 * into a constant and falls back to UNKNOWN, and getScreenName gives the string back. Each
 * constant also holds a mutable target and title, set only through setters. Because enum constants
 * are single shared instances, a value set by one caller is seen by every other caller.
 */
package com.briredor.snipsnapapp;

/**
 * Enum for the screen types
 */
public enum ScreenTypes {
	
	BUNDLE(Constants.BUNDLE),
	BUNDLES(Constants.BUNDLES),
	CAMERA(Constants.CAMERA),
	CATEGORIES(Constants.CATEGORIES),
	CATEGORY(Constants.CATEGORY),
	CONTAINER(Constants.CONTAINER),
	COUPON(Constants.COUPON),
	COUPON_OBJECT(Constants.COUPON_OBJECT),
	COUPONS(Constants.COUPONS),
	DISCOVER_FEATURED(Constants.DISCOVER_FEATURED),
	DISCOVER_FOLLOWING(Constants.DISCOVER_FOLLOWING),
	FRIENDS(Constants.FRIENDS),
	LIST(Constants.LIST),
	NEAR_ME(Constants.NEAR_ME),
	OFFER(Constants.OFFER),
	PROFILE(Constants.PROFILE),
	QUERY(Constants.QUERY),
	SEARCH(Constants.SEARCH),
	START_SNIPPING(Constants.START_SNIPPING),
	STORE(Constants.STORE),
	STORES(Constants.STORES),
	TOP_BUNDLES(Constants.TOP_BUNDLES),
	TOP_COUPONS(Constants.TOP_COUPONS),
	TOP_STORES(Constants.TOP_STORES),
	TOP_USERS(Constants.TOP_USERS),
	/**
	 * parse also returns UNKNOWN for any unmatched input, so "unknown", null and misspelled names
	 * all give this constant.
	 */
	UNKNOWN(Constants.UNKNOWN);
	
	//::::::::::::::::::::::::::::::::::::::::::::::::::
	// LITERALS
	//::::::::::::::::::::::::::::::::::::::::::::::::::
	
	private static final class Constants {
		/**
		 * Matching in parse is exact and case-sensitive, so "Bundle" or " bundle" does not match
		 * this value.
		 */
		public static final String BUNDLE = "bundle";
		public static final String BUNDLES = "bundles";
		public static final String CAMERA = "camera";
		public static final String CATEGORIES = "categories";
		public static final String CATEGORY = "category";
		public static final String CONTAINER = "container";
		public static final String COUPON = "coupon";
		public static final String COUPONS = "coupons";
		/**
		 * This name uses an underscore, while the multi-word names below use hyphens; input must
		 * use the same separator to match.
		 */
		public static final String COUPON_OBJECT = "coupon_object";
		public static final String DISCOVER_FEATURED = "discover-featured";
		public static final String DISCOVER_FOLLOWING = "discover-following";
		public static final String FRIENDS = "friends";
		public static final String LIST = "list";
		public static final String NEAR_ME = "near-me";
		public static final String OFFER = "offer";
		public static final String PROFILE = "profile";
		public static final String QUERY = "query";
		public static final String SEARCH = "search";
		public static final String START_SNIPPING = "start-snipping";
		public static final String STORE = "store";
		public static final String STORES = "stores";
		public static final String TOP_BUNDLES = "top-bundles";
		public static final String TOP_COUPONS = "top-coupons";
		public static final String TOP_STORES = "top-stores";
		public static final String TOP_USERS = "top-users";
		public static final String UNKNOWN = "unknown";
	}
	
	//::::::::::::::::::::::::::::::::::::::::::::::::::
	// FIELDS
	//::::::::::::::::::::::::::::::::::::::::::::::::::
	
	private String screenName;
	/**
	 * Never set by the constructor, so it is null until setTarget is called. It is stored on the
	 * shared constant, so it outlives any one screen.
	 */
	private String target;
	/**
	 * Behaves like target: null until setTitle is called, and shared by every user of the
	 * constant.
	 */
	private String title;
	
	//::::::::::::::::::::::::::::::::::::::::::::::::::
	// STATIC METHODS
	//::::::::::::::::::::::::::::::::::::::::::::::::::
	
	public static ScreenTypes parse(String theScreenName) {
		// Kept as the result when no branch matches, so parse never returns null.
		ScreenTypes screenType = ScreenTypes.UNKNOWN;
		
		// equals is called on the constant, not on the argument, so a null argument falls through
		// to UNKNOWN without throwing.
		if (Constants.BUNDLE.equals(theScreenName)) {
			screenType = ScreenTypes.BUNDLE;
		} else if (Constants.BUNDLES.equals(theScreenName)) {
			screenType = ScreenTypes.BUNDLES;
		} else if (Constants.BUNDLES.equals(theScreenName)) {
			screenType = ScreenTypes.BUNDLES;
		} else if (Constants.CAMERA.equals(theScreenName)) {
			screenType = ScreenTypes.CAMERA;
		} else if (Constants.CATEGORIES.equals(theScreenName)) {
			screenType = ScreenTypes.CATEGORIES;
		} else if (Constants.CATEGORY.equals(theScreenName)) {
			screenType = ScreenTypes.CATEGORY;
		} else if (Constants.CONTAINER.equals(theScreenName)) {
			screenType = ScreenTypes.CONTAINER;
		} else if (Constants.COUPON.equals(theScreenName)) {
			// Each branch is an exact match, so "coupons" does not stop at COUPON; the order of
			// branches does not change the result.
			screenType = ScreenTypes.COUPON;
		} else if (Constants.COUPON_OBJECT.equals(theScreenName)) {
			screenType = ScreenTypes.COUPON_OBJECT;
		} else if (Constants.COUPONS.equals(theScreenName)) {
			screenType = ScreenTypes.COUPONS;
		} else if (Constants.DISCOVER_FEATURED.equals(theScreenName)) {
			screenType = ScreenTypes.DISCOVER_FEATURED;
		} else if (Constants.DISCOVER_FOLLOWING.equals(theScreenName)) {
			screenType = ScreenTypes.DISCOVER_FOLLOWING;
		} else if (Constants.FRIENDS.equals(theScreenName)) {
			screenType = ScreenTypes.FRIENDS;
		} else if (Constants.LIST.equals(theScreenName)) {
			screenType = ScreenTypes.LIST;
		} else if (Constants.NEAR_ME.equals(theScreenName)) {
			screenType = ScreenTypes.NEAR_ME;
		} else if (Constants.OFFER.equals(theScreenName)) {
			screenType = ScreenTypes.OFFER;
		} else if (Constants.PROFILE.equals(theScreenName)) {
			screenType = ScreenTypes.PROFILE;
		} else if (Constants.QUERY.equals(theScreenName)) {
			screenType = ScreenTypes.QUERY;
		} else if (Constants.SEARCH.equals(theScreenName)) {
			screenType = ScreenTypes.SEARCH;
		} else if (Constants.START_SNIPPING.equals(theScreenName)) {
			screenType = ScreenTypes.START_SNIPPING;
		} else if (Constants.STORE.equals(theScreenName)) {
			screenType = ScreenTypes.STORE;
		} else if (Constants.STORES.equals(theScreenName)) {
			screenType = ScreenTypes.STORES;
		} else if (Constants.TOP_BUNDLES.equals(theScreenName)) {
			screenType = ScreenTypes.TOP_BUNDLES;
		} else if (Constants.TOP_COUPONS.equals(theScreenName)) {
			screenType = ScreenTypes.TOP_COUPONS;
		} else if (Constants.TOP_STORES.equals(theScreenName)) {
			screenType = ScreenTypes.TOP_STORES;
		} else if (Constants.TOP_USERS.equals(theScreenName)) {
			screenType = ScreenTypes.TOP_USERS;
		}

		// For "near-me", the NEAR_ME branch matches and NEAR_ME is returned; "near_me" matches no
		// branch and gives UNKNOWN.
		return screenType;
	}
	
	//::::::::::::::::::::::::::::::::::::::::::::::::::
	// CONSTRUCTOR
	//::::::::::::::::::::::::::::::::::::::::::::::::::
	
	private ScreenTypes(String theScreenName) {
		// Only the name is fixed at construction; target and title stay mutable afterwards.
		screenName = theScreenName;
	}
	
	//::::::::::::::::::::::::::::::::::::::::::::::::::
	// PUBLIC METHODS
	//::::::::::::::::::::::::::::::::::::::::::::::::::
	
	public String getScreenName() {
		// Returns the same string parse matched, so parse(x.getScreenName()) gives back x for
		// every constant.
		return screenName;
	}
	
	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		// Changes the value for every holder of this constant, not only for the caller.
		this.target = target;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// Like setTarget, this writes to the single shared constant.
		this.title = title;
	}
	
}
