/*
 * Queues Volley requests for a NetworkOperation on a shared queue and reports each outcome later
 * through the operation's result listener instead of a return value. Every public entry point
 * first checks connectivity and throws a NO_CONNECTION BrireDorWebException to the caller when
 * offline. Two entry points build the URL from the API base URL plus the operation's service path,
 * and one takes a complete URL. Plain requests send the operation's custom object as the body. The
 * multipart path expects that object to be an HttpMultipartEntity and gets the response as a
 * string, which the operation converts.
 */
package com.briredor.api.https.util;

import android.accounts.NetworkErrorException;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.briredor.api.netops.NetworkOperation;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.snipsnapapp.BrireDorApp;
import com.briredor.utils.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

public class BrireDorModernHttpClient<T> {

    /**
     * Connectivity is checked before anything is queued, so when offline the exception is thrown
     * synchronously and the listener is not called. A BrireDorWebException from queuing is held
     * and rethrown unchanged after the try block.
     */
    public void execute(final NetworkOperation<T> operation) throws BrireDorWebException {
        BrireDorWebException exception = null;
        if (!NetworkHelper.isOnline(BrireDorApp.getAppContext())) {
            throw new BrireDorWebException("Can't execute request, because your internet connection disabled.\nPlease turn on the internet connection and try again.", new NetworkErrorException(), BrireDorWebExceptionTypeEnum.NO_CONNECTION);
        }
        try {
            final String url = BrireDorWebApiAccessor.BASE_URL + operation.getOperationService();
            executeWithMemoryCheck(url, operation);
        } catch (BrireDorWebException swe) {
            exception = swe;
        }
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Same flow as the service-based execute, but the caller gives the full URL, so the API base
     * URL is not prepended.
     */
    public void execute(final String url, final NetworkOperation<T> operation) throws BrireDorWebException {
        BrireDorWebException exception = null;
        if (!NetworkHelper.isOnline(BrireDorApp.getAppContext())) {
            throw new BrireDorWebException("Can't execute request, because your internet connection disabled.\nPlease turn on the internet connection and try again.", new NetworkErrorException(), BrireDorWebExceptionTypeEnum.NO_CONNECTION);
        }
        try {
            executeWithMemoryCheck(url, operation);
        } catch (BrireDorWebException swe) {
            exception = swe;
        }
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Multipart variant that builds its URL the same way but queues through the multipart builder.
     */
    public void executeMultipart(final NetworkOperation<T> operation) throws BrireDorWebException {
        BrireDorWebException exception = null;
        if (!NetworkHelper.isOnline(BrireDorApp.getAppContext())) {
            throw new BrireDorWebException("Can't execute request, because your internet connection disabled.\nPlease turn on the internet connection and try again.", new NetworkErrorException(), BrireDorWebExceptionTypeEnum.NO_CONNECTION);
        }
        try {
            final String url = BrireDorWebApiAccessor.BASE_URL + operation.getOperationService();
            executeMultipartWithMemoryCheck(url, operation);
        } catch (BrireDorWebException swe) {
            exception = swe;
        }
        if (exception != null) {
            throw exception;
        }
    }

    @SuppressWarnings("unchecked")
    private void executeWithMemoryCheck(final String url, final NetworkOperation<T> operation) throws BrireDorWebException {
        // GET is the default, so a method string other than POST, GET or PUT goes out as a GET
        // with no body; the comparison is case-sensitive, so "post" also falls back to GET.
        int method = Request.Method.GET;
        Object data = null;
        // POST and PUT send the custom object as the body.
        if ("POST".equals(operation.getMethod())) {
            data = operation.getCustomObject();
            method = Request.Method.POST;
        } else if ("GET".equals(operation.getMethod())) {
            method = Request.Method.GET;
        } else if ("PUT".equals(operation.getMethod())) {
            data = operation.getCustomObject();
            method = Request.Method.PUT;
        }
        // Custom headers are copied into a fresh map, so a null header map from the operation
        // becomes an empty map rather than null.
        final Map<String, String> headers = new HashMap<>();
        if (operation.getCustomHeaders() != null) {
            for (Map.Entry<String, String> el : operation.getCustomHeaders().entrySet()) {
                headers.put(el.getKey(), el.getValue());
            }
        }
        // The request gets the response class from the operation and the operation itself; on
        // success, the parsed value goes straight to the listener's onResult.
        GsonRequest<T> request = new GsonRequestWithErrorProcessor<>(url, method, operation.getClazz(), data, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                operation.getResultListener().onResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A DetailedVolleyError is converted by processError and passed to the listener's
                // onError.
                if (error instanceof DetailedVolleyError) {
                    operation.getResultListener().onError(processError((DetailedVolleyError) error, url));
                }
            }
        }, operation);
        // Volley retry policy of a 40000 ms initial timeout, 2 retries and backoff 2.0, so the
        // timeout grows 40000, 120000, 360000 ms across the three attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 2, 2.0F));
        request.setHeaders(headers);
        // Adding to the queue returns at once, and the listeners run when Volley delivers the
        // response.
        RestHelperImpl.getInstance(BrireDorApp.getAppContext()).getQueue().add(request);
    }

    private void executeMultipartWithMemoryCheck(final String url, final NetworkOperation<T> operation) throws BrireDorWebException {
        final Map<String, String> headers = new HashMap<>();
        if (operation.getCustomHeaders() != null) {
            for (final Map.Entry<String, String> el : operation.getCustomHeaders().entrySet()) {
                headers.put(el.getKey(), el.getValue());
            }
        }
        HttpMultipartEntity entity = null;
        int method = Request.Method.GET;
        if ("POST".equals(operation.getMethod())) {
            method = Request.Method.POST;
            // The cast throws ClassCastException if the custom object is not an
            // HttpMultipartEntity; GET leaves the entity null.
            entity = (HttpMultipartEntity) operation.getCustomObject();
        } else if ("GET".equals(operation.getMethod())) {
            method = Request.Method.GET;
        } else if ("PUT".equals(operation.getMethod())) {
            method = Request.Method.PUT;
            entity = (HttpMultipartEntity) operation.getCustomObject();
        }
        MultipartRequest request = new MultipartRequestWithErrorProcessor(method, url, entity, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // If the operation cannot convert the raw string, the listener gets a generic
                    // "Server Error" STATUS_CODE_FAILURE, and the original exception is not passed
                    // on.
                    operation.getResultListener().onResult(operation.getResponseObject(response));
                } catch (BrireDorWebException ex) {
                    operation.getResultListener().onError(new BrireDorWebException("Server Error", BrireDorWebExceptionTypeEnum.STATUS_CODE_FAILURE));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof DetailedVolleyError) {
                    // Multipart failures are logged to Crashlytics before the listener is told.
                    Crashlytics.logException(error);
                    operation.getResultListener().onError(processError((DetailedVolleyError) error, url));
                }
            }
        });
        // One retry with backoff 1.0, so the second attempt's timeout is 40000 + 40000 = 80000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0F));
        request.setHeaders(headers);
        RestHelperImpl.getInstance(BrireDorApp.getAppContext()).getQueue().add(request);
    }

    /**
     * Keeps the Volley error's message and HTTP status code and marks the result
     * STATUS_CODE_FAILURE.
     */
    private static BrireDorWebException processError(final DetailedVolleyError error, String url) {
        String strError = error.getMessage();
        return new BrireDorWebException(strError, error.getStatusCode(), BrireDorWebExceptionTypeEnum.STATUS_CODE_FAILURE);
    }
}
