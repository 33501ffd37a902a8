package com.briredor.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * One partial wake lock that keeps the device awake between starting a background service and
 * the service taking over.
 */
public final class ServiceWakeLockManager {

    private static final String TAG = ServiceWakeLockManager.class.getSimpleName();

    /**
     * A lock left unreleased goes by itself after this time.
     */
    private static final long TIMEOUT_MS = 60 * 1000L;

    private static PowerManager.WakeLock sWakeLock;

    private ServiceWakeLockManager() {
    }

    public static synchronized void aquireLock(Context context) {
        if (sWakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "briredor:" + TAG);
            sWakeLock.setReferenceCounted(false);
        }
        sWakeLock.acquire(TIMEOUT_MS);
        Log.d(TAG, "wake lock acquired");
    }

    public static synchronized void releaseLock() {
        if (sWakeLock != null && sWakeLock.isHeld()) {
            sWakeLock.release();
            Log.d(TAG, "wake lock released");
        }
    }
}
