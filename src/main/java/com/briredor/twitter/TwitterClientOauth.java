/*
 * Posts to Twitter through twitter4j, signing in with PIN-based OAuth when no token is stored.
 * updateStatus and updateImage record the request in a field, then check SessionStoreOauth: with a
 * stored session the post runs at once, otherwise login fetches a request token, opens the
 * authorization page in a browser and shows EnterPinDialog. Entering the PIN makes updateStatusPin
 * trade it for an access token, save it, and resume the mode it was given. Network calls run in
 * AsyncTask background work while dialogs and toasts run on the UI thread, so the public methods
 * must be called from the main thread.
 */
package com.briredor.twitter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.briredor.utils.Log;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * A class for getting twitter client via OAuth token
 */
public class TwitterClientOauth {

// ------------------------------ FIELDS ------------------------------

    private String status;
    /**
     * Image path kept across the login round trip so updateStatusPin can resume the image post
     * after the PIN step.
     */
    private String pathName;
    private Twitter twitter;
    private final Context context;
    /**
     * Request token from the login step; it must still hold the same token when the PIN is
     * exchanged, since the access token is issued against it.
     */
    private RequestToken requestToken;
    /**
     * Written by the image post's background step and read again in its onPostExecute.
     */
    private String url;
    private static final String TAG = TwitterClientOauth.class.getSimpleName();

// --------------------------- CONSTRUCTORS ---------------------------

    public TwitterClientOauth(Context theContext) {
        context = theContext;
        twitter = new TwitterFactory().getInstance();
        // Consumer credentials are set once here; the request-token and access-token calls in
        // login and updateStatusPin depend on them.
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

    }

// -------------------------- OTHER METHODS --------------------------

    /**
     * Update twitter status with a given text message
     * 
     * @param theStatus status text to set
     */
    public void updateStatus(String theStatus) {
        try {
            // The text goes into a field because doUpdate reads it later on a worker thread,
            // possibly only after a PIN login has finished.
            status = theStatus;
            doUpdateStatus();
        } catch (TwitterException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage());
        }

    }

    public void updateImage(String path) {
        try {

            pathName = path;
            doUpdateImage();
        } catch (TwitterException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage());
        }

    }

    private void doUpdateImage() throws TwitterException {
        // Image mode only checks that a token is stored; the client itself is rebuilt from storage
        // inside doPostPhoto.
        if (SessionStoreOauth.isSessionValid(context)) {
            doPostPhoto(pathName);

        } else {
            login(TwitterConfig.MODE_IMAGE);
        }
    }

    /**
     * do update twitter status
     */
    private void doUpdateStatus() throws TwitterException {
        // restoreSession both checks storage and loads the token into this client, so doUpdate can
        // post with it directly.
        if (SessionStoreOauth.restoreSession(context, twitter)) {
            doUpdate();
        } else {
            login(TwitterConfig.MODE_TEXT);
        }
    }

    /**
     * The mode is carried through to updateStatusPin so it knows whether to resume a text post or
     * an image post.
     */
    private void login(final int mode) throws TwitterException {
        new AsyncTask<Void, Void, RequestToken>() {

            @Override
            protected RequestToken doInBackground(Void... params) {
                // The network call runs on the AsyncTask worker thread. The request token is kept
                // in a field because updateStatusPin must exchange the PIN against this same token.
                try {
                    requestToken = twitter.getOAuthRequestToken();
                    return requestToken;
                } catch (TwitterException e) {
                    Crashlytics.logException(e);
                    Log.e(TAG, e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RequestToken token) {
                // A null token means the request failed and was already logged in the background,
                // so no dialog or browser is opened.
                if (token == null) {
                    return;
                }
                final EnterPinDialog dialogPin = new EnterPinDialog(context);
                dialogPin.setEnterPinListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Dismissing first is fine because getPin still reads the dialog's
                            // text field afterwards, trimming surrounding whitespace.
                            dialogPin.dismiss();
                            updateStatusPin(dialogPin.getPin(), mode);
                        } catch (TwitterException e) {
                            Crashlytics.logException(e);
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
                dialogPin.show();

                // Opens the authorization page for the request token in a browser; the user reads
                // the PIN there and types it into the dialog shown just before.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL()));
                context.startActivity(intent);
            }
        }.execute();
    }

    /**
     * Update twitter status with a pin passed
     */
    private void updateStatusPin(final String thePin, final int mode) throws TwitterException {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Saving the token here is what later lets isSessionValid and restoreSession
                    // find a session without another PIN.
                    AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, thePin);
                    SessionStoreOauth.saveSession(context, accessToken);
                    return true;
                } catch (TwitterException e) {
                    Crashlytics.logException(e);
                    Log.e(TAG, e.getMessage());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                // A failed exchange stops here; the error was already logged in the background.
                if (!saved) {
                    return;
                }
                // Only the two TwitterConfig modes resume a post; any other value does nothing.
                switch (mode) {
                case TwitterConfig.MODE_TEXT:
                    doUpdate();
                    break;
                case TwitterConfig.MODE_IMAGE:
                    // Image mode goes back through updateImage, which now finds the saved session
                    // and posts instead of logging in again.
                    updateImage(pathName);
                    break;
                }
            }
        }.execute();
    }

    /**
     * Shows a posting message and post a new status
     */
    private void doUpdate() {
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog dialog;
            boolean failed;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog is created on the UI thread before the background post and
                // closed in onPostExecute.
                this.dialog = ProgressDialog.show(context, "", "Updating status...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    twitter.updateStatus(status);
                } catch (TwitterException e) {
                    // AsyncTask makes fields set in doInBackground visible in onPostExecute, so
                    // this flag selects the toast shown there.
                    failed = true;
                    Crashlytics.logException(e);
                    Log.e(TAG, e.getMessage());
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (failed) {
                    Toast.makeText(context, "Your status could not be updated.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Your status was updated successfully!", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private void doPostPhoto(final String thePathName) {
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog dialog;
            boolean failed;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                this.dialog = ProgressDialog.show(context, "", "Updating status...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                url = SessionStoreOauth.setSessionForImageSending(context, twitter, thePathName);
                // The shared client field is replaced by a fresh one built from the stored token,
                // so later calls on this object use that instance.
                twitter = SessionStoreOauth.setSession(context, twitter);
                try {
                    twitter.updateStatus(url);
                } catch (TwitterException e) {
                    failed = true;
                    Crashlytics.logException(e);
                    Log.e(TAG, e.getMessage());
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (dialog != null) {
                    dialog.dismiss();
                }
                Log.e(url, url);
                // Same outcome toasts as the text post, chosen by the flag set in the background.
                if (failed) {
                    Toast.makeText(context, "Your status could not be updated.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Your status was updated successfully!", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

}
