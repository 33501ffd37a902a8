/*
 * Holds the app's feature flags, ad settings and an optional launch page or alert, filled either
 * through the long constructor or one setter at a time. save writes eleven feature booleans plus
 * the three ad settings to AppSettings, and restore reads those same keys back, defaulting each
 * boolean to false when it is absent. Neither touches the threshold, five other flags or the
 * launch fields. notifType records which launch kind applies, and setLaunch_page, getLaunch_alert
 * and clearLaunchPage change it as a side effect.
 */
package com.briredor.model.config;

import android.content.Context;

import com.ls.model.AppSettings;
import com.briredor.utils.Log;

import java.util.List;

public class Config {

	/**
	 * AppSettings keys used by save and restore; each key string matches the name of the field it
	 * stores. MOPUB_AD_UNIT_IDS holds a string list, all the others hold booleans.
	 */
	public static final String BARCODE_DETECTION_ENABLED = "barcode_detection_enabled";
	public static final String BROWSE_MODE_ENABLED = "browse_mode_enabled";
	public static final String CAMERA_HOLD_STEADY_ENABLED = "camera_hold_steady_enabled";
	public static final String DISCOVER_DEFAULTS_TO_FEATURED = "discover_defaults_to_featured";
	public static final String GROUP_FEATURED = "group_featured";
	public static final String HIDE_NAV_ENABLED = "hide_nav_enabled";
	public static final String HOLD_STEADY_ENABLED = "hold_steady_enabled";
	public static final String MOPUB_AD_UNIT_IDS = "mopub_ad_unit_ids";
	public static final String MOPUB_ENABLED = "mopub_enabled";
	public static final String MOPUB_SDK_ENABLED = "mopub_sdk_enabled";
	public static final String NEAR_ME_ENABLED = "near_me_enabled";
	public static final String RECOMENDED_ENABLED = "recommended_enabled";
	public static final String SAMSUNG_WALLET_ENABLED = "samsung_wallet_enabled";
	public static final String SHOW_STARS = "show_stars";

	private static final String TAG = Config.class.getSimpleName();

	// Configuration values
	private boolean discover_defaults_to_featured;
	private boolean group_featured;
	private boolean show_stars;
	private boolean hold_steady_enabled;
	private boolean camera_hold_steady_enabled;
	private boolean browse_mode_enabled;
	private boolean barcode_detection_enabled;
	private boolean hide_nav_enabled;
	private boolean samsung_wallet_enabled;
	private boolean near_me_enabled;
	private boolean recommended_enabled;

	/**
	 * This flag, the four after it and the threshold are set only through the constructor or their
	 * setters; save and restore leave them alone.
	 */
	private boolean barcode_hint_enabled;

	private boolean artisan_enabled;

	private boolean every_signal_enabled;

	private boolean mfr_alert_enabled;

	private boolean advanced_search_enabled;

	private float camera_hold_steady_threshold;

	private boolean mopub_enabled;

	/**
	 * Stays null after the default constructor until it is set or restored; save hands whatever it
	 * holds to AppSettings.saveStringList.
	 */
	private List<String> mopub_ad_unit_ids;

	private boolean mopub_sdk_enabled;

	// launch_alert or launch_page?
	private NotificationType notifType = NotificationType.NONE;

	// type == PAGE
	private LaunchPage launch_page;

	// type == ALERT
	private LaunchAlert launch_alert;

	public Config() {

	}

	/**
	 * Copies each argument into its field; every_signal_boolean fills every_signal_enabled and
	 * mopub_ad_units fills mopub_ad_unit_ids. notifType is stored as given and is not checked
	 * against which launch objects are non-null.
	 */
	public Config(boolean discover_defaults_to_featured,
			boolean group_featured, boolean show_stars,
			boolean hold_steady_enabled, boolean camera_hold_steady_enabled,
			boolean browse_mode_enabled, boolean barcode_detection_enabled,
			boolean hide_nav_enabled, boolean samsung_wallet_enabled,
			boolean near_me_enabled, boolean recommended_enabled,
			boolean barcode_hint_enabled, boolean artisan_enabled,
			boolean every_signal_boolean, boolean mfr_alert_enabled,
			boolean advanced_search_enabled, float camera_hold_steady_threshold,
			boolean mopub_enabled, List<String> mopub_ad_units,
			boolean mopub_sdk_enabled, NotificationType notifType,
			LaunchPage launch_page, LaunchAlert launch_alert) {

		super();

		this.discover_defaults_to_featured = discover_defaults_to_featured;
		this.group_featured = group_featured;
		this.show_stars = show_stars;
		this.hold_steady_enabled = hold_steady_enabled;
		this.camera_hold_steady_enabled = camera_hold_steady_enabled;
		this.browse_mode_enabled = browse_mode_enabled;
		this.barcode_detection_enabled = barcode_detection_enabled;
		this.hide_nav_enabled = hide_nav_enabled;
		this.samsung_wallet_enabled = samsung_wallet_enabled;
		this.near_me_enabled = near_me_enabled;
		this.recommended_enabled = recommended_enabled;
		this.barcode_hint_enabled = barcode_hint_enabled;
		this.artisan_enabled = artisan_enabled;
		this.every_signal_enabled = every_signal_boolean;
		this.mfr_alert_enabled = mfr_alert_enabled;
		this.advanced_search_enabled = advanced_search_enabled;
		this.camera_hold_steady_threshold = camera_hold_steady_threshold;
		this.mopub_enabled = mopub_enabled;
		this.mopub_ad_unit_ids = mopub_ad_units;
		this.mopub_sdk_enabled = mopub_sdk_enabled;
		this.notifType = notifType;
		this.launch_page = launch_page;
		this.launch_alert = launch_alert;
	}

