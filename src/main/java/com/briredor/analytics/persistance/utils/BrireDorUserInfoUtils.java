package com.briredor.analytics.persistance.utils;

import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ls.model.IProxy;
import com.ls.model.Model;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.model.profile.Credentials;
import com.briredor.model.profile.Profile;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.snipsnapapp.BrireDorApp;

/**
 * Looks up current-user details for analytics. When no profile proxy or profile is loaded, each
 * lookup returns VALUE_UNKNOWN or null instead of throwing.
 */
public class BrireDorUserInfoUtils {
  
  /**
   * Returned by the int lookups when no profile is loaded; a real value of -1 looks the same.
   */
  public final static int VALUE_UNKNOWN = -1;
  private final static String TAG = BrireDorUserInfoUtils.class.getName();
  
  /**
   * @return True if user has avatar
   */
  public static boolean hasAvatar() {
    boolean hasAvatar = false;
    
    final Profile profile = getProfile();
    
    if (profile != null) {
      // A null or empty avatar URL counts as no avatar.
      hasAvatar = !TextUtils.isEmpty(profile.getAvatar_image_url());
    }
    
    return hasAvatar;
  }
  
  /**
   * @return Coupon count or {@value #VALUE_UNKNOWN} if not found
   */
  public static int getCouponCount() {
    int couponCount = VALUE_UNKNOWN;
    
    final Profile profile = getProfile();
    
    if (profile != null) {
      couponCount = profile.getNum_coupons();
    }
    
    return couponCount;
  }
  
  /**
   * @return userID or {@value #VALUE_UNKNOWN} if not found
   */
  public static int getUserId() {
    int userId = VALUE_UNKNOWN;
    
    final Profile profile = getProfile();
    
    if (profile != null) {
      userId = profile.getUser_id();
    }
    
    return userId;
  }
  
  /**
   * @return The String or {@value null} if not found
   */
  public static String getAdvertisingId() {
    String advertisingId = null;
    
    try {
      // getAdvertisingIdInfo blocks and throws if called on the main thread. Any failure is
      // reported and gives null.
      final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(BrireDorApp.getAppContext());
      
      if(info != null) {
        advertisingId = info.getId();
      }
    }  catch(final Exception e) {
      ExternalAnalytics.trackError(TAG, e);
    }
    
    return advertisingId;
  }
  
  /**
   * @return The String or {@value null} if not found
   */
  public static String getDeviceId() {
    // ANDROID_ID from Settings.Secure; the result may be null.
    return Settings.Secure.getString(BrireDorApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
  }
  
  /**
   * @return The String or {@value null} if not found
   */
  public static String getEmail() {
    String email = null;
    
    // Only a ProfileProxy registered as "profile.proxy" is used; anything else gives a null email.
    final IProxy proxy = Model.instance().getProxy("profile.proxy");
    
    if(proxy instanceof  ProfileProxy) {
      final ProfileProxy profileProxy = (ProfileProxy) proxy;
      
      if(profileProxy != null) {
        final Credentials credentials = profileProxy.getCredentials();
        
        if(credentials != null) {
          // The email is the credentials' username.
          email = credentials.getUsername();
        }
      }
    }
    
    return email;
  }
  
  /**
   * @return The String or {@value null} if not found
   */
  public static String getFirstName() {
    String firstName = null;
    
    final Profile profile = getProfile();
    
    if(profile != null) {
      firstName = profile.getFirst_name();
    }
    
    return firstName;
  }
  
  /**
   * @return The String or {@value null} if not found
   */
  public static String getLastName() {
    String lastName = null;
    
    final Profile profile = getProfile();
    
    if(profile != null) {
      lastName = profile.getLast_name();
    }
    
    return lastName;
  }
  
  /**
   * @return The String or {@value null} if not found
   */
  public static String getFullName() {
    String fullName = null;
    
    final Profile profile = getProfile();
    
    if(profile != null) {
      fullName = profile.getFullName();
    }
    
    return fullName;
  }
  
  /**
   * @return The profile or {@value null}
   */
  private static Profile getProfile() {
    Profile profile = null;
    
    // Same proxy key as getEmail; a missing or differently typed proxy gives null.
    final IProxy proxy = Model.instance().getProxy("profile.proxy");
    
    if(proxy instanceof  ProfileProxy) {
      final ProfileProxy profileProxy = (ProfileProxy) proxy;
      
      if(profileProxy != null) {
        profile = profileProxy.getProfile();
      }
    }
    
    return profile;
  }
  
}
