package com.briredor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;

import com.briredor.model.ModelTestBase;
import com.briredor.model.database.CouponDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Expired-coupon cleanup, run as its midnight alarm starts it. */
public class CleanupJobTest extends ModelTestBase {
    private static final double DAY = 86400;

    @Test
    public void cleanupDeletesOnlyExpiredCoupons() throws Exception {
        double now = nowSeconds();
        coupons().saveCoupon(coupon("old", "Acme", now - 9 * DAY, now - DAY), null, null);
        coupons().saveCoupon(coupon("fresh", "Acme", now, now + 5 * DAY), null, null);

        Intent intent = new Intent(context, ExpiredCouponsDeleter.class)
                .putExtra(ExpiredCouponsDeleter.EXTRA_ACTION, ExpiredCouponsDeleter.ACTION_CHECK);
        Robolectric.buildService(ExpiredCouponsDeleter.class, intent).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Service.ALARM_SERVICE));
        for (int i = 0; i < 100 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(50);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();

        assertEquals(-1, coupons().getCouponIdByGUID("old"));
        assertTrue(coupons().getCouponIdByGUID("fresh") != -1);
        assertTrue(new CouponDao().getExpiredCouponsIds().isEmpty());
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY));
    }
}
