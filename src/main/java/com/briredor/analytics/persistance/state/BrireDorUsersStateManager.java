package com.briredor.analytics.persistance.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonSyntaxException;
import com.briredor.analytics.persistance.model.GsonObject;

/**
 * Keeps one cached BrireDorUsersState per process, loaded lazily from shared prefs. Every method
 * locks on the class, so loading, saving and clearing do not interleave.
 */
public class BrireDorUsersStateManager {

  public static final String KEY_SHARED_PREFS_ARG_EXTERNAL_ANALYTICS_NAME = "KEY_SHARED_PREFS_ARG_EXTERNAL_ANALYTICS_NAME";

  public static final String KEY_SHARED_PREFS_ARG_EXTERNAL_ANALYTICS_JSON_OBJECT = "KEY_SHARED_PREFS_ARG_EXTERNAL_ANALYTICS_JSON_OBJECT";

  private static final String TAG = BrireDorUsersStateManager.class.getName();
  
  private static BrireDorUsersState sInstance;
  
  private BrireDorUsersStateManager() {
    //intentionally empty
  }
  
  /**
   * <P>Clears state.</P>
   * 
   * @param context is the context
   */
  public synchronized static void clearExternalAnalyticsState(final Context context) {
    // The prefs name must match the one used by load and save.
    final SharedPreferences sharedPrefs = context.getSharedPreferences(KEY_SHARED_PREFS_ARG_EXTERNAL_ANALYTICS_NAME, Context.MODE_PRIVATE);
    // Both the stored copy and the cached instance are removed, so the next getInstance starts
    // empty. commit() writes synchronously, unlike apply() in saveInstanceToStorage.
    sharedPrefs.edit().clear().commit();
    sInstance = null;
  }
  
  /**
   * <P>Gets the static shared instance.  Will be read from storage if it is null.</P>
   * 
   * @param context is the context
   * @return The static state object.
   */
  public synchronized static BrireDorUsersState getInstance(final Context context) {
    // Storage is read only on the first call; later calls return the cached object, so changes to
    // it are shared until saved.
    if(sInstance == null) {
      sInstance = getInstanceFromStorage(context);
    }
    
    return sInstance;
  }
  
  /**
   * <P>Persists current state to shared prefs.</P>
   * 
   * @param context
   */
  public synchronized static void saveInstance(final Context context) {
    // Loads the instance first if it was never read, then writes that same cached object.
    saveInstanceToStorage(context, getInstance(context));
  }
  
  /**
   * <P>Gets the instance from storage.  Will return an empty object if non-existent.</P>
   * 
   * @param context
   */
  private synchronized static BrireDorUsersState getInstanceFromStorage(final Context context) {
    BrireDorUsersState externalAnalyticsState = null;
    
    final SharedPreferences sharedPrefs = context.getSharedPreferences(KEY_SHARED_PREFS_ARG_EXTERNAL_ANALYTICS_NAME, Context.MODE_PRIVATE);
    final String jsonObject = sharedPrefs.getString(KEY_SHARED_PREFS_ARG_EXTERNAL_ANALYTICS_JSON_OBJECT, null);
    
    // No stored value yet gives an empty state whose fields are all null.
    if(jsonObject == null) {
      externalAnalyticsState = new BrireDorUsersState();
    } else {
      try {
        externalAnalyticsState = GsonObject.fromJson(jsonObject, BrireDorUsersState.class);
      } catch(final JsonSyntaxException e) {
        // unreadable stored state falls back to an empty one
        externalAnalyticsState = new BrireDorUsersState();
      }
    } // else (jsonObject)
    
    return externalAnalyticsState;
  }
  
  /**
   * <P>Saves instance to shared prefs.</P>
   * 
   * @param context
   * @param instance is the instance to save
   */
  private synchronized static void saveInstanceToStorage(final Context context, final BrireDorUsersState instance) {
    final SharedPreferences sharedPrefs = context.getSharedPreferences(KEY_SHARED_PREFS_ARG_EXTERNAL_ANALYTICS_NAME, Context.MODE_PRIVATE);
    final SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
    // apply() updates the in-memory prefs at once and writes to disk in the background.
    sharedPrefsEditor.putString(KEY_SHARED_PREFS_ARG_EXTERNAL_ANALYTICS_JSON_OBJECT, instance.toJson()).apply();
  }
  
}
