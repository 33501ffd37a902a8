/*
 * Performs blocking HTTP GET and form-encoded POST requests with Apache HttpClient and returns the
 * raw response body stream. Each call builds its own DefaultHttpClient, so no connection state is
 * shared between requests. Protocol and I/O failures are reported to Crashlytics and the log and
 * become a null return, so callers must treat null as "no body".
 */
package com.briredor.model;

import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.briredor.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class BaseClient {

    private static final String TAG = BaseClient.class.getSimpleName();

    protected InputStream get(Uri.Builder uri) {
        return get(uri.toString());
    }

    /**
     * Returns null both when the request fails and when the response has no entity. The status
     * code is not checked, so an error response body comes back like any other. The caller owns
     * the returned stream and should read and close it.
     */
    protected InputStream get(String uri) {
        InputStream content = null;
        try {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet(uri);
            HttpResponse response = httpclient.execute(request);

            HttpEntity entity = response.getEntity();
            content = entity != null ? entity.getContent() : null;
        } catch (ClientProtocolException e) {
            Crashlytics.logException(e);
            Log.e(TAG, "ClientProtocolException", e);
        } catch (IOException e) {
            Crashlytics.logException(e);
            Log.e(TAG, "IOException", e);
        }

        return content;
    }

    protected InputStream post(Uri.Builder uri, List<BasicNameValuePair> nameValuePairs) {
        InputStream content = null;
        try {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost request = new HttpPost(uri.toString());
            // A null pair list sends the POST with no body. UrlEncodedFormEntity joins pairs as
            // key=value with &, so a=1 and b="x y" become "a=1&b=x+y". Its constructor can throw
            // UnsupportedEncodingException, which is caught below as an IOException.
            if (nameValuePairs != null) {
                request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            }
            HttpResponse response = httpclient.execute(request);

            HttpEntity entity = response.getEntity();
            content = entity != null ? entity.getContent() : null;
        } catch (ClientProtocolException e) {
            Crashlytics.logException(e);
            Log.e(TAG, "ClientProtocolException", e);
        } catch (IOException e) {
            Crashlytics.logException(e);
            Log.e(TAG, "IOException", e);
        }

        return content;
    }

}