	public boolean isDiscover_defaults_to_featured() {
		return discover_defaults_to_featured;
	}

	public void setDiscover_defaults_to_featured(
			boolean discover_defaults_to_featured) {
		this.discover_defaults_to_featured = discover_defaults_to_featured;
	}

	public boolean isGroup_featured() {
		return group_featured;
	}

	public void setGroup_featured(boolean group_featured) {
		this.group_featured = group_featured;
	}

	public boolean isShow_stars() {
		return show_stars;
	}

	public void setShow_stars(boolean show_stars) {
		this.show_stars = show_stars;
	}

	public boolean isHold_steady_enabled() {
		return hold_steady_enabled;
	}

	public void setHold_steady_enabled(boolean hold_steady_enabled) {
		this.hold_steady_enabled = hold_steady_enabled;
	}

	public boolean isCamera_hold_steady_enabled() {
		return camera_hold_steady_enabled;
	}

	public void setCamera_hold_steady_enabled(
			boolean camera_hold_steady_enabled) {
		this.camera_hold_steady_enabled = camera_hold_steady_enabled;
	}

	public boolean isBrowse_mode_enabled() {
		return browse_mode_enabled;
	}

	public void setBrowse_mode_enabled(boolean browse_mode_enabled) {
		this.browse_mode_enabled = browse_mode_enabled;
	}

	public boolean isBarcode_detection_enabled() {
		return barcode_detection_enabled;
	}

	public void setBarcode_detection_enabled(boolean barcode_detection_enabled) {
		this.barcode_detection_enabled = barcode_detection_enabled;
	}

	public boolean isHide_nav_enabled() {
		return hide_nav_enabled;
	}

	public void setHide_nav_enabled(boolean hide_nav_enabled) {
		this.hide_nav_enabled = hide_nav_enabled;
	}

	public NotificationType getNotifType() {
		return notifType;
	}

	public void setNotifType(NotificationType notifType) {
		this.notifType = notifType;
	}

	/**
	 * Falls back to launch_alert when no page is set, which compiles because LaunchAlert extends
	 * LaunchPage. The returned object may therefore be a LaunchAlert.
	 */
	public LaunchPage getLaunch_page() {
		return launch_page != null ? launch_page : launch_alert;
	}

	/**
	 * Also sets notifType to PAGE, even when the argument is null.
	 */
	public void setLaunch_page(LaunchPage launch_page) {
		setNotifType(NotificationType.PAGE);
		this.launch_page = launch_page;
	}

	public boolean isSamsung_wallet_enabled() {
		return samsung_wallet_enabled;
	}

	public void setSamsung_wallet_enabled(boolean samsung_wallet_enabled) {
		this.samsung_wallet_enabled = samsung_wallet_enabled;
	}

	public boolean isNear_me_enabled() {
		return near_me_enabled;
	}

	public void setNear_me_enabled(boolean near_me_enabled) {
		this.near_me_enabled = near_me_enabled;
	}

	public boolean isRecommended_enabled() {
		return recommended_enabled;
	}

	public void setRecommended_enabled(boolean recommended_enabled) {
		this.recommended_enabled = recommended_enabled;
	}

	/**
	 * Writes each persisted field under its key constant. The launch fields, the threshold and the
	 * five flags from barcode_hint_enabled to advanced_search_enabled are not written, so a later
	 * restore leaves them at whatever the object already held.
	 */
	public void save(Context context) {
		AppSettings.saveBoolean(BARCODE_DETECTION_ENABLED, context,
				barcode_detection_enabled);
		AppSettings.saveBoolean(BROWSE_MODE_ENABLED, context,
				browse_mode_enabled);
		AppSettings.saveBoolean(CAMERA_HOLD_STEADY_ENABLED, context,
				camera_hold_steady_enabled);
		AppSettings.saveBoolean(DISCOVER_DEFAULTS_TO_FEATURED, context,
				discover_defaults_to_featured);
		AppSettings.saveBoolean(GROUP_FEATURED, context, group_featured);
		AppSettings.saveBoolean(HIDE_NAV_ENABLED, context, hide_nav_enabled);
		AppSettings.saveBoolean(HOLD_STEADY_ENABLED, context,
				hold_steady_enabled);
		AppSettings.saveBoolean(SHOW_STARS, context, show_stars);
		AppSettings.saveBoolean(SAMSUNG_WALLET_ENABLED, context,
				samsung_wallet_enabled);
		AppSettings.saveBoolean(NEAR_ME_ENABLED, context, near_me_enabled);
		AppSettings.saveBoolean(RECOMENDED_ENABLED, context, recommended_enabled);

		AppSettings.saveBoolean(MOPUB_ENABLED, context, mopub_enabled);
		AppSettings.saveBoolean(MOPUB_SDK_ENABLED, context, mopub_sdk_enabled);
		AppSettings.saveStringList(MOPUB_AD_UNIT_IDS, context, mopub_ad_unit_ids);
	}

