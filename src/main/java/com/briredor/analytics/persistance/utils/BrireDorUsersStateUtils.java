/*
 * Keeps a persisted list of analytics users for the device and one "current" user, both held by
 * BrireDorUsersState, which BrireDorUsersStateManager loads and saves against the app context. An
 * init method finds a stored user by email, or creates and stores one, then marks it current,
 * saves, and identifies the user to the external analytics. After that, the increment, add and set
 * methods change the current user in place and save the whole state. The getters read the current
 * user back, with defaults when there is none. Each method does nothing, or returns null, an empty
 * list or zero, when the app context is null.
 */
package com.briredor.analytics.persistance.utils;

import android.content.Context;
import android.text.TextUtils;

import com.briredor.analytics.externalanalytics.ExternalAnalyticsProperties;
import com.briredor.analytics.persistance.model.BrireDorUser;
import com.briredor.analytics.persistance.state.BrireDorUsersState;
import com.briredor.analytics.persistance.state.BrireDorUsersStateManager;
import com.briredor.snipsnapapp.BrireDorApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Utility class help get and set fields on BrireDorUser.
 * 
 *  This class is responsible for managing multiple BrireDorUsers for a given
 *  device in local persistance storage, so that all analytics are attached to
 *  a specific user upon creation.
 *  
 */
public class BrireDorUsersStateUtils {
	
	private static final String TAG = BrireDorUsersStateUtils.class.getName();
	
	/**
	 * The three strings returned by getGenderStringFromInt and stored as the gender by the int
	 * overload of initBrireDorUserWithInfo.
	 */
	public static final String VALUE_MALE = "male";
	public static final String VALUE_FEMALE = "female";
	public static final String VALUE_GENDER_UNKNOWN = "gender unknown";
	
	/**
	 * Appends the user to the stored list and writes the whole state at once. Without an app
	 * context, nothing is stored, but callers still get back the object they built.
	 */
	public static void addNewBrireDorUserAndSave(BrireDorUser currentBrireDorUser) {
		Context appContext = BrireDorApp.getAppContext();
		// A new BrireDorUser is added even if a stored user already has the same email address.
		if (appContext != null) {
			BrireDorUsersState brireDorUsersState = BrireDorUsersStateManager.getInstance(appContext);
			List<BrireDorUser> currentBrireDorUsers = brireDorUsersState.getBrireDorUsers();
			// A state that has never held users can return a null list, so a new one is started
			// here. Without it, the add below would throw.
			if (currentBrireDorUsers == null) {
				currentBrireDorUsers = new ArrayList<BrireDorUser>();
			}
			currentBrireDorUsers.add(currentBrireDorUser);
			brireDorUsersState.setBrireDorUsers(currentBrireDorUsers);
			BrireDorUsersStateManager.saveInstance(appContext);
		}
	}
	
	/**
	 * Only the current-user pointer is cleared; the user stays in the stored list, so a later find
	 * by the same email returns that user again.
	 */
	public static void clearCurrentBrireDorUser() {
		Context appContext = BrireDorApp.getAppContext();
		if (appContext != null) {
			BrireDorUsersState brireDorUsersState = BrireDorUsersStateManager.getInstance(appContext);
			brireDorUsersState.setCurrentBrireDorUser(null);
		}
		// This save runs even without an app context, which is safe because saveBrireDorUserUpdate
		// checks for the context itself.
		BrireDorUsersStateUtils.saveBrireDorUserUpdate();
	}
	
	/**
	 * The new user copies its profile fields from BrireDorUserInfoUtils, so its values are
	 * whatever that class reports at the time of the call. It is stored before it is returned, but
	 * it is not made current here.
	 */
	public static BrireDorUser createNewBrireDorUser() {
		BrireDorUser currentBrireDorUser = new BrireDorUser();
		currentBrireDorUser.setHasAvatar(BrireDorUserInfoUtils.hasAvatar());
		currentBrireDorUser.setCouponCount(BrireDorUserInfoUtils.getCouponCount());
		currentBrireDorUser.setUserId(BrireDorUserInfoUtils.getUserId());
		currentBrireDorUser.setDeviceId(BrireDorUserInfoUtils.getDeviceId());
		currentBrireDorUser.setEmail(BrireDorUserInfoUtils.getEmail());
		currentBrireDorUser.setFirstName(BrireDorUserInfoUtils.getFirstName());
		currentBrireDorUser.setLastName(BrireDorUserInfoUtils.getLastName());
		addNewBrireDorUserAndSave(currentBrireDorUser);
		return currentBrireDorUser;
	}
	
