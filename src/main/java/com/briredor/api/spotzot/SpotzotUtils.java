/*
 * Static helpers that read the current user's id from the profile proxy and the last location from
 * persisted user state. SpotzotIntentService uses both when building its request URL.
 */
package com.briredor.api.spotzot;

import android.content.Context;

import com.ls.model.Model;
import com.briredor.analytics.persistance.model.BrireDorUser;
import com.briredor.analytics.persistance.state.BrireDorUsersState;
import com.briredor.analytics.persistance.state.BrireDorUsersStateManager;
import com.briredor.locationlistener.LastLocation;
import com.briredor.model.profile.ProfileProxy;

public class SpotzotUtils {

    private static final String TAG = SpotzotUtils.class.getName();

    /**
     * Gets last location of the current user
     */
    public static LastLocation getLastLocation(Context context) {
        LastLocation lastLocation = null;
        BrireDorUsersState brireDorUsersState = BrireDorUsersStateManager.getInstance(context);
        BrireDorUser brireDorUser = brireDorUsersState.getCurrentBrireDorUser();
        // With no current user the result stays null, and SpotzotIntentService then leaves out the
        // locn parameter.
        if (brireDorUser != null) {
            lastLocation = brireDorUser.getLastLocation();
        }
        return lastLocation;
    }

    public static long getUserId() {
        // Throws if the proxy registered under this key is missing or is not a ProfileProxy.
        ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        return proxy.getUserId();
    }
}
