// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services): only
// the members the app calls. The local sign-in is always available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
