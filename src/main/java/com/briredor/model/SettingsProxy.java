package com.briredor.model;

import android.content.Context;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.ls.model.AppSettings;
import com.ls.model.Proxy;
import com.briredor.model.config.Config;
import com.briredor.snipsnapapp.ExpirationEnum;
import com.briredor.utils.Log;

/**
 * Proxy contains the settings made by the user.
 */
public final class SettingsProxy extends Proxy {

    /**
     * Name of this model
     */
    public static final String NAME = "settings.proxy";

    /**
     * These fields cache AppSettings values. Each setter writes both the field and the stored
     * setting, so getters never touch storage.
     */
    private boolean trackLocation;
    private boolean isExpNotificationsOn;
    private ExpirationEnum expirationTime;
    private boolean postActivityTwitter;
    private boolean postActivityFacebook;
    private boolean shareMyCoupons;
    private boolean keepCouponsPrivate;
    private boolean deleteExpiredCoupons;
    private boolean isSoundEffectsOn;
    private boolean beaconsEnabled;
    /**
     * Built once in initialize; null until then.
     */
    private String userAgent;
    /**
     * The connection flags are memory only. Initialize does not load them and their setters do not
     * persist them, so every new proxy starts with both false.
     */
    private boolean connectedTwitter;
    private boolean connectedFacebook;

    private Config  config;

    public SettingsProxy() {
        super(NAME);
    }

    /**
     * Must run before the getters are used; until then they return false or null. Values are read
     * once here, so later changes made directly through AppSettings are not seen.
     */
    public void initialize(Context theContext) {
        trackLocation = AppSettings.isTrackLocation(theContext);
        beaconsEnabled = AppSettings.areBeaconsEnabled(theContext);
        isExpNotificationsOn = AppSettings.isExpNotificationsOn(theContext);
        expirationTime = AppSettings.getExpirationTime(theContext);
        postActivityTwitter = AppSettings.getPostActivityTwitter(theContext);
        postActivityFacebook = AppSettings.getPostActivityFacebook(theContext);
        shareMyCoupons = AppSettings.getShareMyCoupons(theContext);
        keepCouponsPrivate =  AppSettings.getKeepCouponsPrivate(theContext);
        deleteExpiredCoupons = AppSettings.getDeleteExpiredCoupons(theContext);
        isSoundEffectsOn = AppSettings.getSoundEffectsOn(theContext);

        // Yields "BrireDor Android/<versionName> (<Build.MODEL>; <Build.VERSION.RELEASE>)".
        // Example: versionName "3.0", model "Nexus 5" and release "4.4" give "BrireDor Android/3.0
        // (Nexus 5; 4.4)".
        StringBuilder builder =  new StringBuilder();
        builder.append("BrireDor Android/");
        // A failed version lookup is reported but not fatal. The string is still built, just with
        // nothing after the slash.
        try {
            String versionName = theContext.getPackageManager().getPackageInfo(theContext.getPackageName(), 0).versionName;
            builder.append(versionName);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(NAME, "Unable to get version name", e);
        }
        builder.append(" ");
        builder.append("(").append(Build.MODEL);
        builder.append("; ").append(Build.VERSION.RELEASE);
        builder.append(")");
        userAgent = builder.toString();

        // Restores config from storage on each initialize, replacing any Config given earlier
        // through setConfig.
        config = new Config();
        config.restore(theContext);
    }

    /**
     * @return true if track location is on, false otherwise
     */
    public boolean isTrackLocation() {
        return trackLocation;
    }

    /**
     * Sets the value of track location
     * @param theContext
     * @param trackLocation the new value
     */
    public void setTrackLocation(Context theContext, boolean trackLocation) {
        this.trackLocation = trackLocation;
        AppSettings.setTrackLocation(theContext, trackLocation);
    }

    /**
     * @return true, if beacon recognition is on
     */
    public boolean areBeaconsEnabled() {
        return beaconsEnabled;
    }

    /**
     * Sets the value of enabling beacons
     * @param context context
     * @param enabled the new value
     */
    public void setBeaconsEnabled(Context context, boolean enabled) {
        this.beaconsEnabled = enabled;
        AppSettings.setBeaconsEnabled(context, enabled);
    }

    /**
     * @return true if expiration notifications is on, false otherwise
     */
    public boolean isExpNotificationsOn() {
        return isExpNotificationsOn;
    }

    /**
     * Sets the value of the expiration notifications
     * @param theContext
     * @param isExpNotificationsOn true, if expiration notification should be on, false otherwise
     */
    public void setExpNotificationsOn(Context theContext, boolean isExpNotificationsOn) {
        this.isExpNotificationsOn = isExpNotificationsOn;
        AppSettings.expNotificationsOn(theContext, isExpNotificationsOn);
    }

