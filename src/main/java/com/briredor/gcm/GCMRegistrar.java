package com.briredor.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.crashlytics.android.Crashlytics;
import com.briredor.utils.Log;

/**
 * Keeps the device's push registration: the registration id, the app version it was issued for,
 * and whether the app's server knows it. The push service itself is not reachable from here, so
 * {@link #register} only records the sender ids; a registration id arrives through
 * {@link GCMBaseIntentService} when the push service delivers one.
 */
public final class GCMRegistrar {

    private static final String TAG = GCMRegistrar.class.getName();
    private static final String PREFERENCES = "com.briredor.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_ON_SERVER = "onServer";
    private static final String PROPERTY_SENDER_IDS = "senderIds";

    private GCMRegistrar() {
    }

    /**
     * Every device here can hold a registration; nothing to check.
     */
    public static void checkDevice(Context context) {
        Log.v(TAG, "checkDevice: push registration kept locally");
    }

    /**
     * The manifest declares the push service; nothing to check at run time.
     */
    public static void checkManifest(Context context) {
        Log.v(TAG, "checkManifest: " + context.getPackageName());
    }

    /**
     * Records the sender ids to register with. No request leaves the device.
     */
    public static void register(Context context, String... senderIds) {
        StringBuilder ids = new StringBuilder();
        for (String id : senderIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        getPreferences(context).edit().putString(PROPERTY_SENDER_IDS, ids.toString()).apply();
        Log.i(TAG, "register for senders " + ids + ": no push service reachable");
    }

    /**
     * @return the registration id, or "" when there is none or it was issued to another version
     * of the app
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        if (registrationId.length() > 0 && registeredVersion != getAppVersion(context)) {
            Log.v(TAG, "app version changed, registration id dropped");
            return "";
        }
        return registrationId;
    }

    /**
     * Stores the id for the current app version; the server has not been told yet.
     */
    static void setRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit()
                .putString(PROPERTY_REG_ID, registrationId)
                .putInt(PROPERTY_APP_VERSION, getAppVersion(context))
                .putBoolean(PROPERTY_ON_SERVER, false)
                .apply();
    }

    public static void clearRegistrationId(Context context) {
        setRegistrationId(context, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }

    private static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
            return 0;
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