	/**
	 * Reads back the same fourteen keys that save writes and overwrites those fields; a boolean
	 * missing from storage becomes false. The ad unit list is whatever AppSettings.getStringList
	 * returns.
	 */
	public void restore(Context context) {
		barcode_detection_enabled = AppSettings.getBoolean(
				BARCODE_DETECTION_ENABLED, context, false);
		browse_mode_enabled = AppSettings.getBoolean(BROWSE_MODE_ENABLED,
				context, false);
		camera_hold_steady_enabled = AppSettings.getBoolean(
				CAMERA_HOLD_STEADY_ENABLED, context, false);
		discover_defaults_to_featured = AppSettings.getBoolean(
				DISCOVER_DEFAULTS_TO_FEATURED, context, false);
		group_featured = AppSettings.getBoolean(GROUP_FEATURED, context, false);
		hide_nav_enabled = AppSettings.getBoolean(HIDE_NAV_ENABLED, context, false);
		hold_steady_enabled = AppSettings.getBoolean(HOLD_STEADY_ENABLED,
				context, false);
		show_stars = AppSettings.getBoolean(SHOW_STARS, context, false);
		samsung_wallet_enabled = AppSettings.getBoolean(SAMSUNG_WALLET_ENABLED,
				context, false);
		near_me_enabled = AppSettings.getBoolean(NEAR_ME_ENABLED, context, false);
		recommended_enabled = AppSettings.getBoolean(RECOMENDED_ENABLED, context, false);

		mopub_enabled = AppSettings.getBoolean(MOPUB_ENABLED,
				context, false);
		mopub_ad_unit_ids = AppSettings
				.getStringList(MOPUB_AD_UNIT_IDS, context);
		mopub_sdk_enabled = AppSettings.getBoolean(MOPUB_SDK_ENABLED, context, false);

	}

	/**
	 * Resets only the page side. launch_alert is kept, so afterwards getLaunch_page returns the
	 * alert if one was set, while notifType reads NONE.
	 */
	public void clearLaunchPage() {
		Log.d(TAG, "notifType : " + notifType);
		launch_page = null;
		notifType = NotificationType.NONE;
	}

	/**
	 * Reading the alert also switches notifType to ALERT, even when the alert is null, so a call
	 * made only to inspect it still changes state.
	 */
	public LaunchAlert getLaunch_alert() {
		setNotifType(NotificationType.ALERT);
		return launch_alert;
	}

	/**
	 * Unlike setLaunch_page, this does not change notifType.
	 */
	public void setLaunch_alert(LaunchAlert launch_alert) {
		this.launch_alert = launch_alert;
	}

	public float getCamera_hold_steady_threshold() {
		return camera_hold_steady_threshold;
	}

	public void setCamera_hold_steady_threshold(
			float camera_hold_steady_threshold) {
		this.camera_hold_steady_threshold = camera_hold_steady_threshold;
	}

	public boolean isBarcode_hint_enabled() {
		return barcode_hint_enabled;
	}

	public void setBarcode_hint_enabled(boolean barcode_hint_enabled) {
		this.barcode_hint_enabled = barcode_hint_enabled;
	}

	public boolean isArtisan_enabled() {
		return artisan_enabled;
	}

	public void setArtisan_enabled(boolean artisan_enabled) {
		this.artisan_enabled = artisan_enabled;
	}

	public boolean isEvery_signal_enabled() {
		return every_signal_enabled;
	}

	public void setEvery_signal_enabled(boolean every_signal_enabled) {
		this.every_signal_enabled = every_signal_enabled;
	}

	public boolean isMfr_alert_enabled() {
		return mfr_alert_enabled;
	}

	public void setMfr_alert_enabled(boolean mfr_alert_enabled) {
		this.mfr_alert_enabled = mfr_alert_enabled;
	}

	public boolean isAdvanced_search_enabled() {
		return advanced_search_enabled;
	}

	public void setAdvanced_search_enabled(boolean advanced_search_enabled) {
		this.advanced_search_enabled = advanced_search_enabled;
	}
	
	public boolean isMopub_enabled() {
		return mopub_enabled;
	}

	public void setMopub_enabled(boolean mopub_enabled) {
		this.mopub_enabled = mopub_enabled;
	}

	public List<String> getMopub_ad_unit_ids() {
		return mopub_ad_unit_ids;
	}

	public void setMopub_ad_unit_ids(List<String> mopub_ad_units) {
		this.mopub_ad_unit_ids = mopub_ad_units;
	}

	public boolean isMopub_sdk_enabled() {
		return mopub_sdk_enabled;
	}

	public void setMopub_sdk_enabled(boolean mopub_sdk_enabled) {
		this.mopub_sdk_enabled = mopub_sdk_enabled;
	}

}
