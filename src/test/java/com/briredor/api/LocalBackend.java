package com.briredor.api;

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
}
