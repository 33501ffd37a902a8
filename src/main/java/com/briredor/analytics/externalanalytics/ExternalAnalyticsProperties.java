/*
 * Keeps one user's analytics profile in step across Mixpanel super properties, which ride along on
 * every tracked event, and Mixpanel People properties, and also passes the user's identity to
 * Crashlytics and Flurry. Each public setter maps one app fact to a fixed key and usually writes
 * it to both stores through private helpers that skip empty keys and null values. The increment
 * helpers read and rewrite the stored super property, while the People side is incremented by
 * Mixpanel itself, and several of them also bump the local counters in BrireDorUsersStateUtils.
 * initSuperPropertiesWithDefaults seeds the counters and flags once, so it has to have run before
 * a super property increment can find an integer to add to; identifyUser calls it and then
 * overwrites values from the current user record. The class holds only constants, and each call
 * fetches the Mixpanel instance again from the app context.
 */
package com.briredor.analytics.externalanalytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.briredor.analytics.persistance.model.BrireDorUser;
import com.briredor.analytics.persistance.utils.BrireDorUserInfoUtils;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.beacons.BeaconUtils;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.BrireDorApp;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class only as a namespace, and nothing here depends
 * on an instance being created.
 */
public class ExternalAnalyticsProperties {
    /**
     * Passed with each caught exception to ExternalAnalytics.trackError, so errors from this class
     * can be told apart from others.
     */
    private static final String TAG = ExternalAnalyticsProperties.class.getName();

    // Property Values
    private static final String PROPERTY_VALUE_PLATFORM = "Android";
    /**
     * The Bluetooth status is stored as one of these two strings rather than as a boolean;
     * setBluetoothEnabled picks between them.
     */
    private static final String PROPERTY_VALUE_BLUETOOTH_ON = "on";
    /**
     * Paired with the "on" value above: the ternary in setBluetoothEnabled chooses this one
     * whenever BeaconUtils reports Bluetooth as disabled.
     */
    private static final String PROPERTY_VALUE_BLUETOOTH_OFF = "off";
    /**
     * The single step size used by both increment helpers, so a People increment and a super
     * property increment for the same key stay equal.
     */
    private static final int PROPERTY_VALUE_INCREMENT = 1;

    /**
     * These four launch type strings are the case labels in setLaunchType; a caller has to pass
     * one of them to get the matching notification tracking, and any other string only falls
     * through to default.
     */
    public static final String PROPERTY_VALUE_LAUNCH_TYPE_STANDARD = "standard";
    public static final String PROPERTY_VALUE_LAUNCH_TYPE_LOCAL_NOTIFICATION = "local notification";
    public static final String PROPERTY_VALUE_LAUNCH_TYPE_PUSH_NOTIFICATION = "push notification";
    public static final String PROPERTY_VALUE_LAUNCH_TYPE_DEEP_LINK = "deep link";

    // Keys
    public static final String KEY_ARG_LAUNCH_TYPE = "KEY_ARG_LAUNCH_TYPE";
    public static final String KEY_ARG_NOTIFICATION_SOURCE = "notification source";

    // Property Keys (Built-In)
    private static final String PROPERTY_KEY_PLATFORM = "Platform";
    /**
     * Written only as a super property, by setLaunchType, so it tags later events but never
     * appears on the People profile.
     */
    private static final String PROPERTY_KEY_LAUNCH_TYPE = "Launch Type";

    // Property Keys (User Info)
    private static final String PROPERTY_KEY_SNIP_SNAP_USER_ID = "BrireDor Id";
    /**
     * The user info keys below are the literal property names sent to Mixpanel, so renaming a
     * string changes which property the data lands on and starts a new one.
     */
    private static final String PROPERTY_KEY_FIRST_NAME = "First Name";
    private static final String PROPERTY_KEY_LAST_NAME = "Last Name";
    private static final String PROPERTY_KEY_EMAIL = "Email";
    private static final String PROPERTY_KEY_ADVERTISING_ID = "Advertising Id";
    private static final String PROPERTY_KEY_DEVICE_ID = "Device Id";
    private static final String PROPERTY_KEY_GENDER = "Gender";
    private static final String PROPERTY_KEY_FACEBOOK_ID = "FBID";
    private static final String PROPERTY_KEY_TOWN = "Town";
    private static final String PROPERTY_KEY_STATE = "State";
    private static final String PROPERTY_KEY_ZIP = "Zip";
    private static final String PROPERTY_KEY_REGISTRATION_TYPE = "Sign Up Type";
    private static final String PROPERTY_KEY_REGISTRATION_DATE = "Sign Up Date";
    private static final String PROPERTY_KEY_SIGN_IN_TYPE = "Last Sign In Type";

    // Property Keys (Beacon Info)
    private static final String PROPERTY_KEY_BLUETOOTH_STATUS = "Bluetooth Status";
    /**
     * Seeded to true by initSuperPropertiesWithDefaults and later overwritten by
     * setBeaconPermissionGranted.
     */
    private static final String PROPERTY_KEY_BEACON_PREFERENCE = "Beacon Notifications Preference On";

    // Property Keys (App Use)
    private static final String PROPERTY_KEY_TOTAL_SESSIONS = "Total Sessions";
    /**
     * Set by setLastSessionStartDate to both stores; it is not part of the seeded defaults, so it
     * is absent until first set.
     */
    private static final String PROPERTY_KEY_LAST_SESSION_START_DATE = "Last Session Start Date";
    private static final String PROPERTY_KEY_USER_HAS_AVATAR = "User Has Avatar";
    private static final String PROPERTY_KEY_VIEWED_TERMS_OF_SERVICE = "Viewed Terms Of Service";
    private static final String PROPERTY_KEY_VIEWED_PRIVACY_POLICY = "Viewed Privacy Policy";
    private static final String PROPERTY_KEY_LAST_SCREEN_VIEWED = "Last Screen Viewed";
    /**
     * A People list property, replaced as a whole by resetPeoplePropertyListValue; it is never
     * written as a super property.
     */
    private static final String PROPERTY_KEY_LAST_TEN_SCREENS_VIEWED = "Last 10 Screens Viewed";
    private static final String PROPERTY_KEY_LOCATION_PERMISSION_GRANTED = "Location Permission Granted";
    /**
     * These two keys are only ever written by setLocationPermissionGranted, when it sees a change
     * from granted to not granted.
     */
    private static final String PROPERTY_KEY_HAS_DISABLED_LOCATION = "Location - User Has Ever Disabled Location";
    private static final String PROPERTY_KEY_LAST_DISABLED_LOCATION_DATE = "Location - Last Disabled Location Date";

    // Property Keys (Snip Info)
    private static final String PROPERTY_KEY_TOTAL_SNIPS = "Total Snips";
    private static final String PROPERTY_KEY_HAS_SNIPPED = "User Has Snipped";
    /**
     * This key and the other list keys in this group are written only to People, through
     * resetPeoplePropertyListValue.
     */
    private static final String PROPERTY_KEY_ALL_STORES_SNIPPED = "All Stores Snipped";
    private static final String PROPERTY_KEY_LAST_STORE_SNIPPED = "Last Store Snipped";
    private static final String PROPERTY_KEY_LAST_TEN_STORES_SNIPPED = "Last 10 Stores Snipped";
    private static final String PROPERTY_KEY_LAST_TEN_CATEGORIES_SNIPPED = "Last 10 Categories Snipped";
    private static final String PROPERTY_KEY_LAST_SNIP_DATE = "Last Snip Date";
    /**
     * Written only as a super property by setLastSnipFeatureType, unlike most keys here, which go
     * to both stores.
     */
    private static final String PROPERTY_KEY_LAST_SNIP_FEATURE_TYPE = "Last Snip Feature Type";

