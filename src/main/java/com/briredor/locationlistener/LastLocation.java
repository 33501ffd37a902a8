package com.briredor.locationlistener;

import com.google.gson.annotations.SerializedName;

/**
 * Last known position of the user, kept with the user's analytics state (serialized by Gson).
 */
public class LastLocation {

    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
