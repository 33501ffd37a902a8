package com.briredor.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.briredor.model.ModelTestBase;
import com.briredor.model.SettingsProxy;
import com.briredor.snipsnapapp.BaseActivity;
import com.briredor.snipsnapapp.ClearStackLauncherActivity;
import com.briredor.snipsnapapp.ExpirationEnum;
import com.ls.model.AppSettings;
import com.ls.model.Model;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Expiry reminder, run as its noon alarm starts it. */
public class ExpiryJobsTest extends ModelTestBase {
    private static final double DAY = 86400;

    private NotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void settings() {
        AppSettings.expirationTime(context, ExpirationEnum.WEEK);
        SettingsProxy proxy = new SettingsProxy();
        proxy.initialize(context);
        Model.instance().registerProxy(proxy);
        notifications = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
        alarms = shadowOf((AlarmManager) context.getSystemService(Service.ALARM_SERVICE));
    }

    private <T extends Service> void check(Class<T> theService, String theExtra) {
        Intent intent = new Intent(context, theService).putExtra(theExtra, 0);
        Robolectric.buildService(theService, intent).create().startCommand(0, 1);
    }

    /** Runs the main looper until the worker thread has set the next alarm. */
    private ShadowAlarmManager.ScheduledAlarm awaitAlarm() throws InterruptedException {
        for (int i = 0; i < 100 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return alarms.peekNextScheduledAlarm();
    }

    @Test
    public void reminderPostsOneNotificationForTheCouponInsideTheLeadTime() throws Exception {
        double now = nowSeconds();
        coupons().saveCoupon(coupon("soon", "Acme", now, now + 3 * DAY), null, null);
        coupons().saveCoupon(coupon("later", "Best", now, now + 20 * DAY), null, null);
        long id = coupons().getCouponIdByGUID("soon");

        check(ReminderService.class, ReminderService.EXTRA_ACTION);
        ShadowAlarmManager.ScheduledAlarm alarm = awaitAlarm();

        Notification n = shadowOf(notifications).getNotification(10000);
        assertNotNull(n);
        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.startsWith("$1 off soon") && text.endsWith(" expires in 1 week"));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ClearStackLauncherActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(BaseActivity.ACTION_OPEN_EXPIRE_LIST, tap.getAction());
        assertArrayEquals(new Long[]{id}, (Long[]) tap.getSerializableExtra(BaseActivity.EXTRA_IDS));

        Calendar noon = Calendar.getInstance();
        noon.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(12, noon.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void reminderWithAShorterLeadTimePostsNothing() throws Exception {
        AppSettings.expirationTime(context, ExpirationEnum.DAY);
        double now = nowSeconds();
        coupons().saveCoupon(coupon("soon", "Acme", now, now + 3 * DAY), null, null);

        check(ReminderService.class, ReminderService.EXTRA_ACTION);
        assertNotNull(awaitAlarm());
        assertEquals(0, shadowOf(notifications).size());
    }
}
