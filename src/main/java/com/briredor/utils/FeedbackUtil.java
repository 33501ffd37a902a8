/*
 * Builds a support email with a fixed recipient and subject and hands it to whatever email app the
 * user picks from a system chooser. The body is a string resource followed by app version, device
 * model, Android release and screen density. All of this is read through the Activity given to the
 * constructor, which is the only state, and send() is the only public entry point.
 */
package com.briredor.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.briredor.snipsnapapp.R;

/**
 * Compiles feedback data in email format
 */
public class FeedbackUtil {

    private Context context;

    public FeedbackUtil(Activity theContext) {
        context = theContext;
    }

    /**
     * If no app can take the chooser intent, the ActivityNotFoundException is reported to
     * Crashlytics and a short toast is shown instead of an error reaching the caller.
     */
    public void send() {
        Intent emailIntent = new Intent(
                android.content.Intent.ACTION_SEND);//Action Send

        // Set the mime type for an email
        emailIntent.setType("message/rfc822");

        // Add the recipients
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{"support@feedback.example"});

        // Set the subject where subject define the subject of the email
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "Inquiry from Android App");

        // Set the email body. here fetched from strings.xml
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                getFeedBackEmail());

        // start email Intent
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // start activity, if no client found show a alert
        try {
            context.startActivity(Intent.createChooser(
                    emailIntent, "Select email application."));
        } catch (ActivityNotFoundException ex) {
            Crashlytics.logException(ex);
            Toast.makeText(context,
                    "There are no email clients installed.",
                    Toast.LENGTH_SHORT).show();
        }
    }


    private String getFeedBackEmail() {
        String appVersion = getAppVersion();

        // The body starts with the resource text and a blank line ("\n \n"), then one "Label:
        // value" line each; density comes last with no trailing newline.
        String body = getEmailBody() + "\n \n";
        body += appVersion + "\n";
        body += getDevice() + "\n";
        body += getAndroidVersion() + "\n";
        body += getDeviceDensity();

        return body;
    }


    private String getEmailBody() {
        return context.getResources().getString(R.string.feed_back);
    }

    private String getAndroidVersion() {
        String androidVersion = "Android Version: " + Build.VERSION.RELEASE;
        return androidVersion;
    }


    private String getAppVersion() {
        String appversion = "App Version: ";
        try {
            // If the app's own package cannot be found, the label is returned with nothing after
            // it, so the body still carries a bare "App Version: " line.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            appversion += packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return appversion;
    }

    private String getDevice() {
        String device = "Device: " + Build.MODEL;

        return device;
    }


    private String getDeviceDensity() {
        // The display scale factor is printed as a float, e.g. a factor of 2 gives "Screen
        // Density: 2.0".
        float scale = context.getApplicationContext().getResources()
                .getDisplayMetrics().density;
        String deviseDensity = "Screen Density: " + scale;
        return deviseDensity;
    }

}
