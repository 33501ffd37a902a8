/*
 * Stores and reads app preferences through static getters and setters, each pair sharing one key.
 * Only the first-run flag lives in the private file named by PREF_NAME, and every other value goes
 * to the default shared preferences. Each getter returns a fixed fallback when its key is absent.
 * Each setter writes through an editor with apply(), which updates memory at once and saves to
 * disk in the background. Lists go through saveStringList and getStringList, which choose between
 * a string set and a comma-joined string by API level, so a list written by one is read back by
 * the other on the same device.
 */
package com.ls.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.preference.PreferenceManager;

import com.briredor.snipsnapapp.ExpirationEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Provides simple access to the Application Preferences
 *
 */
public final class AppSettings
{
    /**
     * Preference key names. Changing any of these strings leaves values saved under the old key
     * unread, and the getters then fall back to their defaults.
     */
    private static final String EXPIRATION_TIME_FLAG = "expiration.time.flag";
    private static final String TRACK_LOCATION_FLAG = "track.location.flag";
    private static final String ENABLE_BEACONS_FLAG = "ENABLE_BEACONS_FLAG";
    private static final String IS_EXP_NOTIFICATIONS_ON_FLAG = "is.exp.notif.on.flag";
    private static final String POST_ACTIVI_TYTWITTER_FLAG = "post.activity.twitter.flag";
    private static final String POST_ACTIVITY_FACEBOOK_FLAG = "post.activity.facebook.flag";
    private static final String SHARE_MY_COUPONS_FLAG = "share.my.coupons.flag";
    private static final String KEEP_COUPONS_PRIVATE_FLAG = "keep.coupons.private.flag";
    private static final String HIDE_EXPIRED_COUPONS_FLAG = "hide.expired.coupons.flag";
    private static final String IS_SOUND_EFFECTS_ON_FLAG = "is.sound.effects.on.flag";
    private static final String LAST_UPDATE_FLAG = "last.update.flag";
    private static final String KEY_FLASH_MODE = "camera.flash.mode";
    private static final String KEY_SIGNUP_SCREEN_INDEX = "signup.flow.screen.index";

    /**
     * Name of the separate preferences file used only for FIRST_RUN, which keeps that flag apart
     * from the default preferences the other keys use; clearing the default preferences does not
     * reset it.
     */
    private static final String PREF_NAME = "pref";
    private static final String PREF_PHONE_CONTACTS_LAST_UPDATE = "pref.phone.contacts.las.update";
    private static final String PREF_FACEBOOK_CONTACTS_LAST_UPDATE = "pref.facebook.contacts.las.update";
    private static final String PREF_TWITTER_CONTACTS_LAST_UPDATE = "pref.twitter.contacts.las.update";
    private static final String PREF_PHONE_CONTACTS_NEED_UPDATE = "pref.phone.contacts.need.update";

    private static final String FIRST_RUN = "pref.first.run";

    /**
     * Private, so the class is used only through its static methods.
     */
    private AppSettings() {
    }

    /**
     * Returns true until saveFirstRun has stored false, including on a fresh install where the key
     * is absent.
     */
    public static boolean isFirstRun(Context theContext){
        SharedPreferences settings = theContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(FIRST_RUN, true);
    }

    /**
     * After this call isFirstRun reads false at once, because apply() updates the in-memory values
     * before it writes to disk.
     */
    public static void saveFirstRun(Context theContext){
        SharedPreferences settings = theContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(FIRST_RUN, false);
        editor.apply();
    }

