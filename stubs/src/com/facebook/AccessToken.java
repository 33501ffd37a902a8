// Stand-in for com.facebook.AccessToken (Facebook Android SDK 4.x): only the members the app calls.
// The token of the one local account that the LoginManager stand-in signs in.
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    /** A local token does not expire; a signed-out session has no current token at all. */
    public boolean isExpired() {
        return false;
    }
}
