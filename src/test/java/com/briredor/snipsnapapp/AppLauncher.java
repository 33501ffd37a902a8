package com.briredor.snipsnapapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briredor.api.LocalBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, with Robolectric as the phone: points the app at the stub
 * server (started in-process, or a running one given by -Dbriredor.base.url or the environment
 * variable BRIREDOR_BASE_URL), grants the permissions a user allows, gives the phone free storage
 * (Robolectric's reports none, and the app saves coupons only with 3 MB free), launches SplashActivity,
 * idles the loopers while the network calls return, follows each activity the app starts and
 * prints each screen's view tree.
 * The last screen is also saved as a PNG (-Dbriredor.screenshot, default target/last-screen.png).
 * Run: mvn -q test-compile exec:exec@run-app
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** The permissions SplashActivity asks for. */
    static final String[] USER_PERMISSIONS = {
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS};

    private static final long QUIET_MS = 3000;

    public static void main(String[] args) {
        if (System.getProperty(LocalBackend.PROPERTY) == null && System.getenv("BRIREDOR_BASE_URL") != null) {
            System.setProperty(LocalBackend.PROPERTY, System.getenv("BRIREDOR_BASE_URL"));
        }
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Before the app's web API class loads: it reads the server's address once. */
    @BeforeClass
    public static void pointAtServer() {
        System.out.println("Server " + serverUrl());
    }

    /** The stub server's base URL; the first call (per JVM) starts it unless one is given. */
    static String serverUrl() {
        return LocalBackend.start();
    }

    @Test
    public void start() throws Exception {
        grantUserPermissions();
        List<Activity> screens = startApp(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        for (Activity screen : screens) {
            System.out.println("=== " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
            System.out.print(viewTree(screen));
        }
        Activity last = screens.get(screens.size() - 1);
        System.out.println("Landed on " + last.getClass().getSimpleName() + ", picture "
                + savePicture(last, new File(System.getProperty("briredor.screenshot", "target/last-screen.png"))));
    }

    static void grantUserPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(USER_PERMISSIONS);
    }

    /** A phone with room: 200 MB free for the app's data and on external storage. */
    public static void giveFreeStorage() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /** Launches the intent's activity, then follows every activity started, as the system would. */
    static List<Activity> startApp(Intent launch) throws Exception {
        giveFreeStorage();
        List<Activity> screens = new ArrayList<Activity>();
        screens.add(Robolectric.buildActivity(activityClass(launch), launch).setup().get());
        Intent next;
        while ((next = nextStartedActivity(QUIET_MS)) != null && screens.size() < 10) {
            screens.add(Robolectric.buildActivity(activityClass(next), next).setup().get());
        }
        return screens;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Runs the main looper (posted and delayed work, network callbacks) until some context starts
     * an activity of the app, or until nothing is started for quietMs. The system's permission
     * prompt is not one of the app's screens and is passed over.
     */
    static Intent nextStartedActivity(long quietMs) throws InterruptedException {
        long end = System.currentTimeMillis() + quietMs;
        while (true) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                continue;
            }
            if (next != null || System.currentTimeMillis() > end) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** One line per view: class, id, text, and visibility when not visible. */
    static String viewTree(Activity activity) {
        StringBuilder out = new StringBuilder();
        dump(activity.getWindow().getDecorView(), "", out);
        return out.toString();
    }

    private static void dump(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            out.append(view.getVisibility() == View.GONE ? " [gone]" : " [invisible]");
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    static File savePicture(Activity activity, File file) {
        try {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            return file;
        } catch (Exception e) {
            System.out.println("No picture: " + e);
            return null;
        }
    }
}
