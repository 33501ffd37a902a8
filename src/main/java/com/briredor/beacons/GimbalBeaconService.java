/*
 * Runs the Gimbal SDK in a long-lived background service. onCreate sets the API key, registers for
 * push, then attaches listeners and starts beacon listening, place monitoring and communication
 * delivery; onDestroy detaches and stops the same three in that order. Visit starts and shown or
 * opened notifications are reported to analytics, and a tapped notification opens each
 * communication's URL. The static isPushFromGimbal lets other code pick out Gimbal pushes by a key
 * in the intent extras.
 */
package com.briredor.beacons;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.gimbal.android.BeaconEventListener;
import com.gimbal.android.BeaconManager;
import com.gimbal.android.BeaconSighting;
import com.gimbal.android.Communication;
import com.gimbal.android.CommunicationListener;
import com.gimbal.android.CommunicationManager;
import com.gimbal.android.Gimbal;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Push;
import com.gimbal.android.Visit;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.snipsnapapp.R;

import java.util.Collection;
import java.util.List;

public class GimbalBeaconService extends Service {

    private static final String TAG = GimbalBeaconService.class.getName();

    /**
     * The listeners are kept in fields so onDestroy can remove the same instances that onCreate
     * added.
     */
    private BeaconManager mBeaconManager;
    private BeaconEventListener mBeaconEventListener;
    private PlaceEventListener mPlaceEventListener;
    private CommunicationListener mCommunicationListener;

    /**
     * Extras key and value that isPushFromGimbal compares against.
     */
    private static final String GIMBAL_KEY_NOTIFICATION_TYPE = "NT";
    private static final String GIMBAL_VALUE_NOTIFICATION_TYPE_INSTANT_COMMUNICATION = "IC";

    /**
     * Carries no extras; the service reads nothing from its start intent.
     */
    public static Intent newInstanceIntent(Context context) {
        final Intent intent = new Intent(context, GimbalBeaconService.class);
        return intent;
    }
    /**
     * Runs once per service instance, so repeated startService calls do not add duplicate
     * listeners; each later onStartCommand just returns.
     */
    @Override
    public void onCreate() {
        // Initialize the SDK
        Gimbal.setApiKey(this.getApplication(), getString(R.string.gimbal_app_key));
        Gimbal.registerForPush(getString(R.string.gcm_sender_id));

        // Listen for beacon sightings
        mBeaconEventListener = new BeaconEventListener() {
            @Override
            public void onBeaconSighting(BeaconSighting beaconSighting) {
                super.onBeaconSighting(beaconSighting);
            }
        };
        mBeaconManager = new BeaconManager();
        mBeaconManager.addListener(mBeaconEventListener);
        mBeaconManager.startListening();

        // Only visit starts are reported; visit ends do nothing and sightings go to the default
        // handler.
        mPlaceEventListener = new PlaceEventListener() {
            @Override
            public void onVisitStart(Visit visit) {
                // Send analytics.
                ExternalAnalytics.trackGimbalBeaconLocationEntered();
            }

            @Override
            public void onVisitEnd(Visit visit) {}

            @Override
            public void onBeaconSighting(BeaconSighting sighting, List<Visit> visits) {
                super.onBeaconSighting(sighting, visits);

            }
        };
        PlaceManager.getInstance().addListener(mPlaceEventListener);
        PlaceManager.getInstance().startMonitoring();

        mCommunicationListener = new CommunicationListener() {
            // Reports a shown notification for visit-triggered communications only; the push
            // variant below returns its input without reporting.
            @Override
            public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Visit visit) {
                // Send analytics.
                ExternalAnalytics.trackGimbalBeaconNotificationShown();

                // All communications are presented unchanged
                return communications;
            }

            @Override
            public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Push push) {
                // All communications are presented unchanged
                return communications;
            }

            // Opens each non-null communication that has a URL in a viewer activity, so several
            // tapped communications launch several activities. The opened event is reported even
            // when the list is null or empty.
            @Override
            public void onNotificationClicked(List<Communication> communications) {

                // Open the URL of each tapped communication
                if( communications != null ) {
                    for( int i=0 ; i < communications.size(); i++ ) {
                        Communication communication = communications.get(i);
                        if(communication != null) {
                            String communicationUrl = communication.getURL();
                            if( communicationUrl != null ) {
                                Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(communicationUrl));
                                // Needed because the activity is started from a service context,
                                // which has no task of its own.
                                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(webIntent);

                            }
                        }
                    }
                }

                // Send analytics.
                ExternalAnalytics.trackGimbalBeaconNotificationOpened();
            }
        };
        CommunicationManager.getInstance().addListener(mCommunicationListener);
        CommunicationManager.getInstance().startReceivingCommunications();
    }

    /**
     * START_STICKY asks the system to recreate the service after its process is killed, which
     * reruns onCreate and restores the listeners.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Relies on the fields set in onCreate, which the service lifecycle always runs before
        // onDestroy.
        mBeaconManager.removeListener(mBeaconEventListener);
        mBeaconManager.stopListening();
        PlaceManager.getInstance().removeListener(mPlaceEventListener);
        PlaceManager.getInstance().stopMonitoring();
        CommunicationManager.getInstance().removeListener(mCommunicationListener);
        CommunicationManager.getInstance().stopReceivingCommunications();
        super.onDestroy();
    }

    /**
     * Returning null means the service cannot be bound; it is only started and stopped.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns true only when the intent, its extras, the notification-type key and a non-null
     * string value are all present and the value equals the instant-communication constant; any
     * missing piece gives false.
     */
    public static boolean isPushFromGimbal(Intent pushIntent) {
        boolean isInstantCommunicationEnabled = false;
        if (pushIntent != null) {
            Bundle bundle = pushIntent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey(GIMBAL_KEY_NOTIFICATION_TYPE)) {
                    String instantCommunicationValue = bundle.getString(GIMBAL_KEY_NOTIFICATION_TYPE);
                    if (instantCommunicationValue != null) {
                        isInstantCommunicationEnabled = instantCommunicationValue.equals(GIMBAL_VALUE_NOTIFICATION_TYPE_INSTANT_COMMUNICATION);
                    }
                }
            }
        }
        return isInstantCommunicationEnabled;
    }
}
