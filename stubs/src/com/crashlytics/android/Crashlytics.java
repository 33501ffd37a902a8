/* Stand-in for Crashlytics crash reporting (not served): logs what the app reports through
 * Android's log instead of sending it. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        android.util.Log.w(TAG, "logException", throwable);
    }

    public static void setUserEmail(String email) {
        android.util.Log.i(TAG, "user email " + email);
    }

    public static void setUserIdentifier(String identifier) {
        android.util.Log.i(TAG, "user id " + identifier);
    }

    public static void setUserName(String name) {
        android.util.Log.i(TAG, "user name " + name);
    }
}
