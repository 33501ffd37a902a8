/*
 * Turns every network error of a GsonRequest into a DetailedVolleyError that carries the server's
 * raw response text and status code.
 */
package com.briredor.api.https.util;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briredor.api.netops.NetworkOperation;

import java.io.UnsupportedEncodingException;

public class GsonRequestWithErrorProcessor<T> extends GsonRequest<T> {

    public GsonRequestWithErrorProcessor(String url, Class<T> clazz, Object requestData,
            Response.Listener<T> listener, Response.ErrorListener errorListener, NetworkOperation<T> netops) {
        super(url, clazz, requestData, listener, errorListener, netops);
    }

    public GsonRequestWithErrorProcessor(String url, int method, Class<T> clazz, Object requestData,
            Response.Listener<T> listener, Response.ErrorListener errorListener, NetworkOperation<T> netops) {
        super(url, method, clazz, requestData, listener, errorListener, netops);
    }
    
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        // The raw body becomes the message without any parsing; e.g. a 404 whose body is Not found
        // gives message Not found and code 404.
        VolleyError parsedError = super.parseNetworkError(volleyError);
        String message = null;
        try {

            if(parsedError != null && parsedError.networkResponse != null) {
                
                String strError = new String(parsedError.networkResponse.data, "UTF-8");

                message = strError;
            } else {
                // With no server response, a fixed message and status 500 are used.
                message = "Server error. Please try again later.";
            }
        } catch (UnsupportedEncodingException e) {
            // An unsupported UTF-8 charset also gets the fixed message, but the status code is
            // still taken from the response when one exists.
            Log.e(GsonRequestWithErrorProcessor.class.getSimpleName(),"err",e);
            message = "Server error. Please try again later.";
        }
        
        // The status falls back to 500 under the same null check that the message uses.
        DetailedVolleyError resError  = new DetailedVolleyError(parsedError,message,
                parsedError != null&&parsedError.networkResponse != null?
                parsedError.networkResponse.statusCode: 500);
        return resError;
    }

}
