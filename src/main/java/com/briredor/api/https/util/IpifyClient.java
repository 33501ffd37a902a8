/*
 * Fetches the device's public IP address as plain text from the ipify service, using the shared
 * request queue.
 */
package com.briredor.api.https.util;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.briredor.snipsnapapp.BrireDorApp;

public class IpifyClient {
    /**
     * Asynchronously get the public IP address in plain text.
     * 
     * @param listener
     * @param errorListener
     */
    public static void getPublicIPAddress(Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        String url = "https://api.ipify.org";
        // The listeners run when Volley delivers the reply; the caller gets nothing back directly.
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener);
        RestHelperImpl.getInstance(BrireDorApp.getAppContext()).getQueue().add(request);
    }
}
