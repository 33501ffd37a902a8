/*
 * Posts form parameters to a URL in the background and returns the "short_url" field of the JSON
 * reply. The request carries the current user's authorization header from ProfileProxy. Any
 * failure along the way yields null instead of throwing.
 */
package com.briredor.tasks;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.utils.HttpHelper;
import com.briredor.utils.Log;

import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Short url loader
 */
public class ShortUrlLoader extends AsyncTask<NameValuePair, Void, String> {

    private static final String TAG = ShortUrlLoader.class.getSimpleName();

    private String url;

    public ShortUrlLoader(String url) {
        this.url = url;
    }

    @Override
    protected String doInBackground(NameValuePair... params) {
        String result = getSearchResults(params);
        return result;
    }

    /**
     * Posts the parameters as a form to the url, signed in as the current user, and returns the
     * "short_url" of the answer; null when the request fails or the answer has none.
     */
    private String getSearchResults(NameValuePair... params) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpPost request = new HttpPost(url);
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            // The header value comes from the profile proxy, so the request is sent as whoever is
            // signed in there.
            request.setHeader("Authorization", profileProxy.getAuthHeader());
            request.setEntity(new UrlEncodedFormEntity(Arrays.asList(params), "UTF-8"));
            HttpResponse response = client.execute(request);
            // The body is read before the status check, so a failing reply's body can be included
            // in the log.
            String body = HttpHelper.decodeData(response);
            if (response.getStatusLine().getStatusCode() != 200) {
                Log.e(TAG, "Short url failed: " + response.getStatusLine() + " " + body);
                return null;
            }
            // With the fallback of null, a reply without "short_url" returns null; a body that is
            // not JSON throws and lands in the catch below.
            return new JSONObject(body).optString("short_url", null);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Short url failed", e);
            return null;
        } finally {
            // Runs on every path, including the early null returns, so the client's connections
            // are released.
            client.getConnectionManager().shutdown();
        }
    }

}
