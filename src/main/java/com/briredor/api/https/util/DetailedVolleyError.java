package com.briredor.api.https.util;

import com.android.volley.VolleyError;

/**
 * A Volley error that keeps the text to show (the raw error body or a generic message) and the
 * HTTP status code (500 when there was no response).
 */
public class DetailedVolleyError extends VolleyError {

    private int statusCode;

    public DetailedVolleyError(VolleyError parsedError, String message, int statusCode) {
        super(message, parsedError);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
