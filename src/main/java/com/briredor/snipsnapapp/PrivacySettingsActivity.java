/*
 * Shows a single switch bound to the "keep coupons private" setting of the settings proxy. Each
 * toggle is written back at once, with the activity passed along as context.
 */
package com.briredor.snipsnapapp;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.ls.model.Model;
import com.ls.widget.Switch;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.model.SettingsProxy;

/**
 * activity for checking the privacy of the profile
 *
 */
public class PrivacySettingsActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = PrivacySettingsActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BrireDorUsersStateUtils.addScreenViewed("Privacy");

		setActionbarTitle(getString(R.string.privacy));

		initWidgets();
	}

	@Override
	public int getContentView() {
		return R.layout.settings_privacy;
	}

	private void initWidgets() {
		final SettingsProxy proxy = (SettingsProxy) Model.instance().getProxy("settings.proxy");

		Switch privacy = (Switch) findViewById(R.id.switchPrivacy);
		// The initial state is set before the listener is attached, so loading the stored value
		// does not trigger a write.
		privacy.setChecked(proxy.isKeepCouponsPrivate());
		privacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean checked) {

				proxy.setKeepCouponsPrivate(PrivacySettingsActivity.this, checked);
			}
		});
	}

	/**
	 * Clicks delivered to this listener do nothing.
	 */
	@Override
	public void onClick(View v) {

	}
}
