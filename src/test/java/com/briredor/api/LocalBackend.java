package com.briredor.api;

import android.content.Intent;
import android.os.Looper;

import com.briredor.api.https.util.RestHelperImpl;
import com.briredor.api.updates.InvitesService;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.stubserver.StubServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Points the app at the in-process stub server. The app reads its server from the system property
 * "briredor.base.url" once, when BrireDorWebApiAccessor loads, so one server is started per JVM
 * (before any app class that reads the URL) and kept running; later callers reuse it. The QR
 * codes of bundles ("briredor.qr.url") name that server's bundles too.
 */
public final class LocalBackend {
    public static final String PROPERTY = "briredor.base.url";
    /** The web address a bundle's QR code names (CameraActivity.Const.CAMERA_QR_URL): the server's bundles. */
    public static final String QR_PROPERTY = "briredor.qr.url";

    /** The server start() made in this JVM; null when the property named one already. */
    private static StubServer server;

    private LocalBackend() {
    }

    public static synchronized String start() {
        String url = System.getProperty(PROPERTY);
        if (url == null) {
            server = new StubServer(0);
            server.start();
            url = server.baseUrl();
            System.setProperty(PROPERTY, url);
        }
        if (System.getProperty(QR_PROPERTY) == null) {
            System.setProperty(QR_PROPERTY, url + "bundles/");
        }
        if (!url.equals(BrireDorWebApiAccessor.BASE_URL)) {
            throw new IllegalStateException("BrireDorWebApiAccessor was loaded before " + PROPERTY + " was set");
        }
        return url;
    }

    /** The in-process server, for tests that read or set what it holds. */
    public static StubServer server() {
        start();
        return server;
    }

    /**
     * The app's network, update-event and invite queues as a new app process has them. Robolectric
     * keeps statics between tests but drops the main-thread messages left at a test's end; Volley
     * releases the requests waiting on a URL only from such a message, and the invite queue stays
     * busy until its answer arrives, so without this the next test's requests could wait forever.
     */
    public static void newProcess() throws Exception {
        java.lang.reflect.Field rest = RestHelperImpl.class.getDeclaredField("restHelperImpl");
        rest.setAccessible(true);
        if (rest.get(null) != null) {
            ((RestHelperImpl) rest.get(null)).getQueue().stop();
        }
        rest.set(null, null);
        java.lang.reflect.Constructor<UpdatesService> fresh = UpdatesService.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        java.lang.reflect.Field service = Class.forName(UpdatesService.class.getName() + "$UpdatesServiceHolder").getDeclaredField("service");
        service.setAccessible(true);
        service.set(null, fresh.newInstance());
        java.lang.reflect.Field invites = InvitesService.class.getDeclaredField("service");
        invites.setAccessible(true);
        invites.set(null, null);
    }

    /**
     * Runs the main looper (background work goes on meanwhile) until the condition holds or ms
     * have passed; whether it held.
     */
    public static boolean waitFor(long ms, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return true;
    }

    /** Runs the main looper for ms, so that answers on their way arrive. */
    public static void idle(long ms) throws Exception {
        waitFor(ms, () -> false);
    }

    /**
     * A request to the stub server as that user (what the user's own phone would send, or a look
     * at the server's state); the answer's text, once it is 200.
     */
    public static String call(String url, String email, String password, String method, String type, byte[] body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((email + ":" + password).getBytes(StandardCharsets.UTF_8)));
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", type);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body);
            }
        }
        assertEquals(method + " " + url, 200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The next activity the app starts whose intent matches (others are passed over), within ms; null when none. */
    public static Intent started(long ms, Predicate<Intent> match) throws Exception {
        AtomicReference<Intent> found = new AtomicReference<Intent>();
        waitFor(ms, () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && match.test(next)) {
                found.set(next);
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Matches the start of an activity of this class. */
    public static Predicate<Intent> startOf(Class<?> type) {
        return next -> next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
    }
}
