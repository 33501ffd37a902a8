/*
 * Performs blocking HTTP requests for a NetworkOperation with Apache's DefaultHttpClient and
 * returns the operation's parsed response object. execute wraps the work in
 * SystemUtils.performSafeOomTask and checks connectivity. executeWithMemoryCheck then builds a
 * GET, POST or PUT from the base URL and service path, adds custom headers, sends it, and hands
 * the decoded body to operation.getResponseObject. Failures surface as BrireDorWebException typed
 * NO_CONNECTION, STATUS_CODE_FAILURE or UNDEFINED. The startTime field is set by execute and read
 * by executeWithMemoryCheck to log the request's duration.
 */
package com.briredor.api.https.util;

import android.accounts.NetworkErrorException;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.netops.NetworkOperation;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.SettingsProxy;
import com.briredor.snipsnapapp.BrireDorApp;
import com.briredor.utils.HttpHelper;
import com.briredor.utils.NetworkHelper;
import com.briredor.utils.SystemUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BrireDorOldHttpClient extends DefaultHttpClient {

    /**
     * Read from the briredor.base.url system property when the class initialises, with the
     * built-in default as fallback; it is public and non-final, so it can be reassigned, and later
     * requests use the new value.
     */
    public static String BASE_URL = System.getProperty("briredor.base.url", "https://api.coupon-app.example/v2/");
    /**
     * Both timeouts are in milliseconds: 60 seconds to connect and 60 seconds of socket inactivity
     * while reading.
     */
    private static final int TIMEOUT_CONNECTION = 60000;
    private static final int TIMEOUT_SOCKET = 60000;
    private long startTime;

    /**
     * Replaces the default parameters with new ones holding both timeouts and a user agent from
     * the model's settings.proxy proxy, whose result is cast and dereferenced directly.
     */
    public BrireDorOldHttpClient() {
        super();

        final HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);

        String userAgent = ((SettingsProxy) Model.instance().getProxy("settings.proxy"))
                .getUserAgent();
        httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);

        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
        this.setParams(httpParameters);
    }

    /**
     * Uses the caller's parameters as given, so the timeouts and user agent set by the other
     * constructor are not applied.
     */
    public BrireDorOldHttpClient(HttpParams hparms) {
        super(hparms);
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return new ThreadSafeClientConnManager(getParams(), registry);
    }

    /**
     * Returns null when a throwable other than BrireDorWebException is caught below, because those
     * are only logged.
     */
    public Object execute(final NetworkOperation operation) throws BrireDorWebException {
        startTime = System.currentTimeMillis();
        Object ret = null;
        try {
            ret = SystemUtils.performSafeOomTask(new SystemUtils.SafeOomTask() {
                @Override
                public Object doWork() throws Throwable {
                    Object result= null;
                    Throwable exception = null;
                    // Connectivity is checked here and again just before sending, so a connection
                    // lost while the request is built still yields NO_CONNECTION.
                    if (!NetworkHelper.isOnline(BrireDorApp.getAppContext())) {
                        throw new BrireDorWebException("Can't execute request, because your internet connection disabled.\nPlease turn on the internet connection and try again.", new NetworkErrorException(), BrireDorWebExceptionTypeEnum.NO_CONNECTION);
                    }
                    try {
                        result = executeWithMemoryCheck(operation);
                    } catch (BrireDorWebException swe) {
                        exception = swe;
                    }
                    if (exception != null) {
                        throw exception;
                    }
                    return result;
                }

                @Override
                public Throwable onError(Error error) {
                    // An Error raised during the task is wrapped as an UNDEFINED
                    // BrireDorWebException.
                    return new BrireDorWebException("Can't execute request", error, BrireDorWebExceptionTypeEnum.UNDEFINED);
                }
            });
        } catch (Throwable throwable) {
            // Every throwable is logged to Crashlytics and printed, and only a
            // BrireDorWebException is rethrown.
            Crashlytics.logException(throwable);
            throwable.printStackTrace();
            if (throwable instanceof BrireDorWebException) {
                throw (BrireDorWebException)throwable;
            }
        }
        return ret;
    }

    private Object executeWithMemoryCheck(NetworkOperation operation) throws BrireDorWebException {
        String url = BASE_URL + operation.getOperationService();
        HttpUriRequest request = null;
        // An unknown method string leaves request null, so no headers are added, nothing is sent,
        // and getResponseObject receives null.
        if ("POST".equals(operation.getMethod())) {
            HttpPost post = new HttpPost(url);
            request = post;
        } else if ("GET".equals(operation.getMethod())) {
            request = new HttpGet(url);
        } else if ("PUT".equals(operation.getMethod())) {
            request = new HttpPut(url);
        }
        if (operation.getCustomHeaders() != null) {
            for (Object key : operation.getCustomHeaders().keySet()) {
                if (request != null) {
                    // The header map is raw, so keys and values are cast to String, and a
                    // non-String entry throws ClassCastException.
                    request.addHeader((String) key, (String) operation.getCustomHeaders().get(key));
                }
            }
        }
        String data = null;

        if (!NetworkHelper.isOnline(BrireDorApp.getAppContext())) {
            throw new BrireDorWebException("Can't execute request, because your internet connection disabled.\nPlease turn on the internet connection and try again.", new NetworkErrorException(), BrireDorWebExceptionTypeEnum.NO_CONNECTION);
        }
        if (request != null) {
            try {
                HttpResponse response = super.execute(request);
                // When ensureResponseOk rejects a response, its entity is consumed so the
                // connection can return to the manager. The exception message is the URL, reason
                // phrase and status code on separate lines; for example, a 404 gives the URL, then
                // Not Found, then 404, with 404 stored as the status code.
                if (!operation.ensureResponseOk(response)) {
                    if (response.getEntity() != null) {
                        try {
                            response.getEntity().consumeContent();
                        } catch (IOException ignored) {
                        }
                    }
                    throw new BrireDorWebException(new StringBuilder(url).append("\n")
                            .append(response.getStatusLine().getReasonPhrase()).append("\n")
                            .append(response.getStatusLine().getStatusCode()).toString(), response.getStatusLine()
                            .getStatusCode(), BrireDorWebExceptionTypeEnum.STATUS_CODE_FAILURE);
                } else {
                    data = HttpHelper.decodeData(response);
                }
            } catch (IOException | SecurityException exeption) {
                Crashlytics.logException(exeption);
                throw new BrireDorWebException("Can't execute request", exeption, BrireDorWebExceptionTypeEnum.NO_CONNECTION);
            }
        }
        long endTime = System.currentTimeMillis();
        // Elapsed time runs from the startTime set in execute, so it also covers the connectivity
        // checks and request building.
        Log.d("Request", url + " Time : " + (endTime - startTime));
        return operation.getResponseObject(data);
    }
}
