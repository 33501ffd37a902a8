// Stand-in for com.facebook.FacebookOperationCanceledException (Facebook Android SDK 4.x).
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
