/*
 * Fetches the app configuration and passes it to onResult. An error given to the listener goes to
 * onError unchanged, while an exception thrown by the call is always replaced with one of two
 * user-facing messages.
 */
package com.briredor.model.loader;

import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.config.Config;

public abstract class LoadConfigTask extends Task<Config> {

    private static final String TAG = LoadConfigTask.class.getSimpleName();


    @Override
    public void run() {

        try {
            BrireDorWebApiAccessor.getConfig(new BrireDorResultListener<Config>() {
                @Override
                public void onResult(Config data) {
                    LoadConfigTask.this.onResult(data);
                }

                @Override
                public void onError(BrireDorWebException error) {
                    // Unlike the catch below, no message mapping is done here, so callers may see
                    // the server's own error.
                    LoadConfigTask.this.onError(error);

                }
            });
        } catch (BrireDorWebException e) {
            // Synchronous failures become user-facing messages, with status 400 or above checked
            // first. Any other failure gets the generic message.
            if (e.getStatusCode() >= 400) {
                // For example a status of 404 gets this generic message even when its type is
                // NO_CONNECTION, because the status test comes first.
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));

            } else if (e.getType() == BrireDorWebExceptionTypeEnum.NO_CONNECTION) {
                onError(new BrireDorWebException("The internet connection appears to be offline"));
            } else {
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
            }
        }
    }


}
