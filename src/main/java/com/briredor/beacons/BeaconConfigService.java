/*
 * Fetches the beacon configuration on the IntentService worker thread, stores it in the saved user
 * state, then starts or stops the Gimbal beacon service to match its gimbal flag. A null config
 * leaves both the stored state and the Gimbal service unchanged.
 */
package com.briredor.beacons;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.analytics.persistance.state.BrireDorUsersState;
import com.briredor.analytics.persistance.state.BrireDorUsersStateManager;
import com.briredor.updatednetwork.BrireDorRestClient;

public class BeaconConfigService extends IntentService {

    private static final String TAG = BeaconConfigService.class.getName();

    public BeaconConfigService() {
        super(TAG);
    }

    /**
     * Attaches an empty extras Bundle; onHandleIntent reads nothing from the intent.
     */
    public static Intent newInstanceIntent(Context context) {
        final Intent intent = new Intent(context, BeaconConfigService.class);
        final Bundle args = new Bundle();
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Any exception from the fetch or the later steps is caught below and reported, so a
            // failed fetch stores nothing and leaves the Gimbal service as it was.
            BeaconConfig beaconConfig = BrireDorRestClient.get().getConfig();
            if(beaconConfig != null) {
                final BrireDorUsersState brireDorUsersState =
                        BrireDorUsersStateManager.getInstance(this);
                brireDorUsersState.setBeaconConfig(beaconConfig);
                // The config is stored and saved before the Gimbal service is started or stopped.
                BrireDorUsersStateManager.saveInstance(this);

                // One intent serves both calls; starting an already running service only delivers
                // another onStartCommand, and stopping one that is not running has no effect.
                Intent gimbalBeaconIntent = GimbalBeaconService.newInstanceIntent(this);
                if(beaconConfig.isGimbalEnabled()) {
                    startService(gimbalBeaconIntent);
                } else {
                    stopService(gimbalBeaconIntent);
                }

                if (beaconConfig.isMobiquityEnabled()) {
                    // Mobiquity beacons are not handled here.
                }
            }
        } catch (Exception e) {
            final String errorMessage = "Error starting beacons";
            ExternalAnalytics.trackError(TAG, errorMessage, e);
        }
    }
}