    /**
     * Search statistics use literal keys in the default preferences. Absent values read as 0 for
     * the int values, 0.0f for the rates and null for titles and prefixes.
     */
    public static int getSearchStatCouponsValue(Context theContext)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        return mSharedPrefs.getInt("search_stat_last_value", 0);
    }

    public static void setSearchStatCouponsValue(Context theContext, int theValue)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        SharedPreferences.Editor edit = mSharedPrefs.edit();
        edit.putInt("search_stat_last_value", theValue);
        edit.apply();
    }

    public static float getSearchStatCouponsRate(Context theContext)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        return mSharedPrefs.getFloat("search_stat_last_value_rate", 0.0f);
    }

    /**
     * The double is narrowed to float before it is stored, so getSearchStatCouponsRate returns a
     * float that may differ from the given double in its later digits.
     */
    public static void setSearchStatCouponsRate(Context theContext, double theValue)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        SharedPreferences.Editor edit = mSharedPrefs.edit();
        edit.putFloat("search_stat_last_value_rate", (float)theValue);
        edit.apply();
    }

    public static String getSearchStatCouponsTitle(Context theContext)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        return mSharedPrefs.getString("search_stat_last_value_title", null);
    }

    public static void setSearchStatCouponsTitle(Context theContext, String theValue)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        SharedPreferences.Editor edit = mSharedPrefs.edit();
        edit.putString("search_stat_last_value_title", theValue);
        edit.apply();
    }

    public static String getSearchStatCouponsPrefix(Context theContext)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        return mSharedPrefs.getString("search_stat_last_value_prefix", null);
    }

    public static void setSearchStatCouponsPrefix(Context theContext, String theValue)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        SharedPreferences.Editor edit = mSharedPrefs.edit();
        edit.putString("search_stat_last_value_prefix", theValue);
        edit.apply();
    }

    public static int getSearchStatSavingValue(Context theContext)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        return mSharedPrefs.getInt("search_stat_last_value_saving", 0);
    }

    public static void setSearchStatSavingValue(Context theContext, int theValue)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        SharedPreferences.Editor edit = mSharedPrefs.edit();
        edit.putInt("search_stat_last_value_saving", theValue);
        edit.apply();
    }

    public static float getSearchStatSavingRate(Context theContext)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        return mSharedPrefs.getFloat("search_stat_last_value_saving_rate", 0.0f);
    }

    /**
     * Narrowed to float in the same way as setSearchStatCouponsRate.
     */
    public static void setSearchStatSavingRate(Context theContext, double theValue)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        SharedPreferences.Editor edit = mSharedPrefs.edit();
        edit.putFloat("search_stat_last_value_saving_rate", (float)theValue);
        edit.apply();
    }

    public static String getSearchStatSavingTitle(Context theContext)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        return mSharedPrefs.getString("search_stat_last_value_saving_title", null);
    }

    public static void setSearchStatSavingTitle(Context theContext, String theValue)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        SharedPreferences.Editor edit = mSharedPrefs.edit();
        edit.putString("search_stat_last_value_saving_title", theValue);
        edit.apply();
    }

    public static String getSearchStatSavingPrefix(Context theContext)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        return mSharedPrefs.getString("search_stat_last_value_saving_prefix", null);
    }

    public static void setSearchStatSavingPrefix(Context theContext, String theValue)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        SharedPreferences.Editor edit = mSharedPrefs.edit();
        edit.putString("search_stat_last_value_saving_prefix", theValue);
        edit.apply();
    }

    /**
     * When never set, location tracking defaults to on, as do beacons, expiry notifications,
     * Twitter and Facebook posting and sound effects. The share, keep-private and expired-coupon
     * flags default to off.
     */
    public static void setTrackLocation(Context theContext, boolean track)
    {
        saveBoolean(TRACK_LOCATION_FLAG, theContext, track);
    }

    public static boolean isTrackLocation(Context theContext)
    {
        return getBoolean(TRACK_LOCATION_FLAG, theContext, true);
    }

    public static void setBeaconsEnabled(Context context, boolean enabled) {
        saveBoolean(ENABLE_BEACONS_FLAG, context, enabled);
    }

    public static boolean areBeaconsEnabled(Context context) {
        return getBoolean(ENABLE_BEACONS_FLAG, context, true);
    }

    public static void expNotificationsOn(Context theContext, boolean track)
    {
        saveBoolean(IS_EXP_NOTIFICATIONS_ON_FLAG, theContext, track);
    }

    public static boolean isExpNotificationsOn(Context theContext)
    {
        return getBoolean(IS_EXP_NOTIFICATIONS_ON_FLAG, theContext, true);
    }

    /**
     * Saves the enum's integer key rather than its name, so getExpirationTime depends on
     * ExpirationEnum.valueOf mapping that key back to a constant.
     */
    public static void expirationTime(Context theContext, ExpirationEnum exp)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        SharedPreferences.Editor edit = mSharedPrefs.edit();
        edit.putInt(EXPIRATION_TIME_FLAG, exp.getKey());
        edit.apply();
    }

    /**
     * With nothing saved, it reads TWO_DAYS's key and turns it back into an enum through
     * valueOf(int).
     */
    public static ExpirationEnum getExpirationTime(Context theContext)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        int value = mSharedPrefs.getInt(EXPIRATION_TIME_FLAG, ExpirationEnum.TWO_DAYS.getKey());
        return ExpirationEnum.valueOf(value);
    }

    public static void setPostActivityTwitter(Context theContext, boolean value)
    {
        saveBoolean(POST_ACTIVI_TYTWITTER_FLAG, theContext, value);
    }

    public static boolean getPostActivityTwitter(Context theContext)
    {
        return getBoolean(POST_ACTIVI_TYTWITTER_FLAG, theContext, true);
    }

    public static void setPostActivityFacebook(Context theContext, boolean value)
    {
        saveBoolean(POST_ACTIVITY_FACEBOOK_FLAG, theContext, value);
    }

    public static boolean getPostActivityFacebook(Context theContext)
    {
        return getBoolean(POST_ACTIVITY_FACEBOOK_FLAG, theContext, true);
    }

    public static void setShareMyCoupons(Context theContext, boolean value)
    {
        saveBoolean(SHARE_MY_COUPONS_FLAG, theContext, value);
    }

    public static boolean getShareMyCoupons(Context theContext)
    {
        return getBoolean(SHARE_MY_COUPONS_FLAG, theContext, false);
    }

    public static void setKeepCouponsPrivate(Context theContext, boolean value)
    {
        saveBoolean(KEEP_COUPONS_PRIVATE_FLAG, theContext, value);
    }

    public static boolean getKeepCouponsPrivate(Context theContext)
    {
        return getBoolean(KEEP_COUPONS_PRIVATE_FLAG, theContext, false);
    }

    /**
     * Writes the HIDE_EXPIRED_COUPONS_FLAG key, and getDeleteExpiredCoupons reads that same key
     * with a default of false.
     */
    public static void setDeleteExpiredCoupons(Context theContext, boolean value)
    {
        saveBoolean(HIDE_EXPIRED_COUPONS_FLAG, theContext, value);
    }

    public static boolean getDeleteExpiredCoupons(Context theContext)
    {
        return getBoolean(HIDE_EXPIRED_COUPONS_FLAG, theContext, false);
    }

    public static void setSoundEffectsOn(Context theContext, boolean value)
    {
        saveBoolean(IS_SOUND_EFFECTS_ON_FLAG, theContext, value);
    }

    public static boolean getSoundEffectsOn(Context theContext)
    {
        return getBoolean(IS_SOUND_EFFECTS_ON_FLAG, theContext, true);
    }

    /**
     * Shared helper behind the boolean setters. It takes any key, so callers can also store their
     * own flags in the default preferences.
     */
    public static void saveBoolean(String flag, Context theContext, boolean track)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        SharedPreferences.Editor edit = mSharedPrefs.edit();
        edit.putBoolean(flag, track);
        edit.apply();
    }

    /**
     * Returns def when the key is absent. The SharedPreferences getter throws ClassCastException
     * if the key holds a value that is not a boolean.
     */
    public static boolean getBoolean(String flag, Context theContext, boolean def)
    {
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        return mSharedPrefs.getBoolean(flag, def);
    }

    /**
     * Stores the timestamp as a String. getLastUpdateTime also accepts a Float stored under the
     * same key.
     */
    public static void saveLastUpdateTime(Context theContext, String timestamp)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(theContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(LAST_UPDATE_FLAG, timestamp);
        editor.apply();
    }

    /**
     * Reads the raw value through getAll() rather than getString, because getString would throw
     * ClassCastException when a Float is stored under the key.
     */
    public static String getLastUpdateTime(Context theContext)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(theContext);

        // Older versions may have stored the timestamp as a float
        Object value = pref.getAll().get(LAST_UPDATE_FLAG);

        if (value instanceof String) {
            value = (String)value;
        } else if (value instanceof Float) {
            // A Float is formatted with four decimals using the default locale, e.g. 12.5f becomes
            // "12.5000".
            Float floatValue = (Float) value;
            value = String.format("%.4f", floatValue);
        } else {
            // An absent key, or any stored type other than String or Float, yields "0.0".
            value = "0.0";
        }

        return (String) value;
    }

    /**
     * The mode string is stored as given. The getter falls back to FLASH_MODE_OFF when nothing is
     * saved.
     */
    public static void setCameraFlashMode(Context context, String mode) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putString(KEY_FLASH_MODE, mode);
        e.apply();
    }

    public static String getCameraFlashMode(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(KEY_FLASH_MODE, Camera.Parameters.FLASH_MODE_OFF);
    }

    public static void setSignupFlowLastScreen(Context context, int index) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putInt(KEY_SIGNUP_SCREEN_INDEX, index);
        e.apply();
    }

    /**
     * Returns -1 when no screen index has been saved.
     */
    public static int getSignupFlowLastScreen(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(KEY_SIGNUP_SCREEN_INDEX, -1);
    }

    /**
     * Contact sync times default to 0 when unsaved. Their unit is whatever the caller passes.
     */
    public static void saveLastPhoneContactsUpdate(Context context, long timestamp) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putLong(PREF_PHONE_CONTACTS_LAST_UPDATE, timestamp);
        e.apply();
    }

    public static long getLastPhoneContactsUpdate(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(PREF_PHONE_CONTACTS_LAST_UPDATE, 0);
    }

    /**
     * Defaults to true, so a phone contacts update counts as needed until false is saved.
     */
    public static boolean getIsNeedPhoneContactsUpdate(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(PREF_PHONE_CONTACTS_NEED_UPDATE, true);
    }

    public static void setIsNeedPhoneContactsUpdate(Context context, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(PREF_PHONE_CONTACTS_NEED_UPDATE, value);
        e.apply();
    }

    public static void saveLastFacebookContactsUpdate(Context context, long timestamp) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putLong(PREF_FACEBOOK_CONTACTS_LAST_UPDATE, timestamp);
        e.apply();
    }

    public static long getLastFacebookContactsUpdate(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(PREF_FACEBOOK_CONTACTS_LAST_UPDATE, 0);
    }

    public static void saveLastTwitterContactsUpdate(Context context, long timestamp) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putLong(PREF_TWITTER_CONTACTS_LAST_UPDATE, timestamp);
        e.apply();
    }

    public static long getLastTwitterContactsUpdate(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(PREF_TWITTER_CONTACTS_LAST_UPDATE, 0);
    }

    /**
     * From API 12 (HONEYCOMB_MR1) the list is stored as a string set, which drops duplicates and
     * order, e.g. [b,a,b] may read back as [a,b]. Older versions store it as one comma-joined
     * string.
     */
    public static void saveStringList(String key, Context context, List<String> strings) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if(sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            e.putStringSet(key, new HashSet<String>(strings));
        } else {
            e.putString(key, commaSeparated(strings));
        }
        e.apply();
    }

    /**
     * Uses the same API-level branch as saveStringList, so the stored type matches the type that
     * is read back.
     */
    public static List<String> getStringList(String key, Context context) {
        List<String> dataArray = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        HashSet<String> set = new HashSet<String>();
        int sdkVersion = Build.VERSION.SDK_INT;
        if(sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Copies the returned set into a new HashSet. An absent key yields the empty set
            // passed as the default, which gives an empty list.
            set = new HashSet<String>(sp.getStringSet(key, set));
            dataArray = new ArrayList<>();
        } else {
            String data = sp.getString(key, "");
            dataArray = commaSeparatedToArray(data);
        }
        // On API 12 and later this fills the new ArrayList from the set. On older versions set is
        // still empty, so nothing is added and the fixed-size list from the comma split is
        // returned as it is.
        dataArray.addAll(set);
        return dataArray;
    }

    /**
     * Joins the items with a comma between them and none after the last, e.g. [a,b,c] gives
     * "a,b,c" and an empty list gives an empty string.
     */
    public static String commaSeparated(List<String> strings) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            builder.append(strings.get(i));
            if(i != strings.size() - 1)
                builder.append(",");
        }
        return builder.toString();
    }

    /**
     * String.split drops trailing empty items, e.g. "a,b," gives [a,b]. Arrays.asList returns a
     * fixed-size view of the array, so add and remove throw UnsupportedOperationException.
     */
    public static List<String> commaSeparatedToArray(String commaString) {
        List<String> items = Arrays.asList(commaString.split(","));
        return items;
    }
}
