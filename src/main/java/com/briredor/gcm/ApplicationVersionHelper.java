/*
 * Detects whether the installed app version differs from the one last recorded in private shared
 * preferences. The check compares the package versionCode with the stored int;
 * putCurrentPackageVersionInPreferences records the current code, after which the check holds
 * until the installed code changes. Both preference methods take the file name and key from the
 * same string resources.
 */
package com.briredor.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briredor.snipsnapapp.R;

public final class ApplicationVersionHelper {

    /**
     * Returned when nothing is stored yet, so a first check compares against 0 and is false unless
     * the installed code is 0.
     */
    private static final int DEFAULT_VERSION = 0;

    private ApplicationVersionHelper() {

    }

    public static boolean isApplicationVersionCodeEqualsSavedApplicationVersionCode(Context theContext) {
        int applicationVersion = getApplicationVersionCode(theContext);
        int savedApplicationVersion = getApplicationVersionCodeFromPreferences(theContext);
        return applicationVersion == savedApplicationVersion;
    }

    private static int getApplicationVersionCode(Context theContext) {
        PackageManager manager = theContext.getPackageManager();
        // Stays 1 when the package manager is null or the lookup fails, so that fallback can
        // itself be stored and matched later.
        int version = 1;
        if (manager != null) {
            try {
                PackageInfo info = manager.getPackageInfo(theContext.getPackageName(), 0);
                version = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Crashlytics.logException(e);
                Log.e(ApplicationVersionHelper.class.getSimpleName(), "Err", e);
            }
        }
        return version;
    }

    public static int getApplicationVersionCodeFromPreferences(Context theContext) {
        final SharedPreferences prefs = theContext.getSharedPreferences(theContext.getString( R.string.app_version), Context.MODE_PRIVATE);
        return prefs.getInt(theContext.getString(R.string.app_version_code), DEFAULT_VERSION);
    }

    public static void putCurrentPackageVersionInPreferences(Context context){
        final SharedPreferences prefs = context.getSharedPreferences(context.getString( R.string.app_version), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes before returning; its boolean result is not checked.
        editor.putInt(context.getString(R.string.app_version_code), getApplicationVersionCode(context)).commit();
    }

}
