/*
 * Handles GCM callbacks for push messages and registration. A message that GimbalBeaconService
 * does not claim is turned into a Notification by NotificationBuilder from the intent extras, then
 * posted, tracked, vibrated and sounded. Registration stores the id in shared preferences under
 * "apid" and marks the device as registered on the server; unregistration clears the stored id.
 */
package com.briredor.snipsnapapp.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.beacons.GimbalBeaconService;
import com.briredor.gcm.GCMBaseIntentService;
import com.briredor.gcm.GCMRegistrar;
import com.briredor.utils.NotificationBuilder;
import com.briredor.utils.SharedPreferencesHelper;

public class GCMIntentService extends GCMBaseIntentService {


    private static final String SENDER_ID = "PushService";

    public GCMIntentService() {
        super(SENDER_ID);
    }

    public GCMIntentService(String name) {
        super(name);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        // Pushes recognised as Gimbal beacon pushes produce no notification here.
        if (!GimbalBeaconService.isPushFromGimbal(intent)) {

            NotificationBuilder notificationBuilder = new NotificationBuilder(context);
            final Notification n = notificationBuilder.buildNotification(context, intent.getExtras());

            deliverNotification(context, n);
        }
    }

    private void deliverNotification(final Context context, final Notification n){
        // A null result from NotificationBuilder means nothing is shown, tracked, vibrated or
        // played.
        if (n != null) {
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id of 0 makes each new push replace the previously shown notification
            // instead of stacking.
            nm.notify(0, n);
            ExternalAnalytics.trackShowNotification("push notification");


            // Alternates off and on durations in milliseconds, starting with a delay: 0 wait, 300
            // buzz, 500 pause, 300 buzz, 300 pause, 0 buzz. Passing -1 to vibrate plays it once
            // without repeating.
            long[] pattern = {0, 300, 500, 300, 300, 0};
            Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(pattern, -1);

            playRingtone();
        }
    }


    @Override
    protected void onError(Context context, String errorId) {
        Log.e("GCMBaseIntentService", "Err :" + errorId);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        SharedPreferencesHelper.getInstance().saveData("apid", registrationId);

        Log.i("GCMBaseIntentService", "GCM Register: " + registrationId);
        // The server flag is set to true only when a registration id was actually delivered.
        GCMRegistrar.setRegisteredOnServer(context, registrationId != null);

    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        GCMRegistrar.clearRegistrationId(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void playRingtone(){
        Ringtone r = null;
        // Any exception while looking up or playing the default notification sound is logged and
        // swallowed; by then the notification is already posted.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        }
        catch (Exception ex){
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }

    }

}
