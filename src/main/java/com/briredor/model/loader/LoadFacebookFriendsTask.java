/*
 * Loads the Facebook friends visible to a given access token and hands the collection to onResult,
 * unless the task was cancelled first. Errors from the listener go to onError unchanged.
 * Exceptions thrown by the call are mapped by status code, then by connection type, before they
 * reach onError.
 */
package com.briredor.model.loader;

import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.FacebookFriend;
import com.briredor.api.webmodels.FacebookFriendsCollection;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;

import java.util.List;

/**
 * Async task for collecting facebook friends.
 */
public abstract class LoadFacebookFriendsTask extends Task<List<FacebookFriend>> {
    private String accessToken;

    public LoadFacebookFriendsTask(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public void run() {
        try {
            BrireDorWebApiAccessor.getFacebookFriends(accessToken,
                    new BrireDorResultListener<FacebookFriendsCollection>() {
                        @Override
                        public void onResult(FacebookFriendsCollection result) {
                            // A cancelled task drops the result silently, and no callback fires on
                            // this path at all.
                            if (!isCancelled()) {
                                LoadFacebookFriendsTask.this.onResult(result);
                            }
                        }

                        @Override
                        public void onError(BrireDorWebException e) {
                            LoadFacebookFriendsTask.this.onError(e);
                        }
                    });

        } catch (BrireDorWebException e) {
            if (e.getStatusCode() >= 400) {
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
            } else {
                if (e.getType() == BrireDorWebExceptionTypeEnum.NO_CONNECTION) {
                    // Unlike the coupon tasks, the offline case builds a fresh
                    // BrireDorWebException with no cause, so onError cannot reach the original
                    // exception.
                    onError(new BrireDorWebException("The internet connection appears to be offline"));
                } else {
                    onError(e);
                }
            }
        }
    }
}
