package com.briredor.camera.focus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The camera settings the user chose, read from the app's default preferences.
 */
public class ComboPreferences {

    private final SharedPreferences mPreferences;

    public ComboPreferences(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }
}
