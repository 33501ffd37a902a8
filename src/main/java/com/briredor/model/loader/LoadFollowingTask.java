/*
 * Fetches the profiles that a given user id follows and forwards the result or error to the
 * subclass's Task callbacks. A thrown exception is rewritten only when its type is NO_CONNECTION,
 * and the original is kept as cause. Every other thrown exception, whatever its status code, goes
 * to onError as is.
 */
package com.briredor.model.loader;

import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.ProfilesCollection;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.profile.Profile;

import java.util.List;

public abstract class LoadFollowingTask extends Task<List<Profile>> {

    private long userId;

    public LoadFollowingTask(long userId) {
        this.userId = userId;
    }

    @Override
    public void run() {
        try {

            BrireDorWebApiAccessor.getFollowing(userId, new BrireDorResultListener<ProfilesCollection>() {
                @Override
                public void onResult(ProfilesCollection result) {
                    LoadFollowingTask.this.onResult(result);
                }

                @Override
                public void onError(BrireDorWebException e) {
                    LoadFollowingTask.this.onError(e);
                }
            });

        } catch (BrireDorWebException e) {
            // Calling equals on the constant means an exception with a null type falls to the else
            // branch instead of throwing.
            if (BrireDorWebExceptionTypeEnum.NO_CONNECTION.equals(e.getType())) {
                onError(new Exception("Unable to retrieve following, please turn on internet connection.", e));
            } else {
                onError(e);
            }
        }
    }
}
