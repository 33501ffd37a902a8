/*
 * Lets the user enter a new password and sends it as the "password" field of a profile update. A
 * tap on the send button reads the trimmed field and wraps it in a one-entry list. That list goes
 * to BrireDorWebApiAccessor.updateProfile, whose callbacks run on the UI thread. The activity
 * finishes right after the request is started. A non-null result stores the password in the
 * profile proxy, and the back key is consumed while this screen is shown.
 */
package com.briredor.snipsnapapp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.https.util.ContentBody;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.https.util.StringContentBody;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.utils.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

/**
 * activity for creating a new password
 *
 */
public class NewPasswordActivity extends BaseActivity {

	private static final String TAG = NewPasswordActivity.class.getName();

	public static final String PASSWORD_RESET_EXTRA = "password.reset.extra";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BrireDorUsersStateUtils.addScreenViewed("New Password");

		setActionbarTitle(getString(R.string.new_password));

		initWidgets();
	}

	@Override
	public int getContentView() {
		return R.layout.new_password;
	}

	private void initWidgets() {
		Button btnGo = (Button) findViewById(R.id.buttonSend);
		btnGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// finish() follows straight after the request is started, without waiting for
				// either callback.
				doResetPassword();

				finish();
			}
		});
	}

	/**
	 * Both callbacks post to the UI thread because they touch toasts and views. Errors reported by
	 * the callback and errors thrown while starting the request both show the same offline
	 * message; thrown errors are also logged to Crashlytics.
	 */
	private void doSendPass(List<AbstractMap.SimpleEntry<String, ContentBody>> listEntries) {
		try {
			BrireDorWebApiAccessor.updateProfile(listEntries,
					new BrireDorResultListener<String>() {
						@Override
						public void onResult(final String data) {

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									 onPassSent(data);
								}
							});
						}

						@Override
						public void onError(BrireDorWebException error) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(NewPasswordActivity.this, "The internet connection appears to be offline",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					});
		} catch (BrireDorWebException e) {
			Crashlytics.logException(e);
			e.printStackTrace();

			Toast.makeText(this, "The internet connection appears to be offline",
					Toast.LENGTH_LONG).show();
		}
	}

	private void doResetPassword() {

		EditText editEmail = (EditText) findViewById(R.id.textPass);

		// Trimmed, so " abc " is sent as "abc"; an empty field is sent as an empty string.
		String pass = editEmail.getText().toString().trim();

		List<AbstractMap.SimpleEntry<String, ContentBody>> listEntries = new ArrayList<AbstractMap.SimpleEntry<String, ContentBody>>();

		listEntries.add(new AbstractMap.SimpleEntry<String, ContentBody>("password", new StringContentBody(pass)));

		doSendPass(listEntries);
	}

	/**
	 * Reads the field again rather than keeping the value that was sent; a null result leaves the
	 * profile proxy unchanged.
	 */
	private void onPassSent(String result) {
		Log.d(TAG, result);

		if (result != null) {
			EditText editEmail = (EditText) findViewById(R.id.textPass);
			String pass = editEmail.getText().toString().trim();
			ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
			proxy.updatePass(pass);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so this screen is left only through the send
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
