/* Stand-in for Fabric Answers (not served): writes each custom event to Android's log instead of
 * sending it. */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        android.util.Log.i(TAG, String.valueOf(event));
    }
}
