package com.briredor.beacons;

import android.bluetooth.BluetoothAdapter;

import com.crashlytics.android.Crashlytics;

/**
 * Helpers for the beacon features.
 */
public final class BeaconUtils {

    private BeaconUtils() {
    }

    /**
     * @return true if the device has Bluetooth and it is switched on; beacons need it
     */
    public static boolean isBluetoothEnabled() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            Crashlytics.logException(e);
            return false;
        }
    }
}
