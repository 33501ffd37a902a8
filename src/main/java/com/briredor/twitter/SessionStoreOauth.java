/*
 * Persists a Twitter OAuth access token pair in private SharedPreferences and reads it back to
 * configure twitter4j clients. saveSession writes the token and secret under two keys;
 * restoreSession, setSession, isSessionValid and setSessionForImageSending read those same keys
 * from the same preferences file, and clear wipes the file. Every method is static and takes a
 * Context only to open that file, so the read methods find nothing until a session has been saved.
 */
package com.briredor.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter session data store
 */
public class SessionStoreOauth {

// ------------------------------ FIELDS ------------------------------

    private static final String PREFS_NAME = "sample_prefs";
    /**
     * Preference keys for the token and its secret; each reader here must use these same keys to
     * find what saveSession wrote.
     */
    private static final String TOKEN = "prefs.token";
    private static final String SECRET = "prefs.secret";

// -------------------------- STATIC METHODS --------------------------

    /**
     * Save twitter session to permanent store
     * 
     * @param theContext application context
     * @param theToken session access token
     */
    public static void saveSession(Context theContext, AccessToken theToken) {
        // MODE_PRIVATE keeps the file to this app, and every method here opens the same file name,
        // so writes and reads meet.
        SharedPreferences pref = theContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(TOKEN, theToken.getToken());
        editor.putString(SECRET, theToken.getTokenSecret());
        // apply() writes to disk asynchronously and returns at once, but the in-memory values
        // change immediately, so a later read in this process already sees the new token.
        editor.apply();
    }

    /**
     * Try restore twitter session from the permanent store
     * 
     * @param theContext the application context
     * @param theTwitter the twitter session
     * @return true if session restored successfully (token is stored and we can update the status)
     *         and false otherwise
     */
    public static boolean restoreSession(Context theContext, Twitter theTwitter) {
        boolean result = false;
        SharedPreferences pref = theContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // A missing key reads back as null, which is how an unsaved or cleared session shows up.
        final String token = pref.getString(TOKEN, null);
        final String secret = pref.getString(SECRET, null);
        // The session counts as restored when at least one of the two values is stored; with
        // neither, the client is left untouched and false is returned.
        if (token != null || secret != null) {
            AccessToken at = new AccessToken(token, secret);
            theTwitter.setOAuthAccessToken(at);
            result = true;
        }
        return result;
    }

    public static Twitter setSession(Context context, Twitter twitter) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The passed-in client is replaced by a fresh instance, so only the returned reference
        // carries the consumer credentials and the stored token.
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        String token = pref.getString(TOKEN, null);
        String secret = pref.getString(SECRET, null);
        AccessToken at = new AccessToken(token, secret);

        twitter.setOAuthAccessToken(at);
        return twitter;

    }

    public static boolean isSessionValid(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String token = pref.getString(TOKEN, null);
        final String secret = pref.getString(SECRET, null);
        // Same test as restoreSession without touching a client: true right after saveSession,
        // false after clear.
        if (token != null || secret != null) {
            return true;
        }
        return false;
    }

    public static String setSessionForImageSending(Context context, Twitter twitter, String path) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String result = null;
        final String token = pref.getString(TOKEN, null);
        final String secret = pref.getString(SECRET, null);
        // Builds a twitter4j Configuration carrying the consumer credentials plus the stored token
        // pair, then creates a client from it.
        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        cb.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");

        cb.setOAuthAccessToken(token);
        cb.setOAuthAccessTokenSecret(secret);

        Configuration configuration = cb.build();
        twitter = new TwitterFactory(configuration).getInstance();

        return result;
    }

    public static void clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // clear() removes every key in the file, token and secret alike, so isSessionValid reports
        // false afterwards.
        editor.clear();
        editor.apply();
    }

}
