/* Stand-in for the Facebook SDK's AppEventsLogger (analytics, kept off the network): writes the
 * events the app logs to Android's log. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        android.util.Log.i(TAG, "activateApp");
    }

    public static void activateApp(Context context, String applicationId) {
        android.util.Log.i(TAG, "activateApp " + applicationId);
    }

    public static void deactivateApp(Context context) {
        android.util.Log.i(TAG, "deactivateApp");
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        android.util.Log.i(TAG, eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        android.util.Log.i(TAG, "purchase " + purchaseAmount + " " + currency + " " + parameters);
    }
}
