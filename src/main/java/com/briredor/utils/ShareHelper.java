package com.briredor.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;

/**
 * Shares a coupon as plain text: the details are set first, then the system chooser lets the user
 * pick the app.
 */
public class ShareHelper {

    private static final String TAG = ShareHelper.class.getSimpleName();

    private final Activity activity;
    private String title;
    private String message;
    private String url;

    public ShareHelper(Activity theActivity) {
        activity = theActivity;
    }

    /**
     * The message already carries the link when there is one; the url is null when no short URL
     * came back.
     */
    public void setShareDetails(String theTitle, String theMessage, String theUrl) {
        title = theTitle;
        message = theMessage;
        url = theUrl;
    }

    public void showActionChooser() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            activity.startActivity(Intent.createChooser(shareIntent, title));
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
            Log.e(TAG, "No app can share " + url);
        }
    }
}
