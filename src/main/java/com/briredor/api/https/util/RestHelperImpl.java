/*
 * Holds one Volley request queue for the whole process, created lazily on the first getInstance
 * call.
 */
package com.briredor.api.https.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RestHelperImpl {
    /**
     * Default retry values: a 40-second timeout, two retries and a backoff that doubles.
     */
    public static final int DEFAULT_TIMEOUT_MS = 40000;
    public static final int DEFAULT_MAX_RETRIES = 2;
    public static final float DEFAULT_BACKOFF_MULT = 2f;

    private static RestHelperImpl restHelperImpl;

    private static final Object syncObject = new Object();  

    protected final RequestQueue queue;

    protected Context context;

    protected RestHelperImpl(Context context) {
        this.context = context;
        queue = Volley.newRequestQueue(this.context);
    }

    /**
     * Get single instance, lazy initialize.
     * 
     * @param context
     * @return
     */

    public static RestHelperImpl getInstance(Context context) {
        // The lock ensures that concurrent first calls create only one instance; only the first
        // caller's context is kept, and later ones are ignored.
        synchronized (syncObject) {
            if (restHelperImpl == null) {
                restHelperImpl = new RestHelperImpl(context);
            }
            return restHelperImpl;
        }
    }

  

    public RequestQueue getQueue() {
        return queue;
    }


}
