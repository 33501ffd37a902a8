/* Stand-in for the Flurry analytics SDK (the served 13.x has no init(Context, String)): writes
 * what the app reports to Android's log instead of sending it. */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled = true;

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        log("init");
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setUserId(String userId) {
        log("user id " + userId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        log(eventId + " " + parameters);
    }

    private static void log(String message) {
        if (logEnabled) {
            android.util.Log.i(TAG, message);
        }
    }
}
