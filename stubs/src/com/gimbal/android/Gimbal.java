/* Stand-in for the Gimbal v2 SDK entry point (com.gimbal.android, proprietary beacon service; the
 * served AAR is not used): keeps the API key and push sender; contacts no server. */
package com.gimbal.android;

import android.app.Application;

public final class Gimbal {
    private static volatile String apiKey;
    private static volatile String pushSenderId;

    private Gimbal() {
    }

    public static void setApiKey(Application application, String key) {
        apiKey = key;
    }

    public static void registerForPush(String senderId) {
        pushSenderId = senderId;
    }
}
