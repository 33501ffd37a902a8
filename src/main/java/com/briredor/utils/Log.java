/*
 * Offers the same v, d, i, w and e signatures as android.util.Log, with and without a Throwable,
 * so classes such as FileUtils and HttpHelper call it the same way; nothing passed in is recorded.
 */
package com.briredor.utils;

/**
 * Logging facade for all classes; every call is a no-op in this build
 */

public class Log {

    public static final void v(String tag, String msg) {
    }

    public static final void d(String tag, String msg) {
    }

    public static final void i(String tag, String msg) {
    }
    
    public static final void w(String tag, String msg) {
    }

    public static final void e(String tag, String msg) {
    }

    public static final void v(String tag, String msg, Throwable tr) {
    }

    public static final void d(String tag, String msg, Throwable tr) {
    }

    public static final void i(String tag, String msg, Throwable tr) {
    }
    
    public static final void w(String tag, String msg, Throwable tr) {
    }

    public static final void e(String tag, String msg, Throwable tr) {
    }
    
}
