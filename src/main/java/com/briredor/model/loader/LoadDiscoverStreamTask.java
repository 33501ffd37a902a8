/*
 * Requests the discover stream for a user, a discovery period and a time value. It passes the
 * resulting collection to onResult unless the task was cancelled in the meantime. Both
 * constructors end with the user id as a string, so run has a single accessor call. Listener
 * errors reach onError unchanged. Thrown exceptions are mapped first by status code and then by
 * connection type.
 */
package com.briredor.model.loader;

import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.netops.DiscoverStreamNetworkOperation;
import com.briredor.api.webmodels.FeaturedFollowingCollection;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.featured.FeaturedFollowingVO;

import java.util.List;

/**
 * Async task for collecting Discover Stream from server.
 */
public abstract class LoadDiscoverStreamTask extends Task<List<FeaturedFollowingVO>> {

    private static final String TAG = LoadDiscoverStreamTask.class.getSimpleName();
    private String sUserId;
    private int time;
    private DiscoverStreamNetworkOperation.DiscoveryPeriod discoveryPeriod;

    public LoadDiscoverStreamTask(long userId, DiscoverStreamNetworkOperation.DiscoveryPeriod discoveryPeriod, int time) {
        // The numeric id is stored as decimal text, so user 42 becomes "42" and run only deals
        // with the string form.
        sUserId = Long.toString(userId);
        this.time = time;
        this.discoveryPeriod = discoveryPeriod;
    }

    public LoadDiscoverStreamTask(String sUserId, DiscoverStreamNetworkOperation.DiscoveryPeriod discoveryPeriod, int time){
        this.sUserId = sUserId;
        this.time = time;
        this.discoveryPeriod = discoveryPeriod;
    }

    @Override
    public void run() {
        try {
            BrireDorWebApiAccessor.discoverStream(sUserId, discoveryPeriod,
                    time, new BrireDorResultListener<FeaturedFollowingCollection>() {
                        @Override
                        public void onResult(FeaturedFollowingCollection result) {
                            // Only the success path checks for cancellation. An error that arrives
                            // after a cancel still reaches onError.
                            if (!isCancelled()) {
                                LoadDiscoverStreamTask.this.onResult(result);
                            }
                        }

                        @Override
                        public void onError(BrireDorWebException e) {
                            LoadDiscoverStreamTask.this.onError(e);
                        }
                    });

        } catch (BrireDorWebException e) {
            // A status of 400 or above replaces the exception with a generic message and drops the
            // original. Below 400, NO_CONNECTION gets the offline message with the original as
            // cause, and anything else passes through unchanged.
            if (e.getStatusCode() >= 400) {
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
            } else {
                if (e.getType() == BrireDorWebExceptionTypeEnum.NO_CONNECTION) {
                    onError(new Exception("The internet connection appears to be offline", e));
                } else {
                    onError(e);
                }
            }
        }
    }
}
