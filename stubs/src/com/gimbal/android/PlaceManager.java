/* Stand-in for Gimbal v2's PlaceManager (com.gimbal.android): holds listeners and the monitoring
 * flag; no place is ever visited here. */
package com.gimbal.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlaceManager {
    private static final PlaceManager INSTANCE = new PlaceManager();
    private final List<PlaceEventListener> listeners = new CopyOnWriteArrayList<PlaceEventListener>();
    private boolean monitoring;

    public static PlaceManager getInstance() {
        return INSTANCE;
    }

    public void addListener(PlaceEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlaceEventListener listener) {
        listeners.remove(listener);
    }

    public void startMonitoring() {
        monitoring = true;
    }

    public void stopMonitoring() {
        monitoring = false;
    }
}
