// Stand-in for com.tjeannin.apprate.AppRate (the AppRate library, com.tjeannin:apprate, not served).
// A small working replacement with the members the app calls: it counts launches and the days since
// the first one in SharedPreferences and shows the rate dialog once both minimums are reached.
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRate implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	public static final String SHARED_PREFS_NAME = "apprate_prefs";
	public static final String PREF_LAUNCH_COUNT = "launch_count";
	public static final String PREF_DATE_FIRST_LAUNCH = "date_firstlaunch";
	public static final String PREF_DONT_SHOW_AGAIN = "dont_show_again";
	public static final String PREF_APP_HAS_CRASHED = "pref_app_has_crashed";

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final Activity hostActivity;
	private final SharedPreferences preferences;
	private AlertDialog.Builder dialogBuilder;
	private long minLaunchesUntilPrompt;
	private long minDaysUntilPrompt;
	private boolean showIfHasCrashed = true;

	public AppRate(Activity hostActivity) {
		this.hostActivity = hostActivity;
		this.preferences = hostActivity.getSharedPreferences(SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
	}

	public AppRate setCustomDialog(AlertDialog.Builder customBuilder) {
		dialogBuilder = customBuilder;
		return this;
	}

	public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt) {
		this.minDaysUntilPrompt = minDaysUntilPrompt;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
		this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
		return this;
	}

	public AppRate setShowIfAppHasCrashed(boolean showIfCrash) {
		this.showIfHasCrashed = showIfCrash;
		return this;
	}

	/**
	 * Counts this launch and shows the dialog when the launches and days set are reached.
	 */
	public void init() {
		if (preferences.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
			return;
		}
		if (!showIfHasCrashed) {
			initExceptionHandler();
			if (preferences.getBoolean(PREF_APP_HAS_CRASHED, false)) {
				return;
			}
		}

		final SharedPreferences.Editor editor = preferences.edit();
		final long launchCount = preferences.getLong(PREF_LAUNCH_COUNT, 0) + 1;
		editor.putLong(PREF_LAUNCH_COUNT, launchCount);
		long firstLaunch = preferences.getLong(PREF_DATE_FIRST_LAUNCH, 0);
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(PREF_DATE_FIRST_LAUNCH, firstLaunch);
		}
		editor.commit();

		if (launchCount >= minLaunchesUntilPrompt
				&& System.currentTimeMillis() >= firstLaunch + minDaysUntilPrompt * DAY_MILLIS) {
			showDialog();
		}
	}

	private void initExceptionHandler() {
		final Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof CrashRecorder) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashRecorder(preferences, current));
	}

	private void showDialog() {
		if (hostActivity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = dialogBuilder;
		if (builder == null) {
			final String appName = hostActivity.getString(R.string.app_name);
			builder = new AlertDialog.Builder(hostActivity)
					.setTitle("Rate " + appName)
					.setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
					.setPositiveButton("Rate it !", null)
					.setNeutralButton("Remind me later", null)
					.setNegativeButton("No thanks", null);
		}
		final AlertDialog dialog = builder.create();
		dialog.setOnCancelListener(this);
		dialog.show();
		// The builder's buttons keep their texts; their clicks are routed here.
		rebindButton(dialog, DialogInterface.BUTTON_POSITIVE);
		rebindButton(dialog, DialogInterface.BUTTON_NEUTRAL);
		rebindButton(dialog, DialogInterface.BUTTON_NEGATIVE);
	}

	private void rebindButton(AlertDialog dialog, int which) {
		if (dialog.getButton(which) != null && dialog.getButton(which).getText() != null
				&& dialog.getButton(which).getText().length() > 0) {
			dialog.setButton(which, dialog.getButton(which).getText(), this);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final SharedPreferences.Editor editor = preferences.edit();
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			openStorePage();
			editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			remindLater(editor);
			break;
		default:
			break;
		}
		editor.commit();
		dialog.dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		final SharedPreferences.Editor editor = preferences.edit();
		remindLater(editor);
		editor.commit();
	}

	/** Starts counting launches and days again from now. */
	private void remindLater(SharedPreferences.Editor editor) {
		editor.putLong(PREF_DATE_FIRST_LAUNCH, System.currentTimeMillis());
		editor.putLong(PREF_LAUNCH_COUNT, 0);
	}

	private void openStorePage() {
		final String packageName = hostActivity.getPackageName();
		try {
			hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			hostActivity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/** Records a crash, so that setShowIfAppHasCrashed(false) keeps the prompt away afterwards. */
	private static final class CrashRecorder implements Thread.UncaughtExceptionHandler {
		private final SharedPreferences preferences;
		private final Thread.UncaughtExceptionHandler next;

		CrashRecorder(SharedPreferences preferences, Thread.UncaughtExceptionHandler next) {
			this.preferences = preferences;
			this.next = next;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			try {
				preferences.edit().putBoolean(PREF_APP_HAS_CRASHED, true).commit();
			} finally {
				if (next != null) {
					next.uncaughtException(thread, ex);
				}
			}
		}
	}
}
