package com.briredor.services;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.briredor.api.LocalBackend;
import com.briredor.beacons.BeaconConfigService;
import com.briredor.beacons.GimbalBeaconService;
import com.briredor.camera.focus.CameraActivity;
import com.briredor.locationlistener.LocationMonitorService;
import com.briredor.model.SettingsProxy;
import com.briredor.model.widget.WidgetModel;
import com.briredor.snipsnapapp.AppStartTest;
import com.briredor.snipsnapapp.BrireDorApp;
import com.briredor.snipsnapapp.ExpirationEnum;
import com.briredor.snipsnapapp.ExpirationNotificationActivity;
import com.briredor.snipsnapapp.PrivacySettingsActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.ReviewSettingsActivity;
import com.briredor.snipsnapapp.SettingsActivity;
import com.briredor.snipsnapapp.SplashActivity;
import com.briredor.stubserver.ServerProbe;
import com.briredor.stubserver.StubServer;
import com.briredor.widget.scrolling.DownloadFreshWidgetDataService;
import com.briredor.widget.scrolling.LastRequestCache;
import com.briredor.widget.scrolling.ScrollingAppWidgetProvider;
import com.briredor.widget.scrolling.ScrollingWidgetRemoteViewsService;
import com.gimbal.android.Communication;
import com.gimbal.android.CommunicationListener;
import com.ls.model.Model;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings pages, location monitoring, beacons, home-screen widget, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private static StubServer server;

    @BeforeClass
    public static void pointAtServer() {
        server = LocalBackend.server();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String signUpAndSignIn(String name) throws Exception {
        String email = name + "." + System.nanoTime() + "@example.com";
        AppStartTest.signUpAndSignIn(email);
        return email;
    }

    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return LocalBackend.waitFor(10000, condition);
    }

    /** The next service start of this class, skipping others (waits while workers start it). */
    private static Intent started(Class<?> service) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app()).getNextStartedService()) != null) {
                if (next.getComponent().getClassName().equals(service.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(service.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    private static boolean checked(android.app.Activity page, int id) {
        return ((CompoundButton) page.findViewById(id)).isChecked();
    }

    @Test
    public void settingsPagesKeepTheirValuesAfterARestart() throws Exception {
        PrivacySettingsActivity privacy = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        privacy.findViewById(R.id.switchPrivacy).performClick();

        ExpirationNotificationActivity expiry = Robolectric.buildActivity(ExpirationNotificationActivity.class).setup().get();
        expiry.findViewById(android.R.id.toggle).performClick();
        assertEquals(1, started(ReminderService.class).getIntExtra(ReminderService.EXTRA_ACTION, -1));
        TextView week = (TextView) expiry.findViewById(R.id.button4);
        assertEquals("1 week before", week.getText().toString());
        week.performClick();

        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.createIntent(app(), false)).setup().get();
        hub.findViewById(R.id.switchDeleteExpired).performClick();
        assertEquals(ExpiredCouponsDeleter.ACTION_CHECK, started(ExpiredCouponsDeleter.class).getIntExtra(ExpiredCouponsDeleter.EXTRA_ACTION, -1));

        ReviewSettingsActivity review = Robolectric.buildActivity(ReviewSettingsActivity.class).setup().get();
        ((CompoundButton) review.findViewById(R.id.store)).setChecked(true);
        review.findViewById(android.R.id.button1).performClick();
        started(LocationMonitorService.class);

        // the app starts again over what was stored: its start reads the settings anew
        ((BrireDorApp) app()).onCreate();
        started(ExpiredCouponsDeleter.class);
        SettingsProxy settings = (SettingsProxy) Model.instance().getProxy(SettingsProxy.NAME);
        assertTrue(settings.isKeepCouponsPrivate() && settings.isDeleteExpiredCoupons() && settings.isTrackLocation());
        assertFalse(settings.isExpNotificationsOn());
        assertEquals(ExpirationEnum.WEEK, settings.getExpirationTime());
        assertTrue(checked(Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get(), R.id.switchPrivacy));
        expiry = Robolectric.buildActivity(ExpirationNotificationActivity.class).setup().get();
        assertFalse(checked(expiry, android.R.id.toggle));
        assertEquals(R.id.button4, ((RadioGroup) expiry.findViewById(android.R.id.widget_frame)).getCheckedRadioButtonId());
        assertTrue(checked(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.switchDeleteExpired));
    }

    @Test
    public void locationMonitorSendsAFixToTheServerAfterTheDeviceMoves() throws Exception {
        String email = signUpAndSignIn("location");
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // in-store reminders on: the monitor starts, then sleeps until its check alarm
        ReviewSettingsActivity review = Robolectric.buildActivity(ReviewSettingsActivity.class).setup().get();
        ((CompoundButton) review.findViewById(R.id.store)).setChecked(true);
        review.findViewById(android.R.id.button1).performClick();
        ServiceController<LocationMonitorService> monitor =
                Robolectric.buildService(LocationMonitorService.class, started(LocationMonitorService.class)).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent check = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocationMonitorService.ACTION_CHECK, check.getIntExtra(LocationMonitorService.EXTRA_ACTION, -1));
        monitor.withIntent(check).startCommand(0, 2);

        // the phone moves until the monitor asks for a network fix
        float[] shake = {0};
        assertTrue(waitFor(() -> {
            shake[0] = 9 - shake[0];
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{shake[0], shake[0], shake[0]}).build());
            Thread.sleep(120);
            return !shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty();
        }));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(40.7484);
        fix.setLongitude(-73.9857);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        assertTrue(waitFor(() -> "40.7484,-73.9857".equals(ServerProbe.location(server, email))));

        // the next check finds that fix recent enough and sleeps at once; its next check alarm
        // outlives the stopped service
        monitor.destroy();
        Robolectric.buildService(LocationMonitorService.class, check).create().startCommand(0, 3).destroy();
        alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(LocationMonitorService.ACTION_CHECK, shadowOf(alarm.operation).getSavedIntent().getIntExtra(LocationMonitorService.EXTRA_ACTION, -1));
    }

    @Test
    public void beaconConfigFromTheServerStartsAndStopsGimbalAndATappedCommunicationOpensItsUrl() throws Exception {
        // the app's start asks the server whether beacons are on
        Intent configCheck = started(BeaconConfigService.class);
        ServerProbe.enableGimbal(server, true);
        Robolectric.buildService(BeaconConfigService.class, configCheck).create().startCommand(0, 1);
        GimbalBeaconService gimbal = Robolectric.buildService(GimbalBeaconService.class, started(GimbalBeaconService.class))
                .create().startCommand(0, 1).get();

        Field field = GimbalBeaconService.class.getDeclaredField("mCommunicationListener");
        field.setAccessible(true);
        ((CommunicationListener) field.get(gimbal)).onNotificationClicked(
                Collections.singletonList(new Communication("https://mall.example/deals")));
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://mall.example/deals", opened.getDataString());

        ServerProbe.enableGimbal(server, false);
        Robolectric.buildService(BeaconConfigService.class, configCheck).create().startCommand(0, 1);
        assertTrue(waitFor(() -> {
            Intent stopped = shadowOf(app()).getNextStoppedService();
            return stopped != null && stopped.getComponent().getClassName().equals(GimbalBeaconService.class.getName());
        }));
    }

    @Test
    public void widgetShowsTheServersSectionsRefreshesOnForceUpdateAndItsButtonsOpenTheApp() throws Exception {
        signUpAndSignIn("widget");
        AppWidgetManager widgets = AppWidgetManager.getInstance(app());
        int id = shadowOf(widgets).createWidget(ScrollingAppWidgetProvider.class, R.layout.scrolling_widget);
        Robolectric.buildService(DownloadFreshWidgetDataService.class, started(DownloadFreshWidgetDataService.class)).create().startCommand(0, 1);
        assertTrue(waitFor(() -> LastRequestCache.getLastRequest(app()) != null));

        // the list rows: a header per section, then its coupons
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(ScrollingWidgetRemoteViewsService.class).create().get()
                .onGetViewFactory(new Intent());
        rows.onCreate();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getViewAt(i).apply(app(), null);
            TextView header = (TextView) row.findViewById(R.id.lblSectionHeader);
            texts.add(header != null ? "# " + header.getText() : ((TextView) row.findViewById(R.id.line1)).getText() + "");
        }
        assertEquals("# Top coupons", texts.get(0));
        assertTrue(texts.toString(), texts.size() > 2 && !texts.get(1).startsWith("#") && texts.contains("# Expiring soon"));

        // the next refresh is the FORCE_UPDATE broadcast, which downloads again
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(ScrollingAppWidgetProvider.FORCE_WIDGET_UPDATE, shadowOf(next.operation).getSavedIntent().getAction());
        next.operation.send();
        started(DownloadFreshWidgetDataService.class);

        View widget = shadowOf(widgets).getViewFor(id);
        int[] buttons = {R.id.btnLogo, R.id.btnCoupon, R.id.btnSearch, R.id.btnCamera};
        List<String> opened = new ArrayList<String>();
        for (int button : buttons) {
            widget.findViewById(button).performClick();
            Intent screen = shadowOf(app()).getNextStartedActivity();
            // the app links are the splash screen's, which routes them to the screen named
            opened.add(app().getPackageManager().resolveActivity(screen, 0).activityInfo.name
                    + (screen.getData() != null ? "?" + screen.getData().getQuery() : ""));
        }
        assertEquals(SplashActivity.class.getName() + ", " + SplashActivity.class.getName() + "?screen=coupons, "
                + SplashActivity.class.getName() + "?screen=search, " + CameraActivity.class.getName(), String.join(", ", opened));
    }

    @Test
    public void widgetRefreshIsDueAtTheCacheExpiryOrInAnHourOnceItHasExpired() {
        long now = System.currentTimeMillis();
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        WidgetModel fresh = WidgetModel.createWidgetModel("{\"timestamp\":1,\"expires\":" + (now / 1000 + 600) + ",\"sections\":[]}");
        ScrollingAppWidgetProvider.registerTimerForNextUpdate(app(), fresh);
        assertEquals(fresh.getExpirationTimeInMs(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        WidgetModel stale = WidgetModel.createWidgetModel("{\"timestamp\":1,\"expires\":" + (now / 1000 - 60) + ",\"sections\":[]}");
        assertTrue(stale.isDataExpired());
        ScrollingAppWidgetProvider.registerTimerForNextUpdate(app(), stale);
        long due = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - now;
        assertTrue(String.valueOf(due), due >= 3600 * 1000 && due < 3600 * 1000 + 5000);
    }
}
