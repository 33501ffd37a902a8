package com.briredor.snipsnapapp.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.briredor.snipsnapapp.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push is delivered as the intent the push service would send to GCMIntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private NotificationManager deliver(Intent push) {
        Context context = RuntimeEnvironment.getApplication();
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        service.onMessage(context, push);
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushWithScreenAndTargetShowsNotificationOpeningThatScreen() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("alert", "New coupons at Acme").putExtra("screen", "store").putExtra("target", "42");
        NotificationManager manager = deliver(push);

        Notification n = shadowOf(manager).getNotification(0);
        assertEquals("New coupons at Acme", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("briredor://app?screen=store&target=42", tap.getDataString());
    }

    @Test
    public void gimbalPushIsSkipped() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("alert", "Welcome to the mall").putExtra("NT", "IC");
        assertNull(shadowOf(deliver(push)).getNotification(0));
    }
}
