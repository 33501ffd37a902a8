/*
 * Fetches a Facebook object from the URL given at construction and forwards the result or error to
 * a subclass's Task callbacks. There is no cancellation check, so a result is delivered even after
 * a cancel. A thrown exception with status 400 or above becomes a generic message. Below 400, a
 * NO_CONNECTION type becomes an offline message with no cause, and any other exception passes
 * through.
 */
package com.briredor.model.loader;

import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.signup.facebook.FacebookObject;

public abstract class LoadFacebookObjectTask extends Task<FacebookObject> {

    private static final String TAG = LoadFacebookObjectTask.class.getSimpleName();

    /**
     * Final, so the task always targets the URL it was built with.
     */
    private final String url;

    public LoadFacebookObjectTask(String url){
        this.url = url;
    }

    @Override
    public void run() {
        try {
            BrireDorWebApiAccessor.getFacebookObject(url, new BrireDorResultListener<FacebookObject>() {
                @Override
                public void onResult(final FacebookObject result) {
                    LoadFacebookObjectTask.this.onResult(result);
                }

                @Override
                public void onError(BrireDorWebException e) {
                    LoadFacebookObjectTask.this.onError(e);
                }
            });

        } catch (BrireDorWebException e) {
            if (e.getStatusCode() >= 400) {
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
            }
            else{
                if (e.getType() == BrireDorWebExceptionTypeEnum.NO_CONNECTION) {
                    onError(new BrireDorWebException("The internet connection appears to be offline"));
                }
                else {
                    onError(e);
                }
            }
        }
    }
}
