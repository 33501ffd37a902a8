// Stand-in for com.facebook.FacebookSdk (Facebook Android SDK 4.x): the start-up call the app
// makes in its Application; remembers the application context and talks to no server.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The application context given to sdkInitialize, null before it. */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
