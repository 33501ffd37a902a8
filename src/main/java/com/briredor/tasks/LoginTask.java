package com.briredor.tasks;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.profile.IllegalCredentialsException;
import com.briredor.model.profile.NoStoredProfilesException;
import com.briredor.model.profile.ProfileProxy;

public class LoginTask {

    /**
     * Logs in online through the profile proxy. Only a NO_CONNECTION error falls back to offline
     * login from a stored profile; every failure then reaches the listener's onError. Missing
     * credentials or profile are reported as a 401, a refusal of the stored account.
     */
    public void login(BrireDorResultListener<Boolean> listener){
        try {
            ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            proxy.login(listener);
        } catch (BrireDorWebException e) {
            switch (e.getType()) {
                case NO_CONNECTION:
                    tryLoginOffline();
                    break;
                default:
                    //do nothing
                    break;
            }
            listener.onError(e);
        } catch (IllegalCredentialsException | NoStoredProfilesException ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
            listener.onError(new BrireDorWebException("No stored credentials", 401, BrireDorWebExceptionTypeEnum.STATUS_CODE_FAILURE));
        }
    }

    private boolean tryLoginOffline() {
        ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        try {
            profileProxy.loginOffline();
        } catch (NoStoredProfilesException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        // Returns true even when no stored profile was found.
        return true;
    }
}