	/**
	 * Only the email is set here. The other profile fields that createNewBrireDorUser fills from
	 * BrireDorUserInfoUtils stay unset.
	 */
	public static BrireDorUser createNewBrireDorUserWithEmail(String email) {
		BrireDorUser currentBrireDorUser = new BrireDorUser();
		currentBrireDorUser.setEmail(email);
		addNewBrireDorUserAndSave(currentBrireDorUser);
		return currentBrireDorUser;
	}
	
	/**
	 * Finds the stored user whose email equals the email from BrireDorUserInfoUtils. The match is
	 * exact and case-sensitive, the first match wins, and null entries in the list are skipped.
	 * The user that is found is refreshed and saved through verifyStoredUserInfo before it is
	 * returned. Returns null when there is no app context, when the email is empty, or when no
	 * user has that email.
	 */
	public static BrireDorUser findCurrentBrireDorUser() {
		Context appContext = BrireDorApp.getAppContext();
		if (appContext != null) {
			BrireDorUsersState brireDorUsersState = BrireDorUsersStateManager.getInstance(appContext);
			String brireDorUserEmailAddress = BrireDorUserInfoUtils.getEmail();
			List<BrireDorUser> currentBrireDorUsers = brireDorUsersState.getBrireDorUsers();
			// An empty or null email ends the search at once, so a user stored with an empty email
			// is never matched.
			if (!TextUtils.isEmpty(brireDorUserEmailAddress) && currentBrireDorUsers != null) {
				for (BrireDorUser currentBrireDorUser : currentBrireDorUsers) {
					String userEmailAddress = null;
					if (currentBrireDorUser != null) {
						userEmailAddress = currentBrireDorUser.getEmail();						
					}
					if (userEmailAddress != null && userEmailAddress.equals(brireDorUserEmailAddress)) {
						verifyStoredUserInfo(currentBrireDorUser);
						return currentBrireDorUser;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Works like findCurrentBrireDorUser, except that it matches against the given email instead
	 * of the stored one.
	 */
	public static BrireDorUser findCurrentBrireDorUserWithEmail(String email) {
		Context appContext = BrireDorApp.getAppContext();
		if (appContext != null) {
			BrireDorUsersState brireDorUsersState = BrireDorUsersStateManager.getInstance(appContext);
			List<BrireDorUser> currentBrireDorUsers = brireDorUsersState.getBrireDorUsers();
			if (!TextUtils.isEmpty(email) && currentBrireDorUsers != null) {
				for (BrireDorUser currentBrireDorUser : currentBrireDorUsers) {
					String userEmailAddress = null;
					if (currentBrireDorUser != null) {
						userEmailAddress = currentBrireDorUser.getEmail();					
					}
					if (userEmailAddress != null && userEmailAddress.equals(email)) {
						verifyStoredUserInfo(currentBrireDorUser);
						return currentBrireDorUser;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the object held in the state, not a copy. The add, increment and set methods below
	 * change it through this reference and then save.
	 */
	public static BrireDorUser getCurrentBrireDorUser() {
		BrireDorUser currentBrireDorUser = null;
		Context appContext = BrireDorApp.getAppContext();
		if (appContext != null) {
			BrireDorUsersState brireDorUsersState = BrireDorUsersStateManager.getInstance(appContext);
			currentBrireDorUser = brireDorUsersState.getCurrentBrireDorUser();					
		}
		return currentBrireDorUser;
	}
	
	/**
	 * A worked case: 0 gives "male" and 1 gives "female". Any other value, such as -1 or 2, gives
	 * "gender unknown".
	 */
	public static String getGenderStringFromInt(int genderInt) {
		String genderString;
		switch (genderInt) {
			case 0:
				genderString = VALUE_MALE;
				break;
			case 1:
				genderString = VALUE_FEMALE;
				break;
			default:
				genderString = VALUE_GENDER_UNKNOWN;
				break;
		}
		return genderString;
	}
	
	/**
	 * The lookup runs before creation so that a user who already has the stored email is reused.
	 * createNewBrireDorUser has already saved the user list, and the save below also persists the
	 * current-user pointer. identifyUser runs last, after the state has been saved.
	 */
	public static void initBrireDorUser() {
		BrireDorUser currentBrireDorUser = findCurrentBrireDorUser();
		if (currentBrireDorUser == null) {
			// The new user is built and saved with the same BrireDorUserInfoUtils values that
			// verifyStoredUserInfo would have written, so neither path leaves the current user's
			// profile stale.
			currentBrireDorUser = createNewBrireDorUser();
			}
		
		Context appContext = BrireDorApp.getAppContext();
		if (appContext != null) {
			BrireDorUsersState brireDorUsersState = BrireDorUsersStateManager.getInstance(appContext);
			brireDorUsersState.setCurrentBrireDorUser(currentBrireDorUser);
		}
		
		saveBrireDorUserUpdate();
		
		ExternalAnalyticsProperties.identifyUser();
	}
	
	/**
	 * Takes a given email, Facebook ID, and gender and finds or creates a user with the values specified.
	 * If an email is not specified, the user is disregarded.
	 */
	public static void initBrireDorUserWithInfo(String email, String facebookUserId, int genderInt) {
		// The int overload always yields a non-empty gender string, so it always writes a gender,
		// "gender unknown" included. The String overload skips an empty gender.
		String genderString = BrireDorUsersStateUtils.getGenderStringFromInt(genderInt);
		initBrireDorUserWithInfo(email, facebookUserId, genderString);
	}
	
	/**
	 * Takes a given email, Facebook ID, and gender and finds or creates a user with the values specified.
	 * If an email is not specified, the user is disregarded.
	 */
	public static void initBrireDorUserWithInfo(String email, String facebookUserId, String genderString) {
		// With an empty email the whole method is skipped: no current user is set, nothing is
		// saved, and identifyUser is not called.
		if (!TextUtils.isEmpty(email)) {
			// An existing user is refreshed by verifyStoredUserInfo during the lookup, so its
			// profile fields are overwritten from BrireDorUserInfoUtils before the values passed
			// in are applied.
			BrireDorUser currentBrireDorUser = findCurrentBrireDorUserWithEmail(email);
			if (currentBrireDorUser == null) {
				currentBrireDorUser = createNewBrireDorUserWithEmail(email);
			}
			if (!TextUtils.isEmpty(email)) {
				currentBrireDorUser.setEmail(email);
			}
			// The Facebook ID and gender are written only when they are non-empty, so an empty
			// value keeps what the stored user already had instead of clearing it.
			if (!TextUtils.isEmpty(facebookUserId)) {
				currentBrireDorUser.setFacebookId(facebookUserId);
			}
			if (!TextUtils.isEmpty(genderString)) {
				currentBrireDorUser.setGender(genderString);
			}
			Context appContext = BrireDorApp.getAppContext();
			if (appContext != null) {
				BrireDorUsersState brireDorUsersState = BrireDorUsersStateManager.getInstance(appContext);
				brireDorUsersState.setCurrentBrireDorUser(currentBrireDorUser);
			}
			
			// This single save persists both the field changes on the user and the new
			// current-user pointer.
			saveBrireDorUserUpdate();
			
			ExternalAnalyticsProperties.identifyUser();
		}	
	}
	
	/**
	 * Writes the whole state managed by BrireDorUsersStateManager, not just one user. Every
	 * mutator in this class ends with it, so each change is persisted right away.
	 */
	public static void saveBrireDorUserUpdate() {
		Context appContext = BrireDorApp.getAppContext();
		if (appContext != null) {
			BrireDorUsersStateManager.saveInstance(appContext);
		}	
	}
	
	/**
	 * Refreshes the stored user from the current values in BrireDorUserInfoUtils and saves. The
	 * argument must not be null, because the setters below are called on it without a check. The
	 * email is not refreshed here, because it is the field both find methods match on.
	 */
	public static void verifyStoredUserInfo(BrireDorUser currentBrireDorUser) {
		// Always pass the latest advertising ID on to the external analytics.
		String advertisingId = BrireDorUserInfoUtils.getAdvertisingId();
		// An empty advertising ID is not passed on, so the value the external analytics last
		// received stays in place.
		if (!TextUtils.isEmpty(advertisingId)) {
			ExternalAnalyticsProperties.setAdvertisingId(advertisingId);
		}
		
		currentBrireDorUser.setHasAvatar(BrireDorUserInfoUtils.hasAvatar());
		currentBrireDorUser.setCouponCount(BrireDorUserInfoUtils.getCouponCount());
		currentBrireDorUser.setUserId(BrireDorUserInfoUtils.getUserId());
		currentBrireDorUser.setDeviceId(BrireDorUserInfoUtils.getDeviceId());
		currentBrireDorUser.setFirstName(BrireDorUserInfoUtils.getFirstName());
		currentBrireDorUser.setLastName(BrireDorUserInfoUtils.getLastName());
		saveBrireDorUserUpdate();
	}
	
	/**
	 * Counts only for the current user. With no current user, the event is dropped and nothing is
	 * saved. The same read, add one, write and save steps are repeated in each increment method
	 * below.
	 */
	public static void incrementCouponsShared() {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			int newCouponsSharedCount = currentBrireDorUser.getCouponsShared() + 1;
			currentBrireDorUser.setCouponsShared(newCouponsSharedCount);
			saveBrireDorUserUpdate();
		}
	}
	
	public static void incrementDeletedCoupons() {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			int newDeletedCoupons = currentBrireDorUser.getDeletedCoupons() + 1;
			currentBrireDorUser.setDeletedCoupons(newDeletedCoupons);
			saveBrireDorUserUpdate();
		}
	}
	
	public static void incrementTotalRedeems() {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			int newTotalRedeems = currentBrireDorUser.getTotalRedeems() + 1;
			currentBrireDorUser.setTotalRedeems(newTotalRedeems);
			saveBrireDorUserUpdate();
		}
	}
	
	public static void incrementTotalSessions() {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			int newTotalSessions = currentBrireDorUser.getTotalSessions() + 1;
			currentBrireDorUser.setTotalSessions(newTotalSessions);
			saveBrireDorUserUpdate();
		}
	}
	
	public static void incrementTotalSnaps() {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			int newTotalSnaps = currentBrireDorUser.getTotalSnaps() + 1;
			currentBrireDorUser.setTotalSnaps(newTotalSnaps);
			saveBrireDorUserUpdate();
		}
	}
	
	public static void incrementTotalSnips() {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			int newTotalSnips = currentBrireDorUser.getTotalSnips() + 1;
			currentBrireDorUser.setTotalSnips(newTotalSnips);
			saveBrireDorUserUpdate();
		}
	}
	
	/**
	 * Keeps the list in most-recent-first order with one copy of each value. Example: with [b, a,
	 * c], adding a removes index 1, which leaves [b, c], and then inserts a at the front, which
	 * gives [a, b, c].
	 */
	public static void addCategorySnipped(String category) {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			List<String> categoriesSnipped = currentBrireDorUser.getCategoriesSnipped();
			if (categoriesSnipped == null) {
				categoriesSnipped = new ArrayList<String>();
			}
			// indexOf finds the first match only. Removing by index before inserting at 0 is what
			// keeps a repeated value from appearing twice.
			if (categoriesSnipped.contains(category)) {
				int indexOfDuplicate = categoriesSnipped.indexOf(category);
				categoriesSnipped.remove(indexOfDuplicate);
			}
			categoriesSnipped.add(0, category);
			// The list is set back on the user because it may be the new list created above, which
			// the user does not hold yet.
			currentBrireDorUser.setCategoriesSnipped(categoriesSnipped);
			saveBrireDorUserUpdate();
		}
	}
	
	/**
	 * Uses the same move-to-front rule as addCategorySnipped, so index 0 is the screen viewed most
	 * recently. getLastScreenViewed relies on this.
	 */
	public static void addScreenViewed(String screenTitle) {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			List<String> screensViewed = currentBrireDorUser.getScreensViewed();
			if (screensViewed == null) {
				screensViewed = new ArrayList<String>();
			}
			if (screensViewed.contains(screenTitle)) {
				int indexOfDuplicate = screensViewed.indexOf(screenTitle);
				screensViewed.remove(indexOfDuplicate);
			}
			screensViewed.add(0, screenTitle);
			currentBrireDorUser.setScreensViewed(screensViewed);
			saveBrireDorUserUpdate();
		}
	}
	
	/**
	 * Uses the same move-to-front rule, so getLastPlaceVisited and getLastTenPlacesVisited read
	 * the newest entries from the front.
	 */
	public static void addPlaceVisited(String placeName) {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			List<String> placesVisitedList = currentBrireDorUser.getPlacesVisited();
			if (placesVisitedList == null) {
				placesVisitedList = new ArrayList<String>();
			}
			if (placesVisitedList.contains(placeName)) {
				int indexOfDuplicate = placesVisitedList.indexOf(placeName);
				placesVisitedList.remove(indexOfDuplicate);
			}
			placesVisitedList.add(0, placeName);
			currentBrireDorUser.setPlacesVisited(placesVisitedList);
			saveBrireDorUserUpdate();
		}
	}
	
	/**
	 * Uses the same move-to-front rule. getLastStoreRedeemed reads index 0 as the latest store.
	 */
	public static void addStoreRedeemed(String store) {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			List<String> storesRedeemed = currentBrireDorUser.getStoresRedeemed();
			if (storesRedeemed == null) {
				storesRedeemed = new ArrayList<String>();
			}
			if (storesRedeemed.contains(store)) {
				int indexOfDuplicate = storesRedeemed.indexOf(store);
				storesRedeemed.remove(indexOfDuplicate);
			}
			storesRedeemed.add(0, store);
			currentBrireDorUser.setStoresRedeemed(storesRedeemed);
			saveBrireDorUserUpdate();
		}
	}
	
