/* Stand-in for Gimbal v2's BeaconManager (com.gimbal.android): holds listeners; there is no radio
 * here, so no sighting is ever reported. */
package com.gimbal.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManager {
    private final List<BeaconEventListener> listeners = new CopyOnWriteArrayList<BeaconEventListener>();
    private boolean listening;

    public void addListener(BeaconEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BeaconEventListener listener) {
        listeners.remove(listener);
    }

    public void startListening() {
        listening = true;
    }

    public void stopListening() {
        listening = false;
    }
}
