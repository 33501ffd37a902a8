/*
 * Sends a GET request in the background. newInstanceIntent packs a URL into an Intent.
 * onHandleIntent, which IntentService runs on its worker thread one intent at a time, adds the
 * current user id and, when known, the last location, then calls the URL with OkHttp. The response
 * content is never read, only its body is closed. Network failures are reported to Crashlytics and
 * are not retried.
 */
package com.briredor.api.spotzot;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.briredor.locationlistener.LastLocation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

public class SpotzotIntentService extends IntentService {

    private static final String KEY_ARG_URL = "KEY_ARG_URL";
    private static final String TAG = SpotzotIntentService.class.getName();

    public SpotzotIntentService() {
        // The name passed to IntentService labels its worker thread.
        super(TAG);
    }

    public static Intent newInstanceIntent(Context context, String url) {
        Intent intent = new Intent(context, SpotzotIntentService.class);
        Bundle args = new Bundle();
        args.putString(KEY_ARG_URL, url);
        intent.putExtras(args);

        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle args = intent.getExtras();
        String url = null;
        if (args != null) {
            url = args.getString(KEY_ARG_URL);
        }
        // A missing URL extra means nothing is sent. Parameters are appended with '&', so the URL
        // is expected to carry a query string already, e.g. ...?a=1 becomes
        // ...?a=1&uid=42&locn=lat,lon.
        if (url != null) {
            StringBuilder urlBuilder = new StringBuilder(url);

            // add user id
            long userId = SpotzotUtils.getUserId();
            urlBuilder.append("&uid=").append(userId);

            // add locn
            LastLocation lastLocation = SpotzotUtils.getLastLocation(this);
            if (lastLocation != null) {
                urlBuilder.append("&locn=").append(lastLocation.getLatitude())
                        .append(",").append(lastLocation.getLongitude());
            }

            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(urlBuilder.toString()).build();
                Response response = client.newCall(request).execute();
                if (response != null) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        // Closing the body releases the connection; its content is not used.
                        responseBody.close();
                    }
                }
            } catch (IOException e) {
                Crashlytics.logException(e);
            }

        }
    }
}
