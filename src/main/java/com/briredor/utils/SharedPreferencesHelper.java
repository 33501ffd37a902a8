package com.briredor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's LocalPreference: one preferences file, set up once with the application context
 * (BrireDorApp.onCreate). Kept apart from the default preferences, which sign-out clears.
 */
public final class SharedPreferencesHelper implements LocalPreference {

    private static final String PREFS_NAME = "briredor.preferences";

    private static SharedPreferencesHelper instance;

    private Context context;

    private SharedPreferencesHelper() {
    }

    public static synchronized SharedPreferencesHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesHelper();
        }
        return instance;
    }

    public void setContext(Context theContext) {
        context = theContext.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void saveData(String theTag, String theData) {
        prefs().edit().putString(theTag, theData).apply();
    }

    @Override
    public void saveData(String theTag, int theData) {
        prefs().edit().putInt(theTag, theData).apply();
    }

    @Override
    public void saveData(String theTag, Long theData) {
        prefs().edit().putLong(theTag, theData).apply();
    }

    @Override
    public void saveData(String theTag, Boolean theData) {
        prefs().edit().putBoolean(theTag, theData).apply();
    }

    /**
     * Null when nothing was saved under the tag.
     */
    @Override
    public String getData(String theTag) {
        return prefs().getString(theTag, null);
    }

    @Override
    public int getIntData(String theTag) {
        return prefs().getInt(theTag, 0);
    }

    @Override
    public Long getLongData(String theTag) {
        return prefs().contains(theTag) ? prefs().getLong(theTag, 0L) : null;
    }

    @Override
    public Boolean getBooleanData(String theTag) {
        return prefs().contains(theTag) ? prefs().getBoolean(theTag, false) : null;
    }

    @Override
    public void removeData(String theTag) {
        prefs().edit().remove(theTag).apply();
    }
}
