package com.briredor.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import com.briredor.utils.Log;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Twitter session permanent stor
 */
public class SessionStoreXAuth {

// ------------------------------ FIELDS ------------------------------

    private static final String KEY = "twitter_session";
    /**
     * Kept in a different preference file from SessionStoreOauth, so clearing one store leaves the
     * other untouched.
     */
    private static final String ACCESS_TOKEN = "twitter_access_token";
    private static final String ACCESS_TOKEN_SECRET = "twitter_secret_token";

    private static final String TAG = SessionStoreXAuth.class.getSimpleName();

// -------------------------- STATIC METHODS --------------------------

    /**
     * Save twitter session to the permanent store
     * 
     * @param theSession current session
     * @param theContext appication context
     * @return true for a successful store
     * 
     * @throws TwitterException
     */
    public static boolean save(Twitter theSession, Context theContext) throws TwitterException {
        // Both values come from the same access token so the stored pair stays matched.
        SharedPreferences pref = theContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        AccessToken accessToken = theSession.getOAuthAccessToken();
        editor.putString(ACCESS_TOKEN, accessToken.getToken());
        editor.putString(ACCESS_TOKEN_SECRET, accessToken.getTokenSecret());
        Log.i(TAG, "Saving session");
        // commit() writes synchronously, and its boolean is the result returned to the caller.
        return editor.commit();
    }

    /**
     * Restore twitter session from the permanent store
     * 
     * @param theContext application context
     * @return restored twitter session or null if session data was empty or invalid
     */
    public static Twitter restore(Context theContext) {
        Twitter twitter;
        twitter = new TwitterFactory().getInstance();
        SharedPreferences savedSession = theContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        String token = savedSession.getString(ACCESS_TOKEN, null);
        String secret = savedSession.getString(ACCESS_TOKEN_SECRET, null);
        Log.i(TAG, "restoring session");
        // Both values must be present. A partly stored pair counts as no session and gives null,
        // which callers use as the cue to log in.
        if (token != null && secret != null) {
            AccessToken accestoken = new AccessToken(token, secret);
            twitter.setOAuthAccessToken(accestoken);
        } else {
            twitter = null;
        }
        return twitter;
    }

    /**
     * Clear session data store
     * 
     * @param theContext application context
     */
    public static void clear(Context theContext) {
        SharedPreferences pref = theContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        // commit() blocks until written, so a restore right after this finds an empty store.
        editor.commit();
    }

}
