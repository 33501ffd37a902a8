/* Stand-in for the novoda location library (not served): the location source an activity uses. */
package com.novoda.location;

import android.content.Context;
import android.location.Location;

import com.novoda.location.exception.NoProviderAvailable;

public interface Locator {
    void prepare(Context context, LocatorSettings settings);

    void startLocationUpdates() throws NoProviderAvailable;

    void stopLocationUpdates();

    Location getLocation();
}
