/*
 * Holds an int value whose setter notifies registered observers, plus a bundle id and target that
 * change without notifying.
 */
package com.briredor.snipsnapapp;

import java.util.Observable;

/**
 * Observer;
 * Use it to observe BrireDor-specific changes
 */
public class BrireDorObservable extends Observable {

    private int value = -1;
    private int bundleId;
    private String target;

    public int getValue() {

        return value;
    }

    public void setValue(int aValue) {

        value = aValue;
        // Observable skips notifying unless setChanged runs first.
        setChanged();
        notifyObservers();
    }

    public int getBundleId() {
        return bundleId;
    }

    public void setBundleId(int bundleId) {
        this.bundleId = bundleId;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
