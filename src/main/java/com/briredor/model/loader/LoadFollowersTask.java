/*
 * Fetches the profiles that follow a given user id and forwards the result or error to the
 * subclass's Task callbacks. Unlike the coupon loaders, it ignores the status code of a thrown
 * exception. Only a NO_CONNECTION type is rewritten, and every other exception, 4xx and 5xx
 * included, reaches onError unchanged.
 */
package com.briredor.model.loader;

import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.ProfilesCollection;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.profile.Profile;

import java.util.List;

public abstract class LoadFollowersTask extends Task<List<Profile>> {

    private long userId;

    public LoadFollowersTask(long userId) {
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            BrireDorWebApiAccessor.getFollowers(userId, new BrireDorResultListener<ProfilesCollection>() {
                @Override
                public void onResult(ProfilesCollection result) {
                    LoadFollowersTask.this.onResult(result);
                }

                @Override
                public void onError(BrireDorWebException e) {
                    LoadFollowersTask.this.onError(e);
                }
            });
        } catch (BrireDorWebException e) {
            // The enum constant is the receiver of equals, so a null getType() does not throw and
            // simply takes the else branch.
            if (BrireDorWebExceptionTypeEnum.NO_CONNECTION.equals(e.getType())) {
                onError(new Exception("Unable to retrieve followers, please turn on internet connection.", e));
            } else {
                onError(e);
            }

        }
    }
}
