/* Stand-in for Gimbal v2's BeaconEventListener (com.gimbal.android): subclassed for sightings. */
package com.gimbal.android;

public abstract class BeaconEventListener {
    public void onBeaconSighting(BeaconSighting sighting) {
    }
}
