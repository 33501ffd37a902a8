package com.briredor.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Creates toast messages for alerts about the given message
 */
public class MakeToast {

    /**
     * Creates and shows a toast message
     *
     * @param theMessage Message to include in toast
     * @param context Context for the toast
     */

    public static void showTostMessage(String theMessage, Context context) {
        DisplayMetrics dMetrics = context.getResources().getDisplayMetrics();
        // With TOP gravity, this offset puts the toast's top edge at mid-screen, e.g. 960 px down
        // on a 1920 px tall display.
        int toastMarginTop = (int) (dMetrics.heightPixels * 0.5);
        // The toast itself is created with the application context.
        Toast toast = Toast.makeText(context.getApplicationContext(), theMessage, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, toastMarginTop);
        toast.show();
    }
}
