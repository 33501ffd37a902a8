/*
 * Posts a text status to Twitter through twitter4j, signing in by xAuth with a login and password.
 * shareMessage stores the text, then tries SessionStoreXAuth.restore; with a stored token it posts
 * at once, otherwise it shows LoginTwitterDialog and waits for the login button. doLogIn exchanges
 * the entered credentials for an access token, posts, and saves the session so later calls skip
 * the dialog. The consumer key and secret given to the constructor feed both system properties and
 * a Configuration used for the login client.
 */
package com.briredor.twitter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.briredor.utils.Log;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * A twitter client via xauth
 */
public class TwitterClientxAuth {

// ------------------------------ FIELDS ------------------------------

    private final Context context;
    private final Configuration configuration;
    private Twitter twitter;
    private String status;
    private static final String TAG = TwitterClientxAuth.class.getSimpleName();

// --------------------------- CONSTRUCTORS ---------------------------

    public TwitterClientxAuth(Context theContext, String theConsumerKey, String theConsumerSecretKey) {

        context = theContext;

        // twitter4j reads these system properties for its default configuration, which is what the
        // plain TwitterFactory in SessionStoreXAuth.restore uses.
        System.setProperty("twitter4j.oauth.consumerKey", theConsumerKey);
        System.setProperty("twitter4j.oauth.consumerSecret", theConsumerSecretKey);

        final ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(theConsumerKey).setOAuthConsumerSecret(theConsumerSecretKey);

        // Built once and reused for every login attempt in doLogIn.
        configuration = builder.build();
    }

// -------------------------- OTHER METHODS --------------------------

    public void shareMessage(String theStatus) {
        // Kept in a field because doShareMessage reads it later on a worker thread, possibly only
        // after the login dialog.
        status = theStatus;

        try {
            shareMessage();
        } catch (TwitterException e) {
            Crashlytics.logException(e);
            Log.e("TwitterClient", "Exception:" + e.getMessage());
            Log.e(TAG, e.getMessage());
        }

    }

    private void shareMessage() throws TwitterException {
        // restore yields null unless both token and secret are stored, which sends the user to the
        // login dialog.
        twitter = SessionStoreXAuth.restore(context);
        if (twitter != null) {
            doShareMessage();
        } else {
            LoginTwitterDialog loginDialog = new LoginTwitterDialog(context);
            // The listener captures this dialog so doLogIn can read its fields and dismiss it.
            setTwitterDialogOnClickListener(loginDialog);
            loginDialog.show();
        }

    }

    private void setTwitterDialogOnClickListener(final LoginTwitterDialog theDialog) {
        theDialog.setLoginClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                doLogIn(theDialog);
            }
        });
    }

    private void doLogIn(final LoginTwitterDialog theDialog) {
        String login = theDialog.getLogin();
        String password = theDialog.getPassword();

        // The entered login and password are exchanged for an access token via xAuth.
        twitter = new TwitterFactory(configuration).getInstance();
        try {
            // On rejected credentials this throws, and the catch below shows a toast while leaving
            // the dialog open for another try.
            AccessToken token = twitter.getOAuthAccessToken(login, password);

            String accessToken = token.getToken();
            String accessTokenSecret = token.getTokenSecret();
            // Both parts of the token are needed before posting; with either missing the user only
            // sees the credentials toast.
            if (accessToken != null && accessTokenSecret != null) {
                doShareMessage();
                // Saving after a successful exchange means the next shareMessage restores the
                // session instead of showing the dialog.
                SessionStoreXAuth.save(twitter, context);
            } else {
                Toast.makeText(context, "Wrong credentials Id", Toast.LENGTH_LONG).show();
            }
            // Reached only without an exception, so the dialog closes whether or not the token was
            // complete.
            theDialog.dismiss();
        } catch (TwitterException e) {
            Crashlytics.logException(e);
            Toast.makeText(context, "Wrong credentials Id", Toast.LENGTH_LONG).show();

            Log.e(TAG, e.getMessage());
        }
    }

    private void doShareMessage() {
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
                try {

                    // Posts with whichever client the field holds at this point, restored from
                    // storage or freshly logged in.
                    twitter.updateStatus(status);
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
                // The flag set in the background picks which toast the user sees.
                if (failed) {
                    Toast.makeText(context, "Your status could not be updated.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Your status was updated successfully!", Toast.LENGTH_SHORT).show();
                }
            }

        }.execute();
    }

}
