/*
 * Logs in through the shared profile proxy and, on success, delivers the proxy's current profile
 * rather than the Boolean the login listener receives. Listener errors are forwarded unchanged.
 * Exceptions thrown by the login call, including IllegalCredentialsException and
 * NoStoredProfilesException, are logged to Crashlytics, printed and forwarded as they are.
 */
package com.briredor.model.loader;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.IllegalCredentialsException;
import com.briredor.model.profile.NoStoredProfilesException;
import com.briredor.model.profile.Profile;
import com.briredor.model.profile.ProfileProxy;

public abstract class LoginTask extends Task<Profile> {

    @Override
    public void run() {
        final ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        try {
            proxy.login(new BrireDorResultListener<Boolean>() {
                @Override
                public void onResult(Boolean data) {
                    // The Boolean value is ignored, so even false delivers the profile.
                    LoginTask.this.onResult(proxy.getProfile());
                }

                @Override
                public void onError(BrireDorWebException error) {
                    LoginTask.this.onError(error);
                }
            });
        } catch (BrireDorWebException | IllegalCredentialsException | NoStoredProfilesException e1) {
            Crashlytics.logException(e1);
            e1.printStackTrace();
            onError(e1);
        }
    }
}
