package com.briredor.api.https.util;

/**
 * Callback for operations that report only success or failure, with no payload.
 */
public interface SimpleListener {

    /**
     * Called when the operation fails.
     */
    void onError();

    /**
     * Called when the operation succeeds.
     */
    void onSuccess();
}
