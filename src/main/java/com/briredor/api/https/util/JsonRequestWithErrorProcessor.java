/*
 * Sends a JSONObject request through Volley with the user agent from settings. It converts network
 * errors into a DetailedVolleyError with a readable message and the status code. Successful
 * responses are parsed by JsonObjectRequest unchanged.
 */
package com.briredor.api.https.util;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ls.model.Model;
import com.briredor.model.SettingsProxy;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestWithErrorProcessor extends JsonObjectRequest {

 
    private Map<String, String> headers;

    public JsonRequestWithErrorProcessor(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
    
    public JsonRequestWithErrorProcessor(String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super( url, jsonRequest, listener, errorListener);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        VolleyError parsedError = super.parseNetworkError(volleyError);
        // Errors without a server response (e.g. timeouts) carry no body to parse.
        if(parsedError == null || parsedError.networkResponse == null) {
            return new DetailedVolleyError(parsedError, "Server error. Please try again later.", 500);
        }
        String message = null;
        try {

            // The error body is parsed as a JSON object, and its message field wins over error;
            // e.g. {"error":"bad token"} on a 401 gives message bad token and code 401.
            String strError = new String(parsedError.networkResponse.data, "UTF-8");
            JSONObject errorObj = new JSONObject(strError);
            if(errorObj.has("message")){
                message = errorObj.getString("message");                
            }else if(errorObj.has("error")){
                message = errorObj.getString("error");                
            }else{
                // Valid JSON that lacks both fields gets the fixed message; bodies that are not
                // JSON reach it through the JSONException handler below.
                message = "Server error. Please try again later.";
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(GsonRequestWithErrorProcessor.class.getSimpleName(),"err",e);
            message = "Server error. Please try again later.";
        } catch (JSONException e) {
            Log.e(GsonRequestWithErrorProcessor.class.getSimpleName(),"err",e);
            message = "Server error. Please try again later.";
        }
        
        // Unlike the fixed 500 of the early return, this keeps the server's real status even when
        // the message is a fallback.
        DetailedVolleyError resError  = new DetailedVolleyError(parsedError,message,
                parsedError.networkResponse.statusCode);
        return resError;
    }
    

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The base headers are copied into a new HashMap, so the puts below change only this
        // request's own map; the copy is made once and reused.
        headers = headers!= null?headers:(super.getHeaders()!=null?new HashMap<String, String>(super.getHeaders()):null);

        if(headers==null)
            headers = new HashMap<String, String>();
        
        // Looked up on each call, so the current user agent from settings is used.
        SettingsProxy settingsProx = (SettingsProxy)Model.instance().
                getProxy("settings.proxy");
        String userAgentString = settingsProx.getUserAgent();
        // Both keys get the same value, which overwrites any value set through setHeaders.
        headers.put("http.useragent",userAgentString);
        headers.put("User-Agent",userAgentString);
        return headers;
    }

    /**
     * Entries merge into the cached map; if this runs before getHeaders, the base headers are
     * never copied in.
     */
    public void setHeaders(Map<String, String> params) {
        if(headers==null)
            headers = new HashMap<String, String>();
        headers .putAll(params);
    }
    
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }
}
