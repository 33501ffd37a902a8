/* Stand-in for Gimbal v2's PlaceEventListener (com.gimbal.android): place visit callbacks. */
package com.gimbal.android;

import java.util.List;

public abstract class PlaceEventListener {
    public void onVisitStart(Visit visit) {
    }

    public void onVisitEnd(Visit visit) {
    }

    public void onBeaconSighting(BeaconSighting sighting, List<Visit> visits) {
    }
}
