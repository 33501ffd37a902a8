package com.briredor.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Helpers around the system: units, the soft keyboard, the clipboard, the browser, and running
 * work that may run out of memory.
 */
public final class SystemUtils {

    private static final String TAG = SystemUtils.class.getName();

    private SystemUtils() {
    }

    /**
     * Work that may fail with an Error such as OutOfMemoryError.
     */
    public abstract static class SafeOomTask {

        public abstract Object doWork() throws Throwable;

        /**
         * Called with the Error raised by doWork. The Throwable returned is thrown to the caller
         * of performSafeOomTask; null makes performSafeOomTask return null.
         */
        public abstract Throwable onError(Error error);
    }

    /**
     * Runs the task's work and returns its result. An Error raised by the work goes to the task's
     * onError instead of crashing the app; exceptions from the work reach the caller unchanged.
     */
    public static Object performSafeOomTask(SafeOomTask task) throws Throwable {
        try {
            return task.doWork();
        } catch (Error error) {
            Log.e(TAG, "Error while performing task", error);
            Throwable toThrow = task.onError(error);
            if (toThrow != null) {
                throw toThrow;
            }
            return null;
        }
    }

    /**
     * Converts a size in density-independent pixels to pixels on this screen.
     */
    public static float getDitFromPX(Context context, int dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Converts a size in pixels to density-independent pixels on this screen.
     */
    public static float convertPixelsToDp(float px, Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void copyToClipboardText(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        }
    }

    /**
     * @return true if a browser (or another app) took the URL, false if nothing can open it
     */
    public static boolean openUrlInExternalBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!canSystemHandleIntent(activity, intent)) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /**
     * Like openUrlInExternalBrowser, with the result coming back to the activity under the given
     * request code.
     */
    public static boolean openUrlInExternalBrowserWithResult(Activity activity, String url, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!canSystemHandleIntent(activity, intent)) {
            return false;
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    public static boolean canSystemHandleIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