    // Property Keys (Snap Info)
    private static final String PROPERTY_KEY_CURRENT_COUPON_COUNT = "Current Coupon Count";
    private static final String PROPERTY_KEY_TOTAL_SNAPS = "Total Snaps";
    private static final String PROPERTY_KEY_HAS_SNAPPED = "User Has Snapped";
    private static final String PROPERTY_KEY_LAST_SNAP_DATE = "Last Snap Date";
    /**
     * Seeded to 0 and then raised by incrementTotalDeletedCoupons; no setter writes an absolute
     * value for it.
     */
    private static final String PROPERTY_KEY_TOTAL_DELETED_COUPONS = "Total Coupons Deleted";
    private static final String PROPERTY_KEY_HAS_ADDED_TO_BUNDLE = "User Has Added To Bundle";

    // Property Keys (Redeem Info)
    private static final String PROPERTY_KEY_HAS_SEARCHED = "User Has Searched";
    private static final String PROPERTY_KEY_LAST_SEARCHED_CATEGORY = "Last Search Category";
    private static final String PROPERTY_KEY_HAS_REDEEMED_COUPON = "User Has Redeemed Coupon";
    private static final String PROPERTY_KEY_LAST_REDEEMED_DATE = "Last Redeemed Date";
    /**
     * Written only to People, by setLastRedeemFeatureType.
     */
    private static final String PROPERTY_KEY_LAST_REDEEMED_FEATURE_TYPE = "Last Redeemed Feature Type";
    private static final String PROPERTY_KEY_TOTAL_REDEEMS = "Total Coupons Redeemed";
    private static final String PROPERTY_KEY_LAST_STORE_REDEEMED = "Last Store Redeemed";
    private static final String PROPERTY_KEY_ALL_STORES_REDEEMED = "All Stores Redeemed";
    private static final String PROPERTY_KEY_LAST_TEN_STORES_REDEEMED = "Last 10 Stores Redeemed";
    /**
     * Seeded to false and overwritten as a plain boolean by setIsRevenueGenerating, which can set
     * it back to false.
     */
    private static final String PROPERTY_KEY_IS_REVENUE_GENERATING = "Is Revenue Generating";
    private static final String PROPERTY_KEY_LAST_PAID_REDEEM_DATE = "Last Paid Redeem Date";
    /**
     * Written with setOnce inside setLastPaidRedeemDate, so it keeps the date of the first paid
     * redeem, while the last paid date key is overwritten on every call.
     */
    private static final String PROPERTY_KEY_FIRST_PAID_REDEEM_DATE = "First Paid Redeem Date";
    private static final String PROPERTY_KEY_TOTAL_PAID_COUPONS_REDEEMED = "Total Paid Coupons Redeemed";
    private static final String PROPERTY_KEY_TOTAL_SAVINGS = "Total Savings";
    private static final String PROPERTY_KEY_DID_IT_WORK_EVER = "Did It Work Ever";

    // Property Keys (Social Info)
    private static final String PROPERTY_KEY_HAS_FOLLOWED = "User Has Followed";
    private static final String PROPERTY_KEY_HAS_SHARED_COUPON = "User Has Shared Coupon";
    private static final String PROPERTY_KEY_LAST_COUPON_SHARE_DATE = "Last Coupon Share Date";
    private static final String PROPERTY_KEY_TOTAL_TIMES_DID_IT_WORK = "Total Times Did It Work";
    private static final String PROPERTY_KEY_TOTAL_COUPONS_SHARED = "Total Coupons Shared";

    // Property Keys (Visited Info)
    private static final String PROPERTY_KEY_LAST_PLACE_VISITED = "Last Place Visited";
    private static final String PROPERTY_KEY_LAST_TEN_PLACES_VISITED = "Last 10 Places Visited";
    /**
     * The key string is sent as written, so the People property name must keep this spelling to
     * match data already collected.
     */
    private static final String PROPERTY_KEY_ALL_PLACES_VISITED = "All Places Visted";

    // Special Property Keys (Mix Panel Auto)
    private static final String PROPERTY_SPECIAL_KEY_FIRST_NAME = "$first_name";
    /**
     * These dollar-prefixed names are Mixpanel's reserved profile fields. setFirstName,
     * setLastName and setEmail write each value under both the plain key and the matching reserved
     * key.
     */
    private static final String PROPERTY_SPECIAL_KEY_LAST_NAME = "$last_name";
    private static final String PROPERTY_SPECIAL_KEY_EMAIL = "$email";

    /*
    ________________________________________________________
    MIXPANEL/FACEBOOK CONVENIENCE HELPER FUNCTIONS
    ________________________________________________________
     */

    private static Boolean getBooleanValueFromKey(String key) {
        // Reads a boolean from the stored super properties. It returns null when the key is empty,
        // when there are no super properties, or when the key is missing or not boolean; in the
        // last two cases org.json throws JSONException, which is logged here. The Boolean return
        // type lets the caller tell "unknown" apart from false.
        if (!TextUtils.isEmpty(key)) {
            MixpanelAPI instance = ExternalAnalyticsProperties.getMixpanelApiInstance();

            JSONObject superProperties = instance.getSuperProperties();
            if (superProperties != null) {
                try {
                    // org.json's getBoolean also accepts the strings "true" and "false", so a
                    // value stored as text still reads back as a boolean.
                    boolean value = superProperties.getBoolean(key);
                    return value;
                } catch (JSONException e) {
                    ExternalAnalytics.trackError(TAG, e);
                }
            }
        }
        // Reached on every failure path, including after a logged exception.
        return null;
    }

    /**
     * Sends a People increment of PROPERTY_VALUE_INCREMENT (1) for the key. The addition is made
     * by Mixpanel against the profile's current value, so nothing is read back here, and an empty
     * key is ignored.
     */
    private static void incrementPeoplePropertyIntegerValue(String key) {
        if (!TextUtils.isEmpty(key)) {
            MixpanelAPI.People peopleInstance = ExternalAnalyticsProperties.getPeopleInstance();
            peopleInstance.increment(key, PROPERTY_VALUE_INCREMENT);
        }
    }

    /**
     * Adds 1 to an integer super property by reading the stored value, adding to it and
     * registering the result. For example, "Total Snips" stored as 3 becomes 4. If the key is
     * missing or not numeric, getInt throws, the error is logged and nothing changes, which is why
     * the counters are seeded to 0 in initSuperPropertiesWithDefaults.
     */
    private static void incrementSuperPropertyIntegerValue(String key) {
        if (!TextUtils.isEmpty(key)) {
            MixpanelAPI instance = ExternalAnalyticsProperties.getMixpanelApiInstance();

            JSONObject superProperties = instance.getSuperProperties();
            if (superProperties != null) {
                try {
                    // getInt also converts numeric strings and truncates doubles, so a stored 2.7
                    // would become 3 here, not 3.7.
                    int value = superProperties.getInt(key) + PROPERTY_VALUE_INCREMENT;
                    superProperties.put(key, value);
                    // The whole super property object is registered back; because registering
                    // merges keys, any keys that were not changed are written again with the same
                    // values.
                    instance.registerSuperProperties(superProperties);
                } catch (JSONException e) {
                    ExternalAnalytics.trackError(TAG, e);
                }
            }
        }
    }

    /**
     * Overwrites a boolean People property. An empty key is skipped, and false is written as
     * given, unlike in the public setHas... methods, which never pass false.
     */
    private static void setPeoplePropertyBooleanValue(String key, boolean value) {
        if (!TextUtils.isEmpty(key)) {
            MixpanelAPI.People peopleInstance = ExternalAnalyticsProperties.getPeopleInstance();
            peopleInstance.set(key, value);
        }
    }

