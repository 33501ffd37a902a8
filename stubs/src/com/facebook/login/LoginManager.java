// Stand-in for com.facebook.login.LoginManager (Facebook Android SDK 4.x): only the members the app
// calls. logInWithReadPermissions signs in the one local account (localsignin.LocalAccount): on the
// main thread, after the caller has registered its callback, it makes that account's token the
// current AccessToken and hands the callback a LoginResult, with no Facebook screen in between.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;

import java.util.Collection;

import localsignin.LocalAccount;

public class LoginManager {

    private static LoginManager instance;

    private CallbackManagerImpl callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The local sign-in has no Facebook app or web page to choose between. */
    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).setCallback(callback);
        this.callbackManager = (CallbackManagerImpl) callbackManager;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                AccessToken token = new AccessToken(LocalAccount.token());
                AccessToken.setCurrentAccessToken(token);
                if (callbackManager != null && callbackManager.getCallback() != null) {
                    ((FacebookCallback<LoginResult>) callbackManager.getCallback()).onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
