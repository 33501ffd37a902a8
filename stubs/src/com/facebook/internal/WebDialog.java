// Stand-in for com.facebook.internal.WebDialog (Facebook Android SDK 4.x): only the members the app
// calls. The local account has no Facebook web dialog: show() completes an "apprequests" dialog at
// once, on the main thread, as sent, with a request id and the "to" recipient.
package com.facebook.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;

public class WebDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private static int requestCounter;

    private final Bundle parameters;
    private final OnCompleteListener listener;

    private WebDialog(Bundle parameters, OnCompleteListener listener) {
        this.parameters = parameters;
        this.listener = listener;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("request", "local-request-" + (++requestCounter));
                values.putString("to", parameters.getString("to"));
                if (listener != null) {
                    listener.onComplete(values, null);
                }
            }
        });
    }

    public static class Builder {

        private final Bundle parameters;
        private OnCompleteListener listener;

        public Builder(Context context, String applicationId, String action, Bundle parameters) {
            this.parameters = parameters != null ? parameters : new Bundle();
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(parameters, listener);
        }
    }
}