	/**
	 * Uses the same move-to-front rule. getLastStoreSnipped reads index 0 as the latest store.
	 */
	public static void addStoreSnipped(String store) {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			List<String> storesSnipped = currentBrireDorUser.getStoresSnipped();
			if (storesSnipped == null) {
				storesSnipped = new ArrayList<String>();
			}
			if (storesSnipped.contains(store)) {
				int indexOfDuplicate = storesSnipped.indexOf(store);
				storesSnipped.remove(indexOfDuplicate);
			}
			storesSnipped.add(0, store);
			currentBrireDorUser.setStoresSnipped(storesSnipped);
			saveBrireDorUserUpdate();
		}
	}
	
	/**
	 * This changes the email that both find methods match on. If it no longer equals
	 * BrireDorUserInfoUtils.getEmail(), a later initBrireDorUser will not find this user and will
	 * create a new one.
	 */
	public static void setEmail(String email) {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			currentBrireDorUser.setEmail(email);
			saveBrireDorUserUpdate();
		}
	}
	
	/**
	 * Like every setter here, it is ignored and nothing is saved when there is no current user.
	 */
	public static void setFirstName(String firstName) {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			currentBrireDorUser.setFirstName(firstName);
			saveBrireDorUserUpdate();
		}
	}
	
	/**
	 * The four boolean flag setters below follow the same pattern: they write the flag on the
	 * current user and save.
	 */
	public static void setHasAddedToBundle(boolean addedToBundle) {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			currentBrireDorUser.setHasAddedToBundle(addedToBundle);
			saveBrireDorUserUpdate();
		}
	}
	
	public static void setHasFollowed(boolean followed) {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			currentBrireDorUser.setHasFollowed(followed);
			saveBrireDorUserUpdate();
		}
	}
	
	public static void setHasSearched(boolean searched) {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			currentBrireDorUser.setHasSearched(searched);
			saveBrireDorUserUpdate();
		}
	}
	
	public static void setViewedPrivacyPolicy(boolean sawPrivacyPolicy) {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			currentBrireDorUser.setViewedPrivacyPolicy(sawPrivacyPolicy);
			saveBrireDorUserUpdate();
		}	
	}
	
	public static void setViewedTermsOfService(boolean sawTermsOfService) {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			currentBrireDorUser.setViewedTermsOfService(sawTermsOfService);
			saveBrireDorUserUpdate();
		}	
	}
	
	/**
	 * A later verifyStoredUserInfo overwrites this value with BrireDorUserInfoUtils.getLastName(),
	 * and the same holds for setFirstName.
	 */
	public static void setLastName(String lastName) {
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			currentBrireDorUser.setLastName(lastName);
			saveBrireDorUserUpdate();
		}
	}
	
	
	//******** Getter methods *************//
	
	public static int getTotalSessions() {
		// Zero is returned both when there is no current user and when the user has no sessions
		// yet.
		int totalBrireDorUserSessions = 0;
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			totalBrireDorUserSessions = currentBrireDorUser.getTotalSessions();
		}
		return totalBrireDorUserSessions;
	}
	
	/**
	 * Returns the last 10 categories snipped by the current user or
	 * an empty list if the current user has not snipped any categories
	 * yet.
	 */
	public static List<String> getLastTenCategoriesSnipped() {
		List<String> lastTenCategoriesSnippedList = new ArrayList<String>();
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			List<String> categoriesSnippedList = currentBrireDorUser.getCategoriesSnipped();
			if (categoriesSnippedList != null) {
				// Only indexes 0 to 9 are read, and empty entries are skipped rather than
				// replaced. Example: with 12 entries and an empty one at index 3, the result has 9
				// items, and index 10 is never used.
				for (int index = 0; index < 10; index++) {
					if (index < categoriesSnippedList.size()) {
						String category = categoriesSnippedList.get(index);
						if (!TextUtils.isEmpty(category)) {
							lastTenCategoriesSnippedList.add(category);
						}
					}
				}
			}
		}
		return lastTenCategoriesSnippedList;
	}
	
	/**
	 * The value at index 0 is the newest because addScreenViewed inserts at the front. It is null
	 * when there is no current user or the list is empty.
	 */
	public static String getLastScreenViewed() {
		String lastScreenViewed = null;
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			List<String> screensViewedList = currentBrireDorUser.getScreensViewed();
			if (screensViewedList != null && screensViewedList.size() > 0) {
				lastScreenViewed = screensViewedList.get(0);
			}
		}
		return lastScreenViewed;
	}
	
	/**
	 * The value at index 0 is the newest, because addPlaceVisited inserts at the front. It is null
	 * when there is no user or no places.
	 */
	public static String getLastPlaceVisited() {
		String lastPlaceVisited = null;
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			List<String> placesVisitedList = currentBrireDorUser.getPlacesVisited();
			if (placesVisitedList != null && placesVisitedList.size() > 0) {
				lastPlaceVisited = placesVisitedList.get(0);
			}
		}
		return lastPlaceVisited;
	}
	
	/**
	 * Reads only the first ten entries, which are the most recent ones, and skips empty ones, so
	 * the result can have fewer than ten items.
	 */
	public static List<String> getLastTenPlacesVisited() {
		List<String> lastTenPlacesVisitedList = new ArrayList<String>();
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			List<String> placesVisitedList = currentBrireDorUser.getPlacesVisited();
			if (placesVisitedList != null) {
				for (int index = 0; index < 10; index++) {
					if (index < placesVisitedList.size()) {
						String screenViewed = placesVisitedList.get(index);
						if (!TextUtils.isEmpty(screenViewed)) {
							lastTenPlacesVisitedList.add(screenViewed);
						}
					}
				}
			}
		}
		return lastTenPlacesVisitedList;
	}
	
	/**
	 * Reads the first ten entries, newest first, and skips empty titles in the same way as
	 * getLastTenCategoriesSnipped.
	 */
	public static List<String> getLastTenScreensViewed() {
		List<String> lastTenScreensViewedList = new ArrayList<String>();
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			List<String> screensViewedList = currentBrireDorUser.getScreensViewed();
			if (screensViewedList != null) {
				for (int index = 0; index < 10; index++) {
					if (index < screensViewedList.size()) {
						String screenViewed = screensViewedList.get(index);
						if (!TextUtils.isEmpty(screenViewed)) {
							lastTenScreensViewedList.add(screenViewed);
						}
					}
				}
			}
		}
		return lastTenScreensViewedList;
	}
	
	/**
	 * Returns the entry at the front of the list, as written by addStoreSnipped. It is null when
	 * there is no user or the list is empty.
	 */
	public static String getLastStoreSnipped() {
		String lastStoreSnipped = null;
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			List<String> storesSnippedList = currentBrireDorUser.getStoresSnipped();
			if (storesSnippedList != null && storesSnippedList.size() > 0) {
				lastStoreSnipped = storesSnippedList.get(0);
			}
		}
		return lastStoreSnipped;
	}
	
	/**
	 * Reads the first ten stores, newest first, and drops empty names, so fewer than ten can come
	 * back.
	 */
	public static List<String> getLastTenStoresSnipped() {
		List<String> lastTenStoresSnippedList = new ArrayList<String>();
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			List<String> storesSnippedList = currentBrireDorUser.getStoresSnipped();
			if (storesSnippedList != null) {
				for (int index = 0; index < 10; index++) {
					if (index < storesSnippedList.size()) {
						String storeSnipped = storesSnippedList.get(index);
						if (!TextUtils.isEmpty(storeSnipped)) {
							lastTenStoresSnippedList.add(storeSnipped);
						}
					}
				}
			}
		}
		return lastTenStoresSnippedList;
	}
	/**
	 * Returns every non-empty entry in stored order, newest first. The result is a new list, so
	 * changing it does not change the user.
	 */
	public static List<String> getAllStoresSnipped() {
		List<String> allStoresSnipped = new ArrayList<String>();
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			List<String> storesSnippedList = currentBrireDorUser.getStoresSnipped();
			if (storesSnippedList != null) {
				for (int index = 0; index < storesSnippedList.size(); index++) {
					String storeSnipped = storesSnippedList.get(index);
					if (!TextUtils.isEmpty(storeSnipped)) {
						allStoresSnipped.add(storeSnipped);
					}
				}
			}
		}
		return allStoresSnipped;
	}
	
	/**
	 * Returns the entry at the front of the list, as written by addStoreRedeemed. It is null when
	 * there is no user or the list is empty.
	 */
	public static String getLastStoreRedeemed() {
		String lastStoreRedeemed = null;
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			List<String> storesRedeemedList = currentBrireDorUser.getStoresRedeemed();
			if (storesRedeemedList != null && storesRedeemedList.size() > 0) {
				lastStoreRedeemed = storesRedeemedList.get(0);
			}
		}	
		return lastStoreRedeemed;
	}
	
	/**
	 * Reads the first ten redeemed stores, newest first. Empty names are skipped and are not
	 * replaced from later indexes.
	 */
	public static List<String> getLastTenStoresRedeemed() {
		List<String> lastTenStoresRedeemedList = new ArrayList<String>();
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			List<String> storesRedeemedList = currentBrireDorUser.getStoresRedeemed();
			if (storesRedeemedList != null) {
				for (int index = 0; index < 10; index++) {
					if (index < storesRedeemedList.size()) {
						String storeRedeemed = storesRedeemedList.get(index);
						if (!TextUtils.isEmpty(storeRedeemed)) {
							lastTenStoresRedeemedList.add(storeRedeemed);
						}
					}
				}
			}
		}
		return lastTenStoresRedeemedList;
	}
	
	/**
	 * Returns every non-empty redeemed store in stored order, in a new list that is separate from
	 * the user's own list.
	 */
	public static List<String> getAllStoresRedeemed() {
		List<String> allStoresRedeemed = new ArrayList<String>();
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			List<String> storesRedeemedList = currentBrireDorUser.getStoresRedeemed();
			if (storesRedeemedList != null) {
				for (int index = 0; index < storesRedeemedList.size(); index++) {
					String storeRedeemed = storesRedeemedList.get(index);
					if (!TextUtils.isEmpty(storeRedeemed)) {
						allStoresRedeemed.add(storeRedeemed);
					}
				}
			}
		}
		return allStoresRedeemed;
	}
	
	/**
	 * Returns every non-empty place, newest first, in a new list. It returns an empty list when
	 * there is no current user or no places.
	 */
	public static List<String> getAllPlacesVisited() {
		List<String> allPlacesVisited = new ArrayList<String>();
		BrireDorUser currentBrireDorUser = getCurrentBrireDorUser();
		if (currentBrireDorUser != null) {
			List<String> placesVisitedList = currentBrireDorUser.getPlacesVisited();
			if (placesVisitedList != null) {
				for (String placeVisited : placesVisitedList) {
					if (!TextUtils.isEmpty(placeVisited)) {
						allPlacesVisited.add(placeVisited);
					}
				}
			}
		}
		return allPlacesVisited;
	}
}
