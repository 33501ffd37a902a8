/*
 * Uploads an HttpMultipartEntity with Volley and delivers the raw reply as a UTF-8 string. The
 * entity supplies both the body bytes and the content type that carries its boundary. The legacy
 * getPostBody pair forwards to the same methods, so either Volley path sends identical data.
 * Headers get the user agent from settings each time they are fetched.
 */
package com.briredor.api.https.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.ls.model.Model;
import com.briredor.model.SettingsProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MultipartRequest extends Request<String> {

    private final Response.Listener<String> mListener;
    private HttpMultipartEntity entity;
    private Map<String, String> headers;

    public MultipartRequest(String url, HttpMultipartEntity entity,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        
        // Without an explicit method, the upload is a POST.
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.entity = entity;

    }
    
    public MultipartRequest(int method, String url, HttpMultipartEntity entity,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
        this.entity = entity;

    }

    @Override
    public byte[] getPostBody() throws AuthFailureError {
        return getBody();
    }

    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public String getBodyContentType() {
        return entity.getType();
    }


    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null entity gives a null body; otherwise the entity's bytes are copied through a fresh
        // stream, so each call rebuilds them.
        byte[] body = null;
        if (entity != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                bos.write(entity.getBody());
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
            }
            body = bos.toByteArray();
        }
        return body;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response resp = null;
        try {
            // The cache entry comes from getCacheEntry, not from parsing the response headers.
            resp = Response.success(new String(
                    response.data, "UTF-8"), getCacheEntry());
        } catch (UnsupportedEncodingException e) {
            resp = Response.error(new VolleyError(e));
        }
        return resp;
    }

    @Override
    protected void deliverResponse(String response) {
        // Forwards the decoded text to the listener given at construction.
        mListener.onResponse(response);
    }
    
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The base headers are copied once into a mutable HashMap, which later calls reuse.
        headers = headers!= null?headers:new HashMap<String, String>(super.getHeaders());

        if(headers==null)
            headers = new HashMap<String, String>();
        
        SettingsProxy settingsProx = (SettingsProxy)Model.instance().
                getProxy("settings.proxy");
        // Both header keys receive the user agent, replacing any value set through setHeaders.
        String userAgentString = settingsProx.getUserAgent();
        headers.put("http.useragent",userAgentString);
        headers.put("User-Agent",userAgentString);
        return headers;
    }

    /**
     * Merges into the cached map; if this runs before getHeaders, the base headers are not copied
     * in.
     */
    public void setHeaders(Map<String, String> params) {
        if(headers==null)
            headers = new HashMap<String, String>();
        headers .putAll(params);
    }
}
