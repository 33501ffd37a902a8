/*
 * Sends a Volley request with a JSON body and turns the reply into T through a NetworkOperation.
 * The constructors choose the method and serialize the request data. getHeaders adds the user
 * agent from the settings proxy on each call. parseNetworkResponse decodes the body, ungzipping
 * through netops when the server reports gzip, and either hands the text to netops for conversion
 * or returns it directly for String requests. Parsing failures become Volley error responses
 * rather than exceptions.
 */
package com.briredor.api.https.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ls.model.Model;
import com.briredor.api.netops.NetworkOperation;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.SettingsProxy;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends JsonRequest<T> {

  
    private Gson mGson;
    private Class<T> clazz;
    private Map<String, String> headers;
    private NetworkOperation<T> netops;

    // Without request data the request is a GET, otherwise a POST carrying the data as JSON.
    public GsonRequest(String url, Class<T> clazz, Object requestData,
            Response.Listener<T> listener, Response.ErrorListener errorListener, NetworkOperation<T> netops) {
        // A String request object is sent as is and anything else is serialized by a plain Gson,
        // so null data means a GET with no body.
        super(requestData == null ? Request.Method.GET : Request.Method.POST, url,
                requestData == null ? null
                : requestData instanceof String ? (String) requestData : new Gson().toJson(requestData),
                listener,errorListener);
this.netops = netops;
        this.clazz = clazz;
        mGson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
    }

    /**
     * Handles the body the same way, but the caller chooses the HTTP method, e.g. PUT with data or
     * DELETE without.
     */
    public GsonRequest(String url,  int method, Class<T> clazz, Object requestData, 
            Response.Listener<T> listener, Response.ErrorListener errorListener, NetworkOperation<T> netops) {
        super(method, url,
                requestData == null ? null
                : requestData instanceof String ? (String) requestData : new Gson().toJson(requestData),
                listener,errorListener);
        this.clazz = clazz;
        mGson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();

        this.netops = netops;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The first call stores the map in headers and later calls reuse it; if setHeaders ran
        // earlier it has already created the map, so the base headers are never consulted.
        headers = headers!= null?headers:super.getHeaders();

        if(headers==null)
            headers = new HashMap<String, String>();
        
        // Looked up on every call, so requests whose headers are built after a settings change use
        // the new user agent.
        SettingsProxy settingsProx = (SettingsProxy)Model.instance().
                getProxy("settings.proxy");
        // The user agent is put last, so it replaces any http.useragent or User-Agent value
        // supplied through setHeaders.
        String userAgentString = settingsProx.getUserAgent();
        headers.put("http.useragent",userAgentString);
        headers.put("User-Agent",userAgentString);
        return headers;
    }

    public void setHeaders(Map<String, String> params) {
        if(headers==null)
            headers = new HashMap<String, String>();
        headers .putAll(params);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        
        Response<T> resp = null;
        
        // An absent or empty body skips decoding and goes straight to netops as an empty string,
        // even for String requests.
        if(response.data != null && response.data.length != 0) {
            try {
                
                String strResponse = null;
                
                // Only an exact Content-Encoding value of gzip triggers netops.decode; any other
                // body is read as UTF-8.
                if ((response.headers.get("Content-Encoding") != null)
                        && (response.headers.get("Content-Encoding").equals("gzip"))) {
                    strResponse = this.netops.decode(response.data);
                } else {
                    strResponse = new String(response.data, Charset.forName("UTF-8"));
                }
                
                // A String request, or a body that decodes to empty text, delivers the text itself
                // through an unchecked cast; e.g. body {} on a String request yields the string
                // {}.
                if(!clazz.equals(String.class) && !strResponse.isEmpty()) {
                    T apiResp = netops.getResponseObject(strResponse);
                    resp = Response.success(apiResp,HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    resp = Response.success((T) strResponse,HttpHeaderParser.parseCacheHeaders(response));
                }
            } catch (JsonSyntaxException e) {
                resp = Response.error(new ParseError(e));
            } catch (BrireDorWebException e) {
                resp = Response.error(new VolleyError(e));
            } catch (ParseError e) {
                resp = Response.error(new ParseError(e));
            }
        } else {

            try {
                T apiResp = netops.getResponseObject("");
                resp = Response.success(apiResp,HttpHeaderParser.parseCacheHeaders(response));
                
            } catch (BrireDorWebException e) {
                resp = Response.error(new VolleyError(e));
            }
        }
        return resp;
    }
    
    /**
     * These overrides only delegate; the body is the string fixed in the constructor.
     */
    @Override
    protected Map<String, String> getPostParams() throws AuthFailureError {
        return super.getPostParams();
    }

    @Override
    public byte[] getPostBody() {
        return super.getPostBody();
    }

    @Override
    public byte[] getBody() {
                return super.getBody();
            }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return super.getParams();
    };
}
