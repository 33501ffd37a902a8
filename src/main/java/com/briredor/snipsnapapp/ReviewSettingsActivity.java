/*
 * Shows the first-run settings screen with four toggles. When the Complete button is pressed, each
 * toggle's state is saved through the SettingsProxy held by Model. The reminder and location
 * services are started for the toggles that are checked. The app's launcher activity is then
 * opened with CLEAR_TOP, and this activity returns RESULT_OK and finishes.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.ls.model.Model;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.model.SettingsProxy;
import com.briredor.locationlistener.LocationMonitorService;
import com.briredor.services.ReminderService;

/**
 * The activity that lets users review the settings.
 */
public class ReviewSettingsActivity extends BaseActivity {

	//**********************************************************************************************
	// PRIVATE FIELDS
	//**********************************************************************************************

	private static final String TAG = ReviewSettingsActivity.class.getName();

	//**********************************************************************************************
	// LIFECYCLE
	//**********************************************************************************************

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the flag is already in place when the base class's
		// onCreate runs.
		setShouldMenuDrawerBeAdded(false);

        super.onCreate(savedInstanceState);
		BrireDorUsersStateUtils.addScreenViewed("Review Settings");

		setActionbarTitle(getString(R.string.review_settings));

		// Complete button listener
		initWidget();
    }

	/**
	 * The layout must contain button1, brireDor, facebook, expiration and store, since those views
	 * are looked up and cast to CompoundButton or Button without checks.
	 */
	@Override
	public int getContentView() {
		return R.layout.review_settings;
	}

	//**********************************************************************************************
	// INITIALIZE WIDGET
	//**********************************************************************************************

	private void initWidget() {

		// Complete button
		Button btnCompleted = (Button)findViewById(android.R.id.button1);
		// The settings are saved and the next activity started first. Only then is the result set
		// and this activity finished.
		btnCompleted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMainTabbedActivity();
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	//**********************************************************************************************
	// MORE PRIVATE METHODS
	//**********************************************************************************************

	private void startMainTabbedActivity() {

		// Post on briredor checkbox
		CompoundButton checkPostToSS = (CompoundButton)findViewById(R.id.brireDor);

		// Post to fb checkbox
		CompoundButton checkBoxPostToFB = (CompoundButton)findViewById(R.id.facebook);

		// Expiration reminders checkbox
		CompoundButton checkBoxExpReminders = (CompoundButton)findViewById(R.id.expiration);

		// Instore reminders checkbox
		CompoundButton checkBoxInStoeeReminders = (CompoundButton)findViewById(R.id.store);

		// The proxy is looked up by the "settings.proxy" key and cast; each setter below receives
		// the application context, not this activity.
		SettingsProxy proxy = (SettingsProxy)Model.instance().getProxy("settings.proxy");
		// The four toggles map one to one onto share-coupons, post-to-Facebook,
		// expiration-notifications and track-location settings.
		proxy.setShareMyCoupons(getApplicationContext(), checkPostToSS.isChecked());
		proxy.setPostActivityFacebook(getApplicationContext(), checkBoxPostToFB.isChecked());
		proxy.setExpNotificationsOn(getApplicationContext(), checkBoxExpReminders.isChecked());
		proxy.setTrackLocation(getApplicationContext(), checkBoxInStoeeReminders.isChecked());

		// start the service if the expiration notifications is ticked
		if(checkBoxExpReminders.isChecked()) {
			// Unchecking a toggle here only saves the setting; it does not stop a service that is
			// already running.
			startService(new Intent(getApplicationContext(), ReminderService.class));
		}
		if(checkBoxInStoeeReminders.isChecked()) {
			startService(new Intent(getApplicationContext(), LocationMonitorService.class));
		}

		// Go to the main activity
		Intent intent = ClearStackLauncherActivity.newInstanceIntentForLaunch(this);
		// setFlags replaces any flags the factory method put on the intent with CLEAR_TOP alone.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
