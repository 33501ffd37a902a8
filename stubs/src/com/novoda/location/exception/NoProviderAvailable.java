/* Stand-in for the novoda location library (not served): thrown when no location provider is on. */
package com.novoda.location.exception;

public class NoProviderAvailable extends Exception {
    public NoProviderAvailable() {
        super("No location provider is enabled");
    }
}
