/*
 * Carries two beacon feature flags, read from the keys gimbal_enabled and mobiquity_enabled
 * through Gson's SerializedName mapping. Each flag stays false when its key is absent, since Gson
 * then leaves the primitive field at its default.
 */
package com.briredor.beacons;

import com.google.gson.annotations.SerializedName;
import com.briredor.analytics.persistance.model.GsonObject;

public class BeaconConfig extends GsonObject {

    @SerializedName("gimbal_enabled")
    private boolean gimbalEnabled;

    @SerializedName("mobiquity_enabled")
    private boolean mobiquityEnabled;

    public boolean isGimbalEnabled() {
        return gimbalEnabled;
    }

    public void setGimbalEnabled(boolean gimbalEnabled) {
        this.gimbalEnabled = gimbalEnabled;
    }

    public boolean isMobiquityEnabled() {
        return mobiquityEnabled;
    }

    public void setMobiquityEnabled(boolean mobiquityEnabled) {
        this.mobiquityEnabled = mobiquityEnabled;
    }
}
