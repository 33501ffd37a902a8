/* Stand-in for the AreaMetrics beacon/proximity SDK (proprietary, not served): remembers that the
 * service was started and with which app id; scans nothing and sends nothing. */
package com.areametrics.areametricssdk;

import android.content.Context;

public enum AreaMetricsSDK {
    INSTANCE;

    private volatile String appId;

    public void startService(Context context, String appId, String appKey) {
        this.appId = appId;
        android.util.Log.i("AreaMetricsSDK", "started for app " + appId + " (no beacon scanning here)");
    }
}
