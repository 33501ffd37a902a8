/*
 * Persists the raw text of the latest widget response in private SharedPreferences and parses it
 * back into a WidgetModel on read. Both methods are synchronized on the class, so a read and a
 * write from different threads do not interleave.
 */
package com.briredor.widget.scrolling;

import android.content.Context;
import android.content.SharedPreferences;

import com.briredor.model.widget.WidgetModel;

public class LastRequestCache {
    private static final String PREFS_NAME = "com.briredor.widget.scrolling.LastRequestCache";
    private static final String PREFS_API_DATA_KEY = "com.briredor.widget.scrolling.KEY.API_DATA";

    public synchronized static WidgetModel getLastRequest(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // When nothing has been stored, null is passed to createWidgetModel.
        String apiData = settings.getString(PREFS_API_DATA_KEY, null);
        return WidgetModel.createWidgetModel(apiData);
    }

    public static synchronized void setLastRequest(Context context, String apiData)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_API_DATA_KEY, apiData);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so a read right after sees the new value.
        editor.apply();
    }
}
