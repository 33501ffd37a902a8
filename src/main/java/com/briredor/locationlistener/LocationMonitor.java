/*
 * Wraps LocationManager with two listeners: a passive one, registered by registerPassive, and a
 * network-provider one, started by start. Both hand each fix to a shared internal listener that
 * logs it and sends its coordinates as a LocationEvent through UpdatesService; the network
 * listener also forwards the fix to the external listener given to start. The passive listener
 * keeps its latest fix in a static field, which static helpers read to judge whether a recent,
 * accurate location already exists. Permission checks use the application context from
 * FacebookSdk.
 */
package com.briredor.locationlistener;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.facebook.FacebookSdk;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.LocationEvent;
import com.briredor.utils.Log;

/**
 * Service for retreiving location conditions
 */
public final class LocationMonitor {

    /**
     * 180000 ms is 3 minutes; together with the 50 metre minimum distance it is passed to every
     * requestLocationUpdates call here.
     */
    private static final long LOCATION_UPDATES_INTERVAL = 180000;
    private static final float LOCATION_UPDATES_DISTANCE = 50;
    /**
     * Accuracy is in metres; the timeout is in seconds and is multiplied by 1000 in
     * isLocationGood, so 600 means 10 minutes.
     */
    private static final float ACTUAL_PASSIVE_LOCATION_ACCURACY = 250.f;
    private static final long ACTUAL_PASSIVE_LOCATION_TIMEOUT = 600;

    protected interface LocationChangeListener {
        void onLocationChanged(Location location);
    }


    protected static final class PassiveListener implements LocationListener {

        private LocationChangeListener listener;
        /**
         * Static, so it is shared by all instances and kept after unregistering; only passive
         * fixes update it, network-provider fixes do not.
         */
        private static Location lastReceived;

        public static Location getLastReceived() {
            return lastReceived;
        }

        public static boolean isLocationGood(Location location) {

            // Example: a fix with 100 m accuracy taken 5 minutes ago passes; 300 m accuracy, or an
            // age of 11 minutes, fails.
            return location != null &&
                    // Location must be accurate enough and recent enough (timeout in seconds)
                   location.getAccuracy() < ACTUAL_PASSIVE_LOCATION_ACCURACY &&
                   System.currentTimeMillis() - location.getTime() < ACTUAL_PASSIVE_LOCATION_TIMEOUT * 1000;
        }

        protected static boolean isLastLocationGood() {
            return isLocationGood(lastReceived);
        }

        private PassiveListener(LocationChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Stored before forwarding, so isLastLocationGood already sees this fix while the
            // listener runs.
            lastReceived = location;
            listener.onLocationChanged(location);
        }

        // next methods must be here for correct work on all android API-s

        @Override
        public void onProviderDisabled(String provider) { }
        @Override
        public void onProviderEnabled(String provider) { }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

    }


    private final class ActiveListener implements LocationListener {

        private LocationChangeListener listener;

        private ActiveListener(LocationChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            // The internal listener runs first, then external, the listener given to the most
            // recent start call that found an enabled network provider.
            listener.onLocationChanged(location);
            if (external != null) {
                external.onLocationChanged(location);
            }
        }

        // next methods must be here for correct work on all android API-s

        @Override
        public void onProviderDisabled(String provider) { }
        @Override
        public void onProviderEnabled(String provider) { }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

    }

    private LocationManager lmanager;
    private LocationListener passive;
    private LocationListener active;
    private LocationChangeListener external;



    protected LocationMonitor(Context context) {
        lmanager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // Shared by both listeners: logs each fix and sends its latitude and longitude as a
        // LocationEvent.
        LocationChangeListener listener = new LocationChangeListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.i(LocationMonitor.class.getSimpleName(), "Location retreived: " + location.getLatitude() + "," + location.getLongitude());
                UpdatesService updateService = UpdatesService.getSerivce();
                LocationEvent event = new LocationEvent(location.getLatitude(), location.getLongitude());
                updateService.sendUpdate(event);
            }
        };
        passive = new PassiveListener(listener);
        active = new ActiveListener(listener);
    }

    protected void registerPassive() {
        // Either fine or coarse permission is enough; with neither granted no passive updates are
        // requested.
        boolean isAvailable = (ActivityCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        if (isAvailable) {
            lmanager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, LOCATION_UPDATES_INTERVAL, LOCATION_UPDATES_DISTANCE, passive);
        }
    }

    protected void unregisterPassive() {
        lmanager.removeUpdates(passive);
    }

    /**
     * Returns true only when the network provider exists and is enabled, and stores the external
     * listener before requesting updates; otherwise nothing is registered and false is returned.
     */
    protected boolean start(LocationChangeListener listener) {
        boolean result = false;
        LocationProvider netProveder = lmanager.getProvider(LocationManager.NETWORK_PROVIDER);
        if (netProveder != null && lmanager.isProviderEnabled(netProveder.getName()) && active != null) {
            external = listener;

            boolean isAvailable = ActivityCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (!isAvailable) {
            }

            lmanager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATES_INTERVAL, LOCATION_UPDATES_DISTANCE, active);
            result = true;
        }
        return result;
    }

    /**
     * Removes only the network-provider listener; passive updates continue until
     * unregisterPassive.
     */
    protected void stop() {
        lmanager.removeUpdates(active);
    }

    /**
     * Reads the provider setting directly, needing no instance.
     */
    public static boolean isNetworkProviderAvailable(Context context) {
        return ((LocationManager)context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * May be null or old; pass the result to isLocationGood to judge it.
     */
    public static Location getLastKnownLocation() {
        return PassiveListener.getLastReceived();
    }

}
