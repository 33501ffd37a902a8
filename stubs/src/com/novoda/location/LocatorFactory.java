/* Stand-in for the novoda location library (not served): one Locator on Android's LocationManager
 * that keeps the freshest fix and broadcasts the settings' update action for each new one. */
package com.novoda.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.novoda.location.exception.NoProviderAvailable;

public class LocatorFactory {
    private static Locator instance;

    public static synchronized Locator getInstance() {
        if (instance == null) {
            instance = new ManagerLocator();
        }
        return instance;
    }

    private static class ManagerLocator implements Locator, LocationListener {
        private Context context;
        private LocatorSettings settings;
        private LocationManager manager;
        private Location location;

        @Override
        public void prepare(Context context, LocatorSettings settings) {
            this.context = context.getApplicationContext();
            this.settings = settings;
            this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void startLocationUpdates() throws NoProviderAvailable {
            boolean started = false;
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, settings.getUpdatesInterval(),
                            settings.getUpdatesDistance(), this, Looper.getMainLooper());
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (location == null || last.getTime() > location.getTime())) {
                        location = last;
                    }
                    started = true;
                }
            }
            if (!started) {
                throw new NoProviderAvailable();
            }
        }

        @Override
        public void stopLocationUpdates() {
            manager.removeUpdates(this);
        }

        /** The freshest fix: the last one received, or before any arrives the providers' last known. */
        @SuppressLint("MissingPermission")
        @Override
        public Location getLocation() {
            if (location == null && manager != null) {
                try {
                    for (String provider : manager.getProviders(true)) {
                        Location last = manager.getLastKnownLocation(provider);
                        if (last != null && (location == null || last.getTime() > location.getTime())) {
                            location = last;
                        }
                    }
                } catch (SecurityException e) {
                    // no location permission: no fix
                }
            }
            return location;
        }

        @Override
        public void onLocationChanged(Location fix) {
            location = fix;
            Intent intent = new Intent(settings.getUpdateAction());
            intent.setPackage(settings.getPackageName() != null ? settings.getPackageName() : context.getPackageName());
            context.sendBroadcast(intent);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
