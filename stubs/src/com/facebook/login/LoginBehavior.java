// Stand-in for com.facebook.login.LoginBehavior (Facebook Android SDK 4.x): the constant the app uses.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
