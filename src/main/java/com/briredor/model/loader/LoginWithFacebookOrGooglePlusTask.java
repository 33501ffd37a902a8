/*
 * Signs a user in with an email and a social token, then saves the email together with the
 * returned password through the profile proxy and reports whether a new password is needed. run
 * uses the token type to pick which sign-in argument carries the token, and both listeners share
 * processResult and handleError. processResult records the needs-new-password flag before saving,
 * and onResult delivers that stored flag once saveUserData succeeds. Failures from the request,
 * the listener or the save all end in onError.
 */
package com.briredor.model.loader;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.https.util.SimpleListener;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.SignInObject;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.profile.ProfileProxy;

public abstract class LoginWithFacebookOrGooglePlusTask extends Task<Boolean> {

    private String mEmail;

    private String mToken;

    /**
     * Chooses the argument slot for the token: FACEBOOK takes one branch, and any other value,
     * including null, takes the other.
     */
    private TokenType mTokenType;

    /**
     * Set from the sign-in reply in processResult and read later in the save callback.
     */
    private boolean mNeedsNewPassword;

    public LoginWithFacebookOrGooglePlusTask(String email, String token, TokenType tokenType) {
        mEmail = email;
        mToken = token;
        mTokenType = tokenType;
    }

    @Override
    public void run() {
        try {
            // Cancellation is checked before and after the proxy lookup. Once the request is sent,
            // results are delivered whether or not the task is cancelled.
            if(!isCancelled()) {
                final ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                if (isCancelled()) {
                    return;
                }

                if (mTokenType == TokenType.FACEBOOK) {
                    // For Facebook the token is passed as the second argument and again in the
                    // third slot, with the fourth left null. The other branch swaps the last two.
                    BrireDorWebApiAccessor.signIn(mEmail, mToken, mToken, null,
                            new BrireDorResultListener<SignInObject>() {
                        @Override
                        public void onResult(SignInObject data) {
                            processResult(proxy, data);
                        }

                        @Override
                        public void onError(BrireDorWebException error) {
                            handleError(error);
                        }
                    });
                } else {
                    BrireDorWebApiAccessor.signIn(mEmail, mToken, null, mToken,
                            new BrireDorResultListener<SignInObject>() {
                        @Override
                        public void onResult(SignInObject data) {
                            processResult(proxy, data);
                        }

                        @Override
                        public void onError(BrireDorWebException error) {
                            handleError(error);
                        }
                    });
                }
            }
        } catch (BrireDorWebException e) {
            handleError(e);
        }
    }

    private void handleError(BrireDorWebException e) {
        // A thrown or reported failure with a 400+ code gets the generic message, and
        // no-connection is reported as offline. Anything else is forwarded unchanged.
        if (e.getStatusCode() >= 400) {
            onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
        } else if (e.getType() == BrireDorWebExceptionTypeEnum.NO_CONNECTION) {
            onError(new BrireDorWebException("The internet connection appears to be offline"));
        } else {
            onError(e);
        }
    }

    private void processResult(ProfileProxy proxy, SignInObject data) {
        // The progress message is sent for every reply, even one that is not OK.
        onMessage("Signing in...");
        String password = data.getPassword();
        mNeedsNewPassword = data.isNeedsNewPassword();

        if (data.isOK()) {
            try {
                proxy.saveUserData(mEmail, password, new SimpleListener() {
                    @Override
                    public void onSuccess() {
                        onResult(mNeedsNewPassword);
                    }

                    @Override
                    public void onError() {
                        LoginWithFacebookOrGooglePlusTask.this.onError(new BrireDorWebException("Auth failure"));
                    }
                });
            } catch (BrireDorWebException e) {
                // A failure thrown by saveUserData is logged to Crashlytics and reported as an error.
                Crashlytics.logException(e);
                handleError(e);
            }
        } else {
            // A reply that is not OK is reported as "Auth failure", and nothing is saved.
            onError(new BrireDorWebException("Auth failure"));
        }
    }

    public enum TokenType {
        FACEBOOK, GOOGLE_PLUS
    }
}
