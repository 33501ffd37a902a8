/*
 * Fetches one profile from the web API using the auth header held by the shared profile proxy, and
 * routes the outcome to the subclass's onResult or onError. run sends the request with an
 * anonymous listener. A result is delivered only if the task has not been cancelled, while
 * listener errors pass through unchanged. Exceptions thrown synchronously by the request call are
 * mapped to user-facing messages instead.
 */
package com.briredor.model.loader;

import com.ls.model.Model;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.profile.Profile;
import com.briredor.model.profile.ProfileProxy;

/**
 *
 * Load profile task
 *
 */
public abstract class LoadProfileTask extends Task<Profile> {

    private final String profileId;

    public LoadProfileTask(long profileId) {
        // The id is kept as its decimal string, so 42 becomes "42", because getProfile takes it in
        // that form.
        this.profileId = Long.toString(profileId);
    }

    @Override
    public void run() {
        ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");

        try {
            BrireDorWebApiAccessor.getProfile(profileId, proxy.getAuthHeader(),
                    new BrireDorResultListener<Profile>(){
                @Override
                public void onResult(Profile profile) {
                    if (!isCancelled()) {
                        LoadProfileTask.this.onResult(profile);
                    }
                }

                @Override
                public void onError(BrireDorWebException error) {
                    LoadProfileTask.this.onError(error);
                }
            });
        } catch (BrireDorWebException e) {
            // A status of 400 or above takes precedence over the connection type, and any other
            // thrown failure keeps its original exception.
            if (e.getStatusCode() >= 400) {
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
            } else if (e.getType() == BrireDorWebExceptionTypeEnum.NO_CONNECTION) {
                onError(new BrireDorWebException("The internet connection appears to be offline"));
            } else {
                onError(e);
            }
        }
    }
}
