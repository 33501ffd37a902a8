// Stand-in for com.facebook.internal.CallbackManagerImpl (Facebook Android SDK 4.x): holds the
// callback that LoginManager.registerCallback gives it, so the local sign-in can deliver to it.
package com.facebook;

import android.content.Intent;

public final class CallbackManagerImpl implements CallbackManager {

    private FacebookCallback<?> callback;

    public void setCallback(FacebookCallback<?> callback) {
        this.callback = callback;
    }

    public FacebookCallback<?> getCallback() {
        return callback;
    }

    /** The local sign-in starts no Facebook screen, so no activity result is ever its own. */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
