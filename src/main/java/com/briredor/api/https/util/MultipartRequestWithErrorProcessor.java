/*
 * Wraps every network error of a multipart upload in a DetailedVolleyError whose message is the
 * server's raw reply text and whose code is the HTTP status.
 */
package com.briredor.api.https.util;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

public class MultipartRequestWithErrorProcessor extends MultipartRequest {

    public MultipartRequestWithErrorProcessor(String url, HttpMultipartEntity entity,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, entity, listener, errorListener);
    }

    public MultipartRequestWithErrorProcessor(int method, String url, HttpMultipartEntity entity,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, entity, listener, errorListener);
    }
    
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        VolleyError parsedError = super.parseNetworkError(volleyError);
        String message = null;
        try {

            if(parsedError != null && parsedError.networkResponse != null) {
                
                // The body is used verbatim, without JSON parsing; e.g. a 413 with body Too large
                // gives message Too large and code 413.
                String strError = new String(parsedError.networkResponse.data, "UTF-8");

                message = strError;
            } else {
                // With no server response, a fixed message and status 500 are used.
                message = "Server error. Please try again later.";
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(GsonRequestWithErrorProcessor.class.getSimpleName(),"err",e);
            message = "Server error. Please try again later.";
        }
        
        DetailedVolleyError resError  = new DetailedVolleyError(parsedError,message,
                parsedError != null&&parsedError.networkResponse != null?
                parsedError.networkResponse.statusCode: 500);
        return resError;
    }
}
