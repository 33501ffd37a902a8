/* Stand-in for Gimbal v2's CommunicationManager (com.gimbal.android): holds listeners and the
 * receiving flag; no communication arrives here. */
package com.gimbal.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommunicationManager {
    private static final CommunicationManager INSTANCE = new CommunicationManager();
    private final List<CommunicationListener> listeners = new CopyOnWriteArrayList<CommunicationListener>();
    private boolean receiving;

    public static CommunicationManager getInstance() {
        return INSTANCE;
    }

    public void addListener(CommunicationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CommunicationListener listener) {
        listeners.remove(listener);
    }

    public void startReceivingCommunications() {
        receiving = true;
    }

    public void stopReceivingCommunications() {
        receiving = false;
    }
}
