/*
 * Asks the server to activate or deactivate, as chosen by the constructor flag, and reports
 * through the Task callbacks. Success arrives as onResult(null); an error given to the listener is
 * forwarded unchanged, while an exception thrown by the call is mapped to a user-facing message
 * first.
 */
package com.briredor.model.loader;

import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;

public abstract class ActivateDeactivateTask extends Task<Void> {

    private static final String TAG = ActivateDeactivateTask.class.getSimpleName();
    /**
     * Fixed for the life of the task and passed straight to activateOrDeactivate.
     */
    private boolean activate ;

    public ActivateDeactivateTask(boolean isActivate) {
        this.activate=isActivate;
    }

    @Override
    public void run() {
        try {
            BrireDorWebApiAccessor.activateOrDeactivate(activate, new BrireDorResultListener<String>() {
                @Override
                public void onResult(String data) {
                    // The server's string reply is dropped; the Void result is always reported as
                    // null.
                    ActivateDeactivateTask.this.onResult(null);
                }

                @Override
                public void onError(BrireDorWebException error) {
                    ActivateDeactivateTask.this.onError(error);

                }
            });
        } catch (BrireDorWebException e) {
            // Synchronous failures become user-facing messages. Status 400 or above is checked
            // before the no-connection type, and any other failure is passed to onError as is.
            if (e.getStatusCode() >= 400) {
                // For example a status of 503 gets this generic message even when its type is
                // NO_CONNECTION, because the status test comes first.
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));

            } else if (e.getType() == BrireDorWebExceptionTypeEnum.NO_CONNECTION) {
                onError(new BrireDorWebException("The internet connection appears to be offline"));
            } else {
                onError(e);
            }
        }
    }


}
