/* Stand-in for AltBeacon's android-beacon-library BeaconManager (the served AAR is not used): only
 * the manifest-checking switch the app sets at start. */
package org.altbeacon.beacon;

public class BeaconManager {
    private static boolean sManifestCheckingDisabled;

    public static void setsManifestCheckingDisabled(boolean disabled) {
        sManifestCheckingDisabled = disabled;
    }
}