    /**
     * Overwrites an integer People property with an absolute value; it is used by the total
     * setters that receive a count from the caller.
     */
    private static void setPeoplePropertyIntegerValue(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            MixpanelAPI.People peopleInstance = ExternalAnalyticsProperties.getPeopleInstance();
            peopleInstance.set(key, value);
        }
    }

    /**
     * Overwrites a People property with any value. Both an empty key and a null value make it a
     * no-op, so passing null never clears a property; for example, setEmail(null) leaves the old
     * email in place.
     */
    private static void setPeoplePropertyValue(String key, Object value) {
        if ((!TextUtils.isEmpty(key)) && (value != null)) {
            MixpanelAPI.People peopleInstance = ExternalAnalyticsProperties.getPeopleInstance();
            peopleInstance.set(key, value);
        }
    }

    /**
     * Replaces a People list by unsetting the key and then appending each element in order. With
     * an empty list the property is removed and nothing is added; with a null list nothing happens
     * and the old list stays.
     */
    private static void resetPeoplePropertyListValue(String key, List<String> newValues) {
        if ((!TextUtils.isEmpty(key)) && (newValues != null)) {
            MixpanelAPI.People peopleInstance = ExternalAnalyticsProperties.getPeopleInstance();

            // Remove the old list
            peopleInstance.unset(key);

            // Add the new list
            for (String value : newValues) {
                // Each append is a separate People update, so the list is rebuilt in the order of
                // newValues, and duplicates in newValues stay duplicated.
                peopleInstance.append(key, value);
            }
        }
    }

    /**
     * Registers a one-key JSONObject as a super property. Registering merges it into the existing
     * super properties, so only this key is overwritten and all the others stay.
     */
    private static void setSuperPropertyBooleanValue(String key, boolean value) {
        if (!TextUtils.isEmpty(key)) {
            JSONObject superProperty = new JSONObject();
            try {
                superProperty.put(key, value);

                MixpanelAPI instance = ExternalAnalyticsProperties.getMixpanelApiInstance();

                // The Mixpanel instance is fetched only after put has succeeded, so a put failure
                // skips the lookup as well.
                instance.registerSuperProperties(superProperty);
            } catch (JSONException e) {
                ExternalAnalytics.trackError(TAG, e);
            }
        }
    }

    /**
     * Same one-key merge as the boolean variant, used for absolute counts such as totals and the
     * user id.
     */
    private static void setSuperPropertyIntegerValue(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            JSONObject superProperty = new JSONObject();
            try {
                superProperty.put(key, value);

                MixpanelAPI instance = ExternalAnalyticsProperties.getMixpanelApiInstance();

                instance.registerSuperProperties(superProperty);
            } catch (JSONException e) {
                ExternalAnalytics.trackError(TAG, e);
            }
        }
    }

    /**
     * Same one-key merge, for any non-null value; an empty key or a null value means nothing is
     * registered, so a super property is never removed through this path.
     */
    private static void setSuperPropertyValue(String key, Object value) {
        if ((!TextUtils.isEmpty(key)) && (value != null)) {
            JSONObject superProperty = new JSONObject();
            try {
                superProperty.put(key, value);

                MixpanelAPI instance = ExternalAnalyticsProperties.getMixpanelApiInstance();

                instance.registerSuperProperties(superProperty);
            } catch (JSONException e) {
                ExternalAnalytics.trackError(TAG, e);
            }
        }
    }

    /**
     * Builds a new Facebook AppEventsLogger from the application context on every call; callers
     * get a separate logger each time.
     */
    public static AppEventsLogger getFacebookAppEventsLoggerInstance() {
        Context context = BrireDorApp.getAppContext();
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        return logger;
    }

    /**
     * Looks up the Mixpanel instance for the project token stored in string resources, using the
     * application context. MixpanelAPI.getInstance returns the same shared instance for the same
     * token, so calling this repeatedly does not create more than one instance.
     */
    public static MixpanelAPI getMixpanelApiInstance() {
        Context context = BrireDorApp.getAppContext();
        MixpanelAPI instance = MixpanelAPI.getInstance(context, context.getResources().getString(R.string.analytics_token_mixpanel_prod));
        return instance;
    }

    /**
     * People operations go through the shared instance; whichever id was last passed to
     * People.identify decides which profile receives them.
     */
    public static MixpanelAPI.People getPeopleInstance() {
        MixpanelAPI instance = ExternalAnalyticsProperties.getMixpanelApiInstance();

        MixpanelAPI.People people = instance.getPeople();
        return people;
    }

    /**
     * Exposes the stored super properties so that other analytics code can forward them, for
     * example through the converters below.
     */
    public static JSONObject getSuperProperties() {
        MixpanelAPI instance = getMixpanelApiInstance();
        return instance.getSuperProperties();
    }

    /**
     * Copies up to limit entries of a JSONObject into a Bundle as booleans, strings or doubles.
     * Only entries that were written count toward the limit. For example, with limit 2 and the
     * keys {a: true, b: "x", c: 5}, two entries are written and the loop stops before the third;
     * which two depends on the order in which keys() returns them. A null object gives an empty
     * Bundle.
     */
    public static Bundle getParamsBundleFromJSONObjectWithLimit(JSONObject jsonObject, int limit) {
        Bundle params = new Bundle();
        if (jsonObject != null) {
            int i = 0;
            Iterator<String> keys = jsonObject.keys();
            // With a limit of 0 or less the loop never runs and the Bundle comes back empty.
            while ((keys.hasNext()) && (i < limit)) {
                String key = keys.next();
                if (!TextUtils.isEmpty(key)) {
                    try {
                        Object value = jsonObject.get(key);

                        if (value != null) {
                            // Booleans and strings keep their type; everything else goes to the
                            // Number branch.
                            if (value instanceof Boolean) {
                                boolean bool = (boolean) value;
                                params.putBoolean(key, bool);
                            }
                            else if (value instanceof String) {
                                String string = (String) value;
                                params.putString(key, string);
                            }
                            else {
                                // Every number, including an int, is widened to a double. A value
                                // that is not a Number, such as JSONObject.NULL or a nested
                                // object, makes this cast throw; the catch below logs it and the
                                // entry is skipped without counting.
                                double number = ((Number) value).doubleValue();
                                params.putDouble(key, number);
                            }
                            // The counter moves only after a successful put, so skipped or failed
                            // entries do not use up the limit.
                            i++;
                        }
                    }
                    catch (Exception e){
                        // Failures are logged per entry, and the loop goes on with the next key.
                        ExternalAnalytics.trackError(TAG, e);
                    }
                }
            }
        }
        return params;
    }

    /**
     * Same bounded walk as the Bundle version, but every value is stored as its toString() form,
     * so no cast can fail. For example, 5 becomes "5", and JSONObject.NULL becomes "null".
     */
    public static Map<String, String> getParamsMapFromJSONObjectWithLimit(JSONObject jsonObject, int limit) {
        Map<String, String> params = new HashMap<String, String>();
        if (jsonObject != null) {
            int i = 0;
            Iterator<String> keys = jsonObject.keys();
            while ((keys.hasNext()) && (i < limit)) {
                String key = keys.next();
                if (!TextUtils.isEmpty(key)) {
                    try {
                        Object value = jsonObject.get(key);
                        if (value != null) {
                            // A HashMap keeps no order, so the chosen entries come back in no
                            // defined order.
                            params.put(key, value.toString());
                            i++;
                        }
                    }
                    catch (Exception e){
                        ExternalAnalytics.trackError(TAG, e);
                    }
                }
            }
        }
        return params;
    }

    /*
    ________________________________________________________
    SUPER PROPERTY CONVENIENCE FUNCTIONS
    ________________________________________________________
     */

    public static void initSuperPropertiesWithDefaults() {
        // Builds the default flags and counters that later increments and readers depend on:
        // counters start at 0, most "has" flags at false, and the beacon and location flags at
        // true.
        JSONObject superPropertyDefaults = new JSONObject();
        try {

            // Beacon Info
            superPropertyDefaults.put(PROPERTY_KEY_BEACON_PREFERENCE, true);

            // App Info
            superPropertyDefaults.put(PROPERTY_KEY_TOTAL_SESSIONS, 0);
            superPropertyDefaults.put(PROPERTY_KEY_USER_HAS_AVATAR, false);
            superPropertyDefaults.put(PROPERTY_KEY_VIEWED_TERMS_OF_SERVICE, false);
            superPropertyDefaults.put(PROPERTY_KEY_VIEWED_PRIVACY_POLICY, false);
            // Seeded true, so the first time setLocationPermissionGranted(false) is called after
            // seeding, it is recorded as a disable event.
            superPropertyDefaults.put(PROPERTY_KEY_LOCATION_PERMISSION_GRANTED, true);
            superPropertyDefaults.put(PROPERTY_KEY_HAS_DISABLED_LOCATION, false);

            // Snip Info
            superPropertyDefaults.put(PROPERTY_KEY_TOTAL_SNIPS, 0);
            superPropertyDefaults.put(PROPERTY_KEY_HAS_SNIPPED, false);

            // Snap Info
            superPropertyDefaults.put(PROPERTY_KEY_TOTAL_SNAPS, 0);
            superPropertyDefaults.put(PROPERTY_KEY_HAS_SNAPPED, false);
            superPropertyDefaults.put(PROPERTY_KEY_HAS_ADDED_TO_BUNDLE, false);
            superPropertyDefaults.put(PROPERTY_KEY_TOTAL_DELETED_COUPONS, 0);

            // Redeem Info
            superPropertyDefaults.put(PROPERTY_KEY_HAS_SEARCHED, false);
            superPropertyDefaults.put(PROPERTY_KEY_HAS_REDEEMED_COUPON, false);
            superPropertyDefaults.put(PROPERTY_KEY_TOTAL_REDEEMS, 0);
            superPropertyDefaults.put(PROPERTY_KEY_TOTAL_PAID_COUPONS_REDEEMED, 0);
            superPropertyDefaults.put(PROPERTY_KEY_IS_REVENUE_GENERATING, false);
            superPropertyDefaults.put(PROPERTY_KEY_DID_IT_WORK_EVER, false);
            superPropertyDefaults.put(PROPERTY_KEY_TOTAL_TIMES_DID_IT_WORK, 0);

            // Social Info
            superPropertyDefaults.put(PROPERTY_KEY_HAS_FOLLOWED, false);
            superPropertyDefaults.put(PROPERTY_KEY_HAS_SHARED_COUPON, false);
            superPropertyDefaults.put(PROPERTY_KEY_TOTAL_COUPONS_SHARED, 0);

            // Set super properties once (only sets if doesn't already exist)
            MixpanelAPI instance = getMixpanelApiInstance();
            MixpanelAPI.People peopleInstance = getPeopleInstance();
            // Keys that already have a value keep it, so calling this on every identify never
            // resets a counter that has grown.
            instance.registerSuperPropertiesOnce(superPropertyDefaults);
            // The same defaults go to the People profile with setOnce, so both stores start from
            // the same values for keys not yet set.
            peopleInstance.setOnce(superPropertyDefaults);

            // Set Platform
            setPlatform();
        }
        catch (JSONException e) {
            // The put calls can throw JSONException; if one does, the registration calls after it
            // are skipped, so no defaults are written and setPlatform is not called from here.
            ExternalAnalytics.trackError(TAG, e);
        }
    }

    /*
    ________________________________________________________
    ALIASING, IDENTIFYING, + CLEARING/RESETTING
    ________________________________________________________
     */

    public static void forgetUser() {
        // Clears analytics identity and the locally stored current user together, so the next
        // identify starts from neither.
        MixpanelAPI instance = ExternalAnalyticsProperties.getMixpanelApiInstance();

        // Mixpanel's reset clears the stored distinct id and super properties, so the defaults
        // from initSuperPropertiesWithDefaults must be seeded again before super property
        // increments can work.
        instance.reset();
        // Runs after the Mixpanel reset, so identifyUser called afterwards finds no current user
        // and sends no email identify.
        BrireDorUsersStateUtils.clearCurrentBrireDorUser();
    }

    /**
     * Links the user's email to the current anonymous distinct id, so events sent before sign-in
     * are joined with the signed-in profile.
     */
    public static void aliasUserWithEmailOnce() {
        MixpanelAPI instance = ExternalAnalyticsProperties.getMixpanelApiInstance();

        String distinctId = instance.getDistinctId();
        String userEmail = BrireDorUserInfoUtils.getEmail();

        // Both ids have to be present; with either one empty, no alias call is made.
        if (!TextUtils.isEmpty(userEmail) && !TextUtils.isEmpty(distinctId)) {
            // Mixpanel's alias takes the new id first and the existing id second, which is why the
            // email comes before distinctId.
            instance.alias(userEmail, distinctId);
        }
    }

    /**
     * At launch, identifies both events and the People profile by email when one is stored, and
     * otherwise by the current distinct id, then re-registers the platform.
     */
    public static void identifyUserForLaunch() {
        MixpanelAPI instance = ExternalAnalyticsProperties.getMixpanelApiInstance();

        String userEmail = BrireDorUserInfoUtils.getEmail();
        String distinctId = instance.getDistinctId();

        // Email takes priority; the distinct id is only the fallback for a user with no stored
        // email.
        if ((!TextUtils.isEmpty(userEmail))) {
            instance.identify(userEmail);
            instance.getPeople().identify(userEmail);
        }
        else if (!TextUtils.isEmpty(distinctId)) {
            // Calling People.identify with the same id as events keeps People updates on the same
            // profile that the events go to.
            instance.identify(distinctId);
            instance.getPeople().identify(distinctId);
        }

        // Platform is written again after identify so that it lands on the profile just selected.
        setPlatform();
    }

    /**
     * Full sign-in sync, in this order: identify by email, enable push, seed the once-only
     * defaults, overwrite from current data, flush, and then pass the identity to Crashlytics and
     * Flurry. The defaults come before the overwrites so that a real value is never replaced by a
     * default, and so that counters exist before any increment.
     */
    public static void identifyUser() {

        // getCouponCount and getUserId use -1 as "not known"; that value is checked below so that
        // it is never sent.
        int couponCount = BrireDorUserInfoUtils.getCouponCount();
        int userId = BrireDorUserInfoUtils.getUserId();
        String email = null;
        // The email here comes from the current user object, not from BrireDorUserInfoUtils.
        // Without a current user it stays null, and no identify call is made.
        if (BrireDorUsersStateUtils.getCurrentBrireDorUser() != null) {
            email = BrireDorUsersStateUtils.getCurrentBrireDorUser().getEmail();
        }
        String firstName = BrireDorUserInfoUtils.getFirstName();
        String lastName = BrireDorUserInfoUtils.getLastName();
        String displayName = BrireDorUserInfoUtils.getFullName();

        MixpanelAPI instance = ExternalAnalyticsProperties.getMixpanelApiInstance();

        // Without an email, no identify call is made, and the People updates below go to whatever
        // profile is already selected; push handling is then set up with the sender id from
        // resources.
        if (email != null) {
            instance.identify(email);
            instance.getPeople().identify(email);
        }

        // Enable GCM
        instance.getPeople().initPushHandling(BrireDorApp.getAppContext().getResources().getString(R.string.gcm_sender_id));

        // Set Super Properties Once (Only if they aren't already set)
        ExternalAnalyticsProperties.initSuperPropertiesWithDefaults();

        // Set Properties Always (Will Overwrite)
        ExternalAnalyticsProperties.setBluetoothEnabled();
        // If email is null, setEmail writes nothing, because setPeoplePropertyValue and
        // setSuperPropertyValue both skip null values.
        ExternalAnalyticsProperties.setEmail(email);
        ExternalAnalyticsProperties.setFirstName(firstName);
        ExternalAnalyticsProperties.setLastName(lastName);
        ExternalAnalyticsProperties.setDeviceId(BrireDorUserInfoUtils.getDeviceId());
        ExternalAnalyticsProperties.setHasAvatar(BrireDorUserInfoUtils.hasAvatar());
        // -1 means unknown; any other value, including 0, is sent.
        if (couponCount != -1) {
            ExternalAnalyticsProperties.setCurrentCouponCount(couponCount);
        }
        // The same -1 rule applies to the user id, so an unknown id never overwrites a stored one.
        if (userId != -1) {
            ExternalAnalyticsProperties.setUserId(userId);
        }

        // Set Even More Properties Always (Will Overwrite)
        BrireDorUser user = BrireDorUsersStateUtils.getCurrentBrireDorUser();
        // These values come only from the current user record; without one, only the fields above
        // are synced.
        if (user != null) {
            ExternalAnalyticsProperties.setHasAddedToBundle(user.hasAddedToBundle());
            ExternalAnalyticsProperties.setHasFollowed(user.hasFollowed());
            // A null or empty redeemed stores list gives false, and setHasRedeemedCoupon ignores
            // false, so the seeded default stays.
            ExternalAnalyticsProperties.setHasRedeemedCoupon((user.getStoresRedeemed() != null) && (user.getStoresRedeemed().size() > 0));
            ExternalAnalyticsProperties.setHasSearched(user.hasSearched());
            // The "has" flags are derived from counts, for example 2 shared coupons gives true;
            // each setHas... writes only when true, so a flag that was once true is never cleared
            // here.
            ExternalAnalyticsProperties.setHasSharedCoupon(user.getCouponsShared() > 0);
            ExternalAnalyticsProperties.setHasSnapped(user.getTotalSnaps() > 0);
            ExternalAnalyticsProperties.setHasSnipped(user.getTotalSnips() > 0);
            ExternalAnalyticsProperties.setViewedPrivacyPolicy(user.hasViewedPrivacyPolicy());
            ExternalAnalyticsProperties.setViewedTermsOfService(user.hasViewedTermsOfService());
            ExternalAnalyticsProperties.setTotalSnaps(user.getTotalSnaps());
            ExternalAnalyticsProperties.setTotalSnips(user.getTotalSnips());

            String gender = user.getGender();
            String fbid = user.getFacebookId();
            // Gender and Facebook id are sent only when non-empty, so an old stored value is not
            // replaced by a blank one.
            if (!TextUtils.isEmpty(gender)) {
                ExternalAnalyticsProperties.setGender(gender);
            }
            if (!TextUtils.isEmpty(fbid)) {
                ExternalAnalyticsProperties.setFacebookId(fbid);
            }
        }

        // The platform is written again after the overwrites, in case the super properties were
        // reset.
        setPlatform();

        // Flush Calls Made Now (Force Queue to Send First)
        instance.flush();

        // Update Crashlytics
        Crashlytics.setUserIdentifier(email);
        // The same email is used as the Crashlytics identifier and email, and as the Flurry user
        // id below; displayName comes from getFullName.
        Crashlytics.setUserEmail(email);
        Crashlytics.setUserName(displayName);

        // Set Flurry ID
        FlurryAgent.setUserId(email);
    }

    /**
     * Refreshes Bluetooth status and platform before each event, so these super properties are
     * current when Mixpanel attaches them to the tracked event.
     */
    public static void trackEvent(String eventName, JSONObject properties) {
        MixpanelAPI instance = ExternalAnalyticsProperties.getMixpanelApiInstance();

        // Set any properties here that need setting before every event
        ExternalAnalyticsProperties.setBluetoothEnabled();
        // Both refreshes also write to the People profile, so each tracked event causes two People
        // set calls as well.
        ExternalAnalyticsProperties.setPlatform();

        // Try to track the event
        instance.track(eventName, properties);
    }

    /**
     * Copies each key and value from properties onto the People profile with overwrite. properties
     * must be non-null, since keys() is called on it directly.
     */
    public static void setInstallPeopleProperties(JSONObject properties) {
        // Update people properties
        Iterator<String> keys = properties.keys();
        // Entries are written one at a time, so a failing key is logged and the rest are still
        // written.
        while (keys.hasNext()) {
            String key = keys.next();
            if (!TextUtils.isEmpty(key)) {
                try {
                    Object value = properties.get(key);
                    // Null values are skipped by the helper; JSONObject.NULL is not Java null and
                    // is passed on as is.
                    ExternalAnalyticsProperties.setPeoplePropertyValue(key, value);
                }
                catch (JSONException e) {
                    ExternalAnalytics.trackError(TAG, e);
                }
            }
        }
    }

    /**
     * Writes the fixed value "Android" under the platform key to both stores; it is called after
     * identify calls and before each event so the value exists on the current profile.
     */
    public static void setPlatform() {
        // Super Property + People Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_PLATFORM, PROPERTY_VALUE_PLATFORM);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_PLATFORM, PROPERTY_VALUE_PLATFORM);
    }

    /**
     * Records how the app was opened. For the notification types it first tracks a
     * notification-open event with no params, then stores the launch type as a super property.
     * launchType must be non-null, because a switch on a String dereferences it.
     */
    public static void setLaunchType(String launchType) {
        switch (launchType) {
            case ExternalAnalyticsProperties.PROPERTY_VALUE_LAUNCH_TYPE_STANDARD:
                break;

            case ExternalAnalyticsProperties.PROPERTY_VALUE_LAUNCH_TYPE_LOCAL_NOTIFICATION:
                // A local notification launch also produces its own tracked event before the
                // launch type is stored.
                ExternalAnalytics.trackLocalNotificationOpenedWithParams(null);
                break;

            case ExternalAnalyticsProperties.PROPERTY_VALUE_LAUNCH_TYPE_PUSH_NOTIFICATION:
                // A push notification launch is tracked through the remote notification method in
                // the same way.
                ExternalAnalytics.trackRemoteNotificationOpenendWithParams(null);
                break;

            case ExternalAnalyticsProperties.PROPERTY_VALUE_LAUNCH_TYPE_DEEP_LINK:
                break;

            default:
                break;
        }

        // Super Property Only
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_LAUNCH_TYPE, launchType);
    }

    /**
     * Writes an absolute session count to both stores; it replaces the seeded 0 and anything
     * counted before.
     */
    public static void setTotalSessions(int totalSessions) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyIntegerValue(PROPERTY_KEY_TOTAL_SESSIONS, totalSessions);
        ExternalAnalyticsProperties.setSuperPropertyIntegerValue(PROPERTY_KEY_TOTAL_SESSIONS, totalSessions);
    }

    /**
     * A null date is skipped by both helpers, so the previous start date stays in place.
     */
    public static void setLastSessionStartDate(Date lastSessionStartDate) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_LAST_SESSION_START_DATE, lastSessionStartDate);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_LAST_SESSION_START_DATE, lastSessionStartDate);
    }

    /*
    ________________________________________________________
    USER INFO
    ________________________________________________________
     */

    public static void setHasAvatar(boolean hasAvatar) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyBooleanValue(PROPERTY_KEY_USER_HAS_AVATAR, hasAvatar);
        // Unlike the setHas... methods in the snip, snap and redeem sections, this one writes
        // false too, so the avatar flag can go back to false.
        ExternalAnalyticsProperties.setSuperPropertyBooleanValue(PROPERTY_KEY_USER_HAS_AVATAR, hasAvatar);
    }

    /**
     * Writes the first name under the plain key and under Mixpanel's reserved first-name key, in
     * both stores, for four writes in all; a null name writes nothing.
     */
    public static void setFirstName(String firstName) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_FIRST_NAME, firstName);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_FIRST_NAME, firstName);

        // People Property + Super Property (Duplicate Special Keys to Make MixPanel Auto Work)
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_SPECIAL_KEY_FIRST_NAME, firstName);
        // The reserved key goes in as a super property too, so events carry it alongside the plain
        // key.
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_SPECIAL_KEY_FIRST_NAME, firstName);
    }

    /**
     * Mirrors setFirstName: four writes, under the plain key and the reserved key, in both stores.
     */
    public static void setLastName(String lastName) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_LAST_NAME, lastName);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_LAST_NAME, lastName);

        // People Property + Super Property (Duplicate Special Keys to Make MixPanel Auto Work)
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_SPECIAL_KEY_LAST_NAME, lastName);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_SPECIAL_KEY_LAST_NAME, lastName);
    }

    /**
     * Mirrors setFirstName; the email is written four times and is skipped entirely when null.
     */
    public static void setEmail(String email) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_EMAIL, email);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_EMAIL, email);

        // People Property + Super Property (Duplicate Special Keys to Make MixPanel Auto Work)
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_SPECIAL_KEY_EMAIL, email);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_SPECIAL_KEY_EMAIL, email);
    }

    /**
     * The user id goes to both stores as an integer; identifyUser leaves it out when the id is -1.
     */
    public static void setUserId(int userId) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyIntegerValue(PROPERTY_KEY_SNIP_SNAP_USER_ID, userId);
        ExternalAnalyticsProperties.setSuperPropertyIntegerValue(PROPERTY_KEY_SNIP_SNAP_USER_ID, userId);
    }

    /**
     * identifyUser calls this only for a non-empty gender; when called directly, null is skipped
     * but an empty string is written.
     */
    public static void setGender(String gender) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_GENDER, gender);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_GENDER, gender);
    }

    /**
     * Sent to People only, so events do not carry the Facebook id.
     */
    public static void setFacebookId(String fbid) {
        // People Property Only
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_FACEBOOK_ID, fbid);
    }

    /**
     * People only, and skipped when null.
     */
    public static void setAdvertisingId(String advertisingId) {
        // People Property Only
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_ADVERTISING_ID, advertisingId);
    }

    /**
     * People only; identifyUser refreshes it on every call.
     */
    public static void setDeviceId(String deviceId) {
        // People Property Only
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_DEVICE_ID, deviceId);
    }

    /**
     * Both stores; a null town leaves the old value.
     */
    public static void setTown(String town) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_TOWN, town);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_TOWN, town);
    }

    /**
     * Both stores; null is skipped.
     */
    public static void setState(String state) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_STATE, state);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_STATE, state);
    }

    /**
     * Both stores; null is skipped.
     */
    public static void setZip(String zip) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_ZIP, zip);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_ZIP, zip);
    }

    /**
     * Both stores; this overwrites, so it holds the most recent registration type given.
     */
    public static void setRegistrationType(String registrationType) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_REGISTRATION_TYPE, registrationType);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_REGISTRATION_TYPE, registrationType);
    }

    /**
     * Both stores; a null date is skipped.
     */
    public static void setRegistrationDate(Date registrationDate) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_REGISTRATION_DATE, registrationDate);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_REGISTRATION_DATE, registrationDate);
    }

    /**
     * Both stores; each sign-in overwrites the last sign-in type.
     */
    public static void setSignInType(String signInType) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_SIGN_IN_TYPE, signInType);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_SIGN_IN_TYPE, signInType);
    }

    /*
    ________________________________________________________
    BEACON INFO
    ________________________________________________________
    */

    public static void setBluetoothEnabled() {
        // Set value of Bluetooth Enabled
        String bluetoothStatus = BeaconUtils.isBluetoothEnabled() ? ExternalAnalyticsProperties.PROPERTY_VALUE_BLUETOOTH_ON : ExternalAnalyticsProperties.PROPERTY_VALUE_BLUETOOTH_OFF;

        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_BLUETOOTH_STATUS, bluetoothStatus);
        // Called from trackEvent before each event, so the Bluetooth status on events reflects the
        // moment of tracking.
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_BLUETOOTH_STATUS, bluetoothStatus);
    }

    /**
     * Overwrites the seeded true with the value given, in both stores, including false.
     */
    public static void setBeaconPermissionGranted(boolean isGranted) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyBooleanValue(PROPERTY_KEY_BEACON_PREFERENCE, isGranted);
        ExternalAnalyticsProperties.setSuperPropertyBooleanValue(PROPERTY_KEY_BEACON_PREFERENCE, isGranted);
    }

    /*
    ________________________________________________________
    APP INFO
    ________________________________________________________
    */

    public static void setViewedTermsOfService(boolean viewedTerms) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyBooleanValue(PROPERTY_KEY_VIEWED_TERMS_OF_SERVICE, viewedTerms);
        // Overwrites in both stores and can write false, unlike the setHas... methods.
        ExternalAnalyticsProperties.setSuperPropertyBooleanValue(PROPERTY_KEY_VIEWED_TERMS_OF_SERVICE, viewedTerms);
    }

    /**
     * Same overwrite rule as for terms of service: false is written too.
     */
    public static void setViewedPrivacyPolicy(boolean viewedPrivacy) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyBooleanValue(PROPERTY_KEY_VIEWED_PRIVACY_POLICY, viewedPrivacy);
        ExternalAnalyticsProperties.setSuperPropertyBooleanValue(PROPERTY_KEY_VIEWED_PRIVACY_POLICY, viewedPrivacy);
    }

    /**
     * Both stores; only the latest screen is kept, and the list of recent screens is set
     * separately.
     */
    public static void setLastScreenViewed(String screenViewedName) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_LAST_SCREEN_VIEWED, screenViewedName);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_LAST_SCREEN_VIEWED, screenViewedName);
    }

    /**
     * Replaces the People list with the given values; a null list keeps the old one and an empty
     * list removes it.
     */
    public static void setLastTenScreensViewed(List<String> values) {
        resetPeoplePropertyListValue(PROPERTY_KEY_LAST_TEN_SCREENS_VIEWED, values);
    }

    /**
     * Detects a change from granted to revoked by reading the stored super property before
     * overwriting it, so the disable flag and date are written only on that change.
     */
    public static void setLocationPermissionGranted(boolean granted) {

        // Special check for disabling location
        Boolean locationPermissionGranted = getBooleanValueFromKey(PROPERTY_KEY_LOCATION_PERMISSION_GRANTED);

        // For example, stored true and granted false records a disable; stored false, missing, or
        // granted true does not. When the key is missing, the reader returns null after logging an
        // error, and the call is treated as no change.
        if ((!granted) && (locationPermissionGranted != null) && (locationPermissionGranted)) {
            // Has Disabled Location
            setPeoplePropertyBooleanValue(PROPERTY_KEY_HAS_DISABLED_LOCATION, true);
            // Once set, this flag is never written back to false anywhere here.
            setSuperPropertyBooleanValue(PROPERTY_KEY_HAS_DISABLED_LOCATION, true);

            // Last Disabled Location
            Date date = new Date();
            // One Date is used for both stores so that the People and super property timestamps
            // match.
            setPeoplePropertyValue(PROPERTY_KEY_LAST_DISABLED_LOCATION_DATE, date);
            setSuperPropertyValue(PROPERTY_KEY_LAST_DISABLED_LOCATION_DATE, date);
        }

        // Set location permission
        setPeoplePropertyBooleanValue(PROPERTY_KEY_LOCATION_PERMISSION_GRANTED, granted);
        // Written after the check, so the check sees the previous value; reversing the order would
        // prevent any disable from being detected.
        setSuperPropertyBooleanValue(PROPERTY_KEY_LOCATION_PERMISSION_GRANTED, granted);
    }

    /*
    ________________________________________________________
    SNIP INFO
    ________________________________________________________
    */

    public static void setTotalSnips(int totalSnips) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyIntegerValue(PROPERTY_KEY_TOTAL_SNIPS, totalSnips);
        // Writes an absolute count and replaces any increments made before.
        ExternalAnalyticsProperties.setSuperPropertyIntegerValue(PROPERTY_KEY_TOTAL_SNIPS, totalSnips);
    }

    /**
     * Increments three counters: the local user's snip total, the People property, and the super
     * property.
     */
    public static void incrementTotalSnips() {
        // The local count is updated first, so a later identifyUser, which sends getTotalSnips,
        // agrees with the increments sent here.
        BrireDorUsersStateUtils.incrementTotalSnips();

        // People Property + Super Property
        ExternalAnalyticsProperties.incrementPeoplePropertyIntegerValue(PROPERTY_KEY_TOTAL_SNIPS);
        ExternalAnalyticsProperties.incrementSuperPropertyIntegerValue(PROPERTY_KEY_TOTAL_SNIPS);
    }

    /**
     * Only true is written; false is a no-op, so the flag keeps the seeded false or a true that
     * was set earlier.
     */
    public static void setHasSnipped(boolean hasSnipped) {
        if (hasSnipped) {
            // People Property + Super Property
            ExternalAnalyticsProperties.setPeoplePropertyBooleanValue(PROPERTY_KEY_HAS_SNIPPED, hasSnipped);
            ExternalAnalyticsProperties.setSuperPropertyBooleanValue(PROPERTY_KEY_HAS_SNIPPED, hasSnipped);
        }
    }

    /**
     * Replaces the People list with the given values.
     */
    public static void setAllStoresSnipped(List<String> values) {
        resetPeoplePropertyListValue(PROPERTY_KEY_ALL_STORES_SNIPPED, values);
    }

    /**
     * Both stores; a null store name is skipped.
     */
    public static void setLastStoreSnipped(String storeName) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_LAST_STORE_SNIPPED, storeName);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_LAST_STORE_SNIPPED, storeName);
    }

    /**
     * Replaces the People list; this code does not limit its length to ten.
     */
    public static void setLastTenStoresSnipped(List<String> values) {
        resetPeoplePropertyListValue(PROPERTY_KEY_LAST_TEN_STORES_SNIPPED, values);
    }

    /**
     * Replaces the People list of categories with the given values.
     */
    public static void setLastTenCategoriesSnipped(List<String> values) {
        resetPeoplePropertyListValue(PROPERTY_KEY_LAST_TEN_CATEGORIES_SNIPPED, values);
    }

    /**
     * Both stores; a null date is skipped.
     */
    public static void setLastSnipDate(Date lastSnipDate) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_LAST_SNIP_DATE, lastSnipDate);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_LAST_SNIP_DATE, lastSnipDate);
    }

    /**
     * Sets the most recent feature that the user snipped a coupon on.
     * @param featureName name of the responsible feature
     */
    public static void setLastSnipFeatureType(String featureName) {
        // Super Property Only
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_LAST_SNIP_FEATURE_TYPE, featureName);
    }

    /*
    ________________________________________________________
    SNAP INFO
    ________________________________________________________
    */

    public static void setCurrentCouponCount(int currentCouponCount) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_CURRENT_COUPON_COUNT, currentCouponCount);
        // The int is boxed, so it is never null here and is always written to both stores.
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_CURRENT_COUPON_COUNT, currentCouponCount);
    }

    /**
     * true-only, like setHasSnipped; passing false changes nothing.
     */
    public static void setHasSnapped(boolean hasSnapped) {
        if (hasSnapped) {
            // People Property + Super Property
            ExternalAnalyticsProperties.setPeoplePropertyBooleanValue(PROPERTY_KEY_HAS_SNAPPED, hasSnapped);
            ExternalAnalyticsProperties.setSuperPropertyBooleanValue(PROPERTY_KEY_HAS_SNAPPED, hasSnapped);
        }
    }

    /**
     * Absolute count in both stores, overwriting any earlier increments.
     */
    public static void setTotalSnaps(int totalSnaps) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyIntegerValue(PROPERTY_KEY_TOTAL_SNAPS, totalSnaps);
        ExternalAnalyticsProperties.setSuperPropertyIntegerValue(PROPERTY_KEY_TOTAL_SNAPS, totalSnaps);
    }

    /**
     * Updates the local user counter first and then both analytics counters, as
     * incrementTotalSnips does.
     */
    public static void incrementTotalSnaps() {
        BrireDorUsersStateUtils.incrementTotalSnaps();

        // People Property + Super Property
        ExternalAnalyticsProperties.incrementPeoplePropertyIntegerValue(PROPERTY_KEY_TOTAL_SNAPS);
        ExternalAnalyticsProperties.incrementSuperPropertyIntegerValue(PROPERTY_KEY_TOTAL_SNAPS);
    }

    /**
     * Both stores; a null date is skipped.
     */
    public static void setLastSnapDate(Date lastSnapDate) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_LAST_SNAP_DATE, lastSnapDate);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_LAST_SNAP_DATE, lastSnapDate);
    }

    /**
     * Local, People and super property counters each go up by 1; the super property step depends
     * on the seeded 0.
     */
    public static void incrementTotalDeletedCoupons() {
        BrireDorUsersStateUtils.incrementDeletedCoupons();

        // People Property + Super Property
        ExternalAnalyticsProperties.incrementPeoplePropertyIntegerValue(PROPERTY_KEY_TOTAL_DELETED_COUPONS);
        ExternalAnalyticsProperties.incrementSuperPropertyIntegerValue(PROPERTY_KEY_TOTAL_DELETED_COUPONS);
    }

    /**
     * true-only; identifyUser passes user.hasAddedToBundle(), so false from the user record leaves
     * the flag alone.
     */
    public static void setHasAddedToBundle(boolean hasAddedToBundle) {
        if (hasAddedToBundle) {
            // People Property + Super Property
            ExternalAnalyticsProperties.setPeoplePropertyBooleanValue(PROPERTY_KEY_HAS_ADDED_TO_BUNDLE, hasAddedToBundle);
            ExternalAnalyticsProperties.setSuperPropertyBooleanValue(PROPERTY_KEY_HAS_ADDED_TO_BUNDLE, hasAddedToBundle);
        }
    }

    /*
    ________________________________________________________
    REDEEM INFO
    ________________________________________________________
    */

    public static void setHasSearched(boolean hasSearched) {
        // true-only; false is ignored.
        if (hasSearched) {
            // People Property + Super Property
            ExternalAnalyticsProperties.setPeoplePropertyBooleanValue(PROPERTY_KEY_HAS_SEARCHED, hasSearched);
            ExternalAnalyticsProperties.setSuperPropertyBooleanValue(PROPERTY_KEY_HAS_SEARCHED, hasSearched);
        }
    }

    /**
     * Both stores; a null category is skipped.
     */
    public static void setLastSearchedCategory(String lastSearchedCategory) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_LAST_SEARCHED_CATEGORY, lastSearchedCategory);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_LAST_SEARCHED_CATEGORY, lastSearchedCategory);
    }

    /**
     * true-only; identifyUser passes a value derived from the redeemed stores list.
     */
    public static void setHasRedeemedCoupon(boolean hasRedeemedCoupon) {
        if (hasRedeemedCoupon) {
            // People Property + Super Property
            ExternalAnalyticsProperties.setPeoplePropertyBooleanValue(PROPERTY_KEY_HAS_REDEEMED_COUPON, hasRedeemedCoupon);
            ExternalAnalyticsProperties.setSuperPropertyBooleanValue(PROPERTY_KEY_HAS_REDEEMED_COUPON, hasRedeemedCoupon);
        }
    }

    /**
     * Both stores; a null date is skipped.
     */
    public static void setLastRedeemDate(Date lastRedeemedDate) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_LAST_REDEEMED_DATE, lastRedeemedDate);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_LAST_REDEEMED_DATE, lastRedeemedDate);
    }

    /**
     * Sets the most recent feature that the user clicked on a coupon before redeeming.
     * @param featureName name of the responsible feature
     */
    public static void setLastRedeemFeatureType(String featureName) {
        // People Property Only
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_LAST_REDEEMED_FEATURE_TYPE, featureName);
    }

    /**
     * Updates the local redeem counter along with both analytics counters.
     */
    public static void incrementTotalRedeems() {
        BrireDorUsersStateUtils.incrementTotalRedeems();

        // People Property + Super Property
        ExternalAnalyticsProperties.incrementPeoplePropertyIntegerValue(PROPERTY_KEY_TOTAL_REDEEMS);
        ExternalAnalyticsProperties.incrementSuperPropertyIntegerValue(PROPERTY_KEY_TOTAL_REDEEMS);
    }

    /**
     * Both stores; a null store name is skipped.
     */
    public static void setLastStoreRedeemed(String lastStoreRedeemed) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_LAST_STORE_REDEEMED, lastStoreRedeemed);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_LAST_STORE_REDEEMED, lastStoreRedeemed);
    }

    /**
     * Replaces the People list with the full set given by the caller.
     */
    public static void setAllStoresRedeemed(List<String> values) {
        resetPeoplePropertyListValue(PROPERTY_KEY_ALL_STORES_REDEEMED, values);
    }

    /**
     * Replaces the People list with the given values; this code does not limit its length to ten.
     */
    public static void setLastTenStoresRedeemed(List<String> values) {
        resetPeoplePropertyListValue(PROPERTY_KEY_LAST_TEN_STORES_REDEEMED, values);
    }

    /**
     * Written through the generic value helpers, so the boolean is boxed; false is written as
     * well.
     */
    public static void setIsRevenueGenerating(boolean revenueDriver) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_IS_REVENUE_GENERATING, revenueDriver);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_IS_REVENUE_GENERATING, revenueDriver);
    }

    /**
     * One call sets the first paid redeem date once and overwrites the last paid redeem date, so
     * after two calls the first date keeps the earlier value and the last date takes the later
     * one.
     */
    public static void setLastPaidRedeemDate(Date lastPaidRedeemDate) {
        // People Property Only
        // Only captures the first time
        MixpanelAPI.People peopleInstance = ExternalAnalyticsProperties.getPeopleInstance();
        // setOnce is called directly, without the null check in the helpers, so a null date
        // reaches Mixpanel here.
        peopleInstance.setOnce(PROPERTY_KEY_FIRST_PAID_REDEEM_DATE, lastPaidRedeemDate);

        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_LAST_PAID_REDEEM_DATE, lastPaidRedeemDate);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_LAST_PAID_REDEEM_DATE, lastPaidRedeemDate);
    }

    /**
     * Only the two analytics counters are raised; there is no local user counter for paid redeems
     * in this method.
     */
    public static void incrementTotalPaidRedeems() {
        // People Property + Super Property
        ExternalAnalyticsProperties.incrementPeoplePropertyIntegerValue(PROPERTY_KEY_TOTAL_PAID_COUPONS_REDEEMED);
        ExternalAnalyticsProperties.incrementSuperPropertyIntegerValue(PROPERTY_KEY_TOTAL_PAID_COUPONS_REDEEMED);
    }

    /**
     * The float is boxed, so it is always written; it replaces the stored total rather than adding
     * to it.
     */
    public static void setTotalSavings(float totalSavingsInDollars) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_TOTAL_SAVINGS, totalSavingsInDollars);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_TOTAL_SAVINGS, totalSavingsInDollars);
    }

    /**
     * Overwrites in both stores, so false can replace an earlier true.
     */
    public static void setDidItWorkEver(boolean didItWorkEver) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_DID_IT_WORK_EVER, didItWorkEver);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_DID_IT_WORK_EVER, didItWorkEver);
    }

    /**
     * Raises only the People and super property counters; no local counter is touched.
     */
    public static void incrementTotalTimesDidItWork() {
        // People Property + Super Property
        ExternalAnalyticsProperties.incrementPeoplePropertyIntegerValue(PROPERTY_KEY_TOTAL_TIMES_DID_IT_WORK);
        ExternalAnalyticsProperties.incrementSuperPropertyIntegerValue(PROPERTY_KEY_TOTAL_TIMES_DID_IT_WORK);
    }

    /*
    ________________________________________________________
    SOCIAL INFO
    ________________________________________________________
    */

    public static void setHasFollowed(boolean hasFollowed) {
        // true-only; false is ignored.
        if (hasFollowed) {
            // People Property + Super Property
            ExternalAnalyticsProperties.setPeoplePropertyBooleanValue(PROPERTY_KEY_HAS_FOLLOWED, hasFollowed);
            ExternalAnalyticsProperties.setSuperPropertyBooleanValue(PROPERTY_KEY_HAS_FOLLOWED, hasFollowed);
        }
    }

    /**
     * Updates the local shared count along with both analytics counters; identifyUser later
     * derives the has-shared flag from that local count.
     */
    public static void incrementTotalCouponsShared() {
        BrireDorUsersStateUtils.incrementCouponsShared();

        // People Property + Super Property
        ExternalAnalyticsProperties.incrementPeoplePropertyIntegerValue(PROPERTY_KEY_TOTAL_COUPONS_SHARED);
        ExternalAnalyticsProperties.incrementSuperPropertyIntegerValue(PROPERTY_KEY_TOTAL_COUPONS_SHARED);
    }

    /**
     * Both stores; a null date is skipped.
     */
    public static void setLastCouponShareDate(Date lastCouponShareDate) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_LAST_COUPON_SHARE_DATE, lastCouponShareDate);
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_LAST_COUPON_SHARE_DATE, lastCouponShareDate);
    }

    public static void setHasSharedCoupon(boolean hasSharedCoupon) {
        if (hasSharedCoupon) {
            // People Property + Super Property
            ExternalAnalyticsProperties.setPeoplePropertyBooleanValue(PROPERTY_KEY_HAS_SHARED_COUPON, hasSharedCoupon);
            // Reached only when true, so this flag is never written back to false.
            ExternalAnalyticsProperties.setSuperPropertyBooleanValue(PROPERTY_KEY_HAS_SHARED_COUPON, hasSharedCoupon);
        }
    }

    /*
    ________________________________________________________
    VISITED INFO
    ________________________________________________________
    */

    public static void setLastPlaceVisited(String lastPlaceVisited) {
        // People Property + Super Property
        ExternalAnalyticsProperties.setPeoplePropertyValue(PROPERTY_KEY_LAST_PLACE_VISITED, lastPlaceVisited);
        // Both stores; a null place is skipped.
        ExternalAnalyticsProperties.setSuperPropertyValue(PROPERTY_KEY_LAST_PLACE_VISITED, lastPlaceVisited);
    }

    /**
     * Replaces the People list with the given values; a null list keeps the old one.
     */
    public static void setLastTenPlacesVisited(List<String> lastTenPlacesVisited) {
        resetPeoplePropertyListValue(PROPERTY_KEY_LAST_TEN_PLACES_VISITED, lastTenPlacesVisited);
    }

    /**
     * Replaces the People list under the visited-places key with the full set given.
     */
    public static void setAllPlacesVisited(List<String> values) {
        resetPeoplePropertyListValue(PROPERTY_KEY_ALL_PLACES_VISITED, values);
    }

}
