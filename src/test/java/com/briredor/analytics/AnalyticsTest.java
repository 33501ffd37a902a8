package com.briredor.analytics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.analytics.persistance.model.BrireDorUser;
import com.briredor.analytics.persistance.model.GsonObject;
import com.briredor.analytics.persistance.state.BrireDorUsersStateManager;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.locationlistener.LastLocation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user state kept in SharedPreferences (sessions, screens viewed, last location) and a
 * tracked event reaching Mixpanel (the real 4.9.8 library) with the properties the app sets.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private Context context;

    @Before
    public void freshProcess() throws Exception {
        context = RuntimeEnvironment.getApplication();
        restartApp();
        // Mixpanel queues events in its own database; keep it from posting them anywhere.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    /** What a new process sees: no cached state, only what was saved in SharedPreferences. */
    private static void restartApp() throws Exception {
        Field cached = BrireDorUsersStateManager.class.getDeclaredField("sInstance");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @Test
    public void sessionsScreensAndLastLocationSurviveARestart() throws Exception {
        // Sessions are counted once per launch (SplashActivity / sign-up flow); there is no time-out.
        BrireDorUsersStateUtils.initBrireDorUserWithInfo("ann@example.com", "fb-1", 1);
        BrireDorUsersStateUtils.incrementTotalSessions();
        BrireDorUsersStateUtils.incrementTotalSessions();
        BrireDorUsersStateUtils.addScreenViewed("Coupons");
        BrireDorUsersStateUtils.addScreenViewed("Profile");
        BrireDorUsersStateUtils.addScreenViewed("Coupons");
        BrireDorUsersStateUtils.getCurrentBrireDorUser().setLastLocation(
                GsonObject.fromJson("{\"latitude\":52.5,\"longitude\":13.4}", LastLocation.class));
        BrireDorUsersStateUtils.saveBrireDorUserUpdate();

        restartApp();

        assertEquals(2, BrireDorUsersStateUtils.getTotalSessions());
        assertEquals(Arrays.asList("Coupons", "Profile"), BrireDorUsersStateUtils.getLastTenScreensViewed());
        BrireDorUser ann = BrireDorUsersStateUtils.getCurrentBrireDorUser();
        assertEquals("female", ann.getGender());
        assertEquals("fb-1", ann.getFacebookId());
        assertEquals(52.5, ann.getLastLocation().getLatitude(), 0);
        assertEquals(13.4, ann.getLastLocation().getLongitude(), 0);

        // Signing in again finds the stored user: no second entry, the count goes on, gender kept.
        BrireDorUsersStateUtils.initBrireDorUserWithInfo("ann@example.com", null, "");
        BrireDorUsersStateUtils.incrementTotalSessions();
        assertEquals(3, BrireDorUsersStateUtils.getTotalSessions());
        assertEquals("female", BrireDorUsersStateUtils.getCurrentBrireDorUser().getGender());
        assertEquals(1, BrireDorUsersStateManager.getInstance(context).getBrireDorUsers().size());
    }

    @Test
    public void eachUserKeepsTheirOwnCounts() {
        BrireDorUsersStateUtils.initBrireDorUserWithInfo("ann@example.com", null, 1);
        BrireDorUsersStateUtils.incrementTotalSessions();
        BrireDorUsersStateUtils.initBrireDorUserWithInfo("bob@example.com", null, 0);
        assertEquals(0, BrireDorUsersStateUtils.getTotalSessions());
        assertEquals("male", BrireDorUsersStateUtils.getCurrentBrireDorUser().getGender());
        BrireDorUsersStateUtils.initBrireDorUserWithInfo("ann@example.com", null, 1);
        assertEquals(1, BrireDorUsersStateUtils.getTotalSessions());
    }

    @Test
    public void unreadableSavedStateStartsEmpty() throws Exception {
        context.getSharedPreferences(BrireDorUsersStateManager.KEY_SHARED_PREFS_ARG_EXTERNAL_ANALYTICS_NAME, 0).edit()
                .putString(BrireDorUsersStateManager.KEY_SHARED_PREFS_ARG_EXTERNAL_ANALYTICS_JSON_OBJECT, "{\"brireDorUsers\":5}")
                .commit();
        restartApp();
        assertNull(BrireDorUsersStateUtils.getCurrentBrireDorUser());
        assertEquals(0, BrireDorUsersStateUtils.getTotalSessions());
    }

    @Test
    public void snapEventReachesMixpanelWithTheUsersProperties() throws Exception {
        BrireDorUsersStateUtils.initBrireDorUserWithInfo("ann@example.com", null, 1);
        BrireDorUsersStateUtils.addScreenViewed("Camera");

        ExternalAnalytics.trackSnapFromCamera();

        JSONObject properties = queuedMixpanelEvent("Snap");
        assertEquals("Camera", properties.getString("Source"));
        assertEquals("ann@example.com", properties.getString("distinct_id"));
        assertEquals("ann@example.com", properties.getString("Email"));
        assertEquals(1, properties.getInt("Total Snaps"));
        assertTrue(properties.getBoolean("User Has Snapped"));
        assertEquals("Camera", properties.getString("Last Screen Viewed"));
        assertEquals("Android", properties.getString("Platform"));
        assertEquals(1, BrireDorUsersStateUtils.getCurrentBrireDorUser().getTotalSnaps());
    }

    /** Properties of the named event from Mixpanel's queue (its "mixpanel" database), once written. */
    private JSONObject queuedMixpanelEvent(String name) throws Exception {
        for (int attempt = 0; attempt < 100; attempt++) {
            shadowOf(Looper.getMainLooper()).idle();
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("mixpanel").getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
                 Cursor rows = db.rawQuery("SELECT data FROM events", null)) {
                while (rows.moveToNext()) {
                    JSONObject event = new JSONObject(rows.getString(0));
                    if (name.equals(event.getString("event"))) {
                        return event.getJSONObject("properties");
                    }
                }
            } catch (SQLiteException notWrittenYet) {
                // the queue's worker thread has not created the table yet
            }
            Thread.sleep(50);
        }
        fail("no " + name + " event in Mixpanel's queue");
        return null;
    }
}
