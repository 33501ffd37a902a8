/* Stand-in for the novoda location library (not served): how often to update and which broadcast
 * action announces a fresh location. */
package com.novoda.location;

public class LocatorSettings {
    private final String packageName;
    private final String updateAction;
    private long updatesInterval;
    private int updatesDistance;

    public LocatorSettings(String packageName, String updateAction) {
        this.packageName = packageName;
        this.updateAction = updateAction;
    }

    public void setUpdatesInterval(long updatesInterval) {
        this.updatesInterval = updatesInterval;
    }

    public void setUpdatesDistance(int updatesDistance) {
        this.updatesDistance = updatesDistance;
    }

    String getPackageName() {
        return packageName;
    }

    String getUpdateAction() {
        return updateAction;
    }

    long getUpdatesInterval() {
        return updatesInterval;
    }

    int getUpdatesDistance() {
        return updatesDistance;
    }
}
