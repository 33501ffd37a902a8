// Stand-in for com.facebook.FacebookRequestError (Facebook Android SDK 4.x): only the members the app calls.
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
