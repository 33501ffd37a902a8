package com.briredor.api;

import com.briredor.api.https.util.RestHelperImpl;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.stubserver.StubServer;

/**
 * Points the app at the in-process stub server. The app reads its server from the system property
 * "briredor.base.url" once, when BrireDorWebApiAccessor loads, so one server is started per JVM
 * (before any app class that reads the URL) and kept running; later callers reuse it.
 */
public final class LocalBackend {
    public static final String PROPERTY = "briredor.base.url";

    private LocalBackend() {
    }

    public static synchronized String start() {
        String url = System.getProperty(PROPERTY);
        if (url == null) {
            StubServer server = new StubServer(0);
            server.start();
            url = server.baseUrl();
            System.setProperty(PROPERTY, url);
        }
        if (!url.equals(BrireDorWebApiAccessor.BASE_URL)) {
            throw new IllegalStateException("BrireDorWebApiAccessor was loaded before " + PROPERTY + " was set");
        }
        return url;
    }

    /**
     * The app's network queues as a new app process has them. Robolectric keeps statics between
     * tests but drops the main-thread messages left at a test's end; Volley releases the requests
     * waiting on a URL only from such a message, so without this the next test's requests to that
     * URL (the update events all share one) would wait forever.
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
    }
}