    /**
     * @return the expiration time of the coupons
     */
    public ExpirationEnum getExpirationTime() {
        return expirationTime;
    }

    /**
     * Sets the expiration time
     * @param theContext
     * @param expirationTime expiration time
     */
    public void setExpirationTime(Context theContext, ExpirationEnum expirationTime) {
        this.expirationTime = expirationTime;
        AppSettings.expirationTime(theContext, expirationTime);
    }

    /**
     * @return true, if the post activity for Twitter is on, false otherwise
     */
    public boolean isPostActivityTwitter() {
        return postActivityTwitter;
    }

    /**
     * Sets the post activity on twitter
     * @param theContext
     * @param postActivityTwitter true, if should post activity in Twitter, false otherwise
     */
    public void setPostActivityTwitter(Context theContext, boolean postActivityTwitter) {
        this.postActivityTwitter = postActivityTwitter;
        AppSettings.setPostActivityTwitter(theContext, postActivityTwitter);
    }

    /**
     * @return true, if should post activity in Facebook, false otherwise
     */
    public boolean isPostActivityFacebook() {
        return postActivityFacebook;
    }

    /**
     * Sets the post activity on Facebook
     * @param theContext
     * @param postActivityFacebook true, if should post activity in Facebook, false otherwise
     */
    public void setPostActivityFacebook(Context theContext, boolean postActivityFacebook) {
        this.postActivityFacebook = postActivityFacebook;
        AppSettings.setPostActivityFacebook(theContext, postActivityFacebook);
    }

    /**
     * @return true, if should share my coupons in some way, false otherwise
     */
    public boolean isShareMyCoupons() {
        return shareMyCoupons;
    }

    /**
     * Sets the share my coupons flag
     * @param theContext
     * @param shareMyCoupons true, if coupons should be shared, false otherwise
     */
    public void setShareMyCoupons(Context theContext, boolean shareMyCoupons) {
        this.shareMyCoupons = shareMyCoupons;
        AppSettings.setShareMyCoupons(theContext, shareMyCoupons);
    }

    /**
     * @return true, if coupons should be kept private, false otherwise
     */
    public boolean isKeepCouponsPrivate() {
        return keepCouponsPrivate;
    }

    /**
     * Sets the coupons as private
     * @param theContext
     * @param keepCouponsPrivate
     */
    public void setKeepCouponsPrivate(Context theContext, boolean keepCouponsPrivate) {
        this.keepCouponsPrivate = keepCouponsPrivate;
        AppSettings.setKeepCouponsPrivate(theContext, keepCouponsPrivate);
    }

    /**
     * @return true, if the coupons should be deleted after they're expired, false otherwise
     */
    public boolean isDeleteExpiredCoupons() {
        return deleteExpiredCoupons;
    }

    /**
     * Sets the flag if expired coupons should be deleted
     * @param theContext
     * @param hideExpiredCoupons
     */
    public void setDeleteExpiredCoupons(Context theContext, boolean hideExpiredCoupons) {
        this.deleteExpiredCoupons = hideExpiredCoupons;
        AppSettings.setDeleteExpiredCoupons(theContext, hideExpiredCoupons);
    }

    /**
     * @return true, if sound effects should be used, false otherwise
     */
    public boolean isSoundEffectsOn() {
        return isSoundEffectsOn;
    }

    /**
     * Set the usage of the sound effects
     * @param theContext
     * @param isSoundEffectsOn new value of the flag
     */
    public void setSoundEffectsOn(Context theContext, boolean isSoundEffectsOn) {
        this.isSoundEffectsOn = isSoundEffectsOn;
        AppSettings.setSoundEffectsOn(theContext, isSoundEffectsOn);
    }

    /**
     * @return true, if connected to twitter, false otherwise
     */
    public boolean isConnectedTwitter() {
        return connectedTwitter;
    }

    /**
     * Sets the state of twitter connection
     * @param connectedTwitter
     */
    public void setConnectedTwitter(boolean connectedTwitter) {
        this.connectedTwitter = connectedTwitter;
    }

    /**
     * @return true, if connected to facebook, false otherwise
     */
    public boolean isConnectedFacebook() {
        return connectedFacebook;
    }

    /**
     * Sets the state of facebook connection
     * @param connectedFacebook
     */
    public void setConnectedFacebook(boolean connectedFacebook) {
        this.connectedFacebook = connectedFacebook;
    }

    /**
     * @return the user agent string built from the app version and device info
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Null until initialize or setConfig has run.
     */
    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }
}
