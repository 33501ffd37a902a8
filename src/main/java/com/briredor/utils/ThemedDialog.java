/*
 * Builds alert and progress dialogs with the light Holo theme where the platform offers it. Both
 * methods use the themed constructor on Honeycomb and later, and fall back to the default-themed
 * constructor on older versions.
 */
package com.briredor.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

public class ThemedDialog {

    /**
     * The lint suppression covers the themed constructors, which the runtime version check keeps
     * off older platforms.
     */
    @SuppressLint("NewApi")
    public static AlertDialog.Builder createThemedAlertDialogBuilder(Context theContext) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                new AlertDialog.Builder(theContext, AlertDialog.THEME_HOLO_LIGHT) : new AlertDialog.Builder(theContext);
    }

    @SuppressLint("NewApi")
    public static ProgressDialog createThemedProgressDialog(Context theContext) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                new ProgressDialog(theContext, AlertDialog.THEME_HOLO_LIGHT) : new ProgressDialog(theContext);
    }
}
