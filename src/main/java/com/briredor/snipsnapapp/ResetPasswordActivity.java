/*
 * Lets a user request a password reset by e-mail. The send button and any editor action on the
 * e-mail field both call doResetPassword, which checks the trimmed address and builds the request
 * URL. It then shows a progress dialog and calls BrireDorWebApiAccessor.changePassword. Each
 * outcome (success callback, error callback or a thrown exception) dismisses the dialog unless the
 * activity is finishing, then passes a status code to onPassReset. That method finishes with
 * RESULT_OK on 200 and shows an error dialog otherwise.
 */
package com.briredor.snipsnapapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.utils.UIUtils;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the activity used to reset password for a user
 *
 */
public class ResetPasswordActivity extends BaseActivity {

	//*************************************************************************************************************
	// PRIVATE FIELDS
	//*************************************************************************************************************

	private static final String TAG = ResetPasswordActivity.class.getName();
	/**
	 * Replaced by a new dialog on every request; read by onStop and by the request callbacks.
	 */
	private ProgressDialog dialog;
	/**
	 * Assigned in initWidgets during onCreate; doResetPassword reads it, so both listeners depend
	 * on that having run.
	 */
	private EditText editEmail;
	
	//*************************************************************************************************************
	// PUBLIC FIELDS
	//*************************************************************************************************************
	
	public static final String PASSWORD_RESET_EXTRA = "password.reset.extra";

	//*************************************************************************************************************
	// LIFECYCLE
	//*************************************************************************************************************

	@Override
	protected void onStop() {
		// When the activity stops without finishing, a dialog that is still up is dismissed here;
		// when it is finishing, the dialog is left as is.
		if(dialog != null && !isFinishing()) {
			dialog.dismiss();
		}
		
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Called before super.onCreate, so the flag is already set when the base class's onCreate
		// runs.
		setShouldMenuDrawerBeAdded(false);

		super.onCreate(savedInstanceState);
		BrireDorUsersStateUtils.addScreenViewed("Reset Password");

		setActionbarTitle(getString(R.string.reset_password));

		// Initialize widget
		initWidgets();
	}

	/**
	 * The layout must contain buttonSend and textEmail, since initWidgets looks them up without
	 * null checks.
	 */
	@Override
	public int getContentView() {
		return R.layout.reset_password;
	}

	//*************************************************************************************************************
	// INITIALIZE WIDGETS
	//*************************************************************************************************************

	private void initWidgets(){
		// Go button
		Button btnGo = (Button)findViewById(R.id.buttonSend);
		btnGo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				doResetPassword();
			}
		});

		// Email edittext
		editEmail = (EditText)findViewById(R.id.textEmail);
		editEmail.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Any editor action, whatever its actionId, starts the reset once (a key's down
				// event), the same as the Go button.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					// Consumes key-up and other non-down events, so one key press does not start
					// two requests.
					return true;
				}
				// A null event (a plain IME action) or a key-down event reaches here.
				doResetPassword();
				return true;
			}});
	}

	private void doResetPassword() {
		String email = editEmail.getText().toString().trim();

		// validate email address
		if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			// An invalid address only shows a toast; no dialog appears and no request is made.
			showToastMessage("Invalid email address");
		} else {
			// email address is valid so request the reset
			List<SimpleEntry<String, String>> listEntries = new ArrayList<SimpleEntry<String,String>>();
			// The same list is used for the query string and is also passed to changePassword.
			listEntries.add(new SimpleEntry<String, String>("email", email));

			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(BrireDorWebApiAccessor.BASE_URL);
			strBuilder.append("/reset-password?");

			for(int i=0;i<listEntries.size();i++) {
				SimpleEntry<String, String>entry = listEntries.get(i);
				strBuilder.append(entry.getKey());
				strBuilder.append("=");
				strBuilder.append(Uri.encode(entry.getValue()));

				// '&' goes only between entries, so the single entry here gets none.
				if(i < listEntries.size() - 1) {
					strBuilder.append("&");
				}
			}

			dialog = new ProgressDialog(this);
			// Non-cancelable, so the user cannot close it; it only goes away through one of the
			// dismiss calls below or onStop.
			dialog.setCancelable(false);
			dialog.setMessage("Resetting password...");

			if (isFinishing() == false) {
				dialog.show();
			}

			try {
				BrireDorWebApiAccessor.changePassword(strBuilder.toString(), listEntries, new BrireDorResultListener<String>() {
					@Override
					public void onResult(String result) {
						if (null != dialog){
							if (isFinishing() == false) {
								dialog.dismiss();
							}
						}

						// Any successful result is treated as status 200, whatever the string
						// contains.
						onPassReset(200);
					}

					@Override
					public void onError(BrireDorWebException e) {
						if (null != dialog){
							if (isFinishing() == false) {
								dialog.dismiss();
							}
						}

						onPassReset(e.getStatusCode());
					}
				});
			} catch (BrireDorWebException e) {
				// destroy the dialog
				if(null != dialog) {
					if(isFinishing() == false) {
						dialog.dismiss();
					}
				}

				// A failure thrown here is logged and then reported through onPassReset.
				Crashlytics.logException(e);
				// Uses the exception's status code, so a connection failure reported as 0 shows
				// the no-connection message.
				onPassReset(e.getStatusCode());
			}
		}
	}

	//*************************************************************************************************************
	// MORE PRIVATE METHODS
	//*************************************************************************************************************

	private void onPassReset(int status) {
		// Only 200 closes the screen. 404 and 0 get specific messages, and every other code,
		// including 201, shows the generic server error.
		if(status == 200) {
			Intent intent = new Intent();
			intent.putExtra(PASSWORD_RESET_EXTRA, true);
			// The caller gets RESULT_OK with PASSWORD_RESET_EXTRA set to true.
			this.setResult(Activity.RESULT_OK, intent);
			finish();
		} else if(status == 404) {
			UIUtils.showErrorMessage(ResetPasswordActivity.this, "No Account Found", "A user could not be found for this e-mail");
		} else if(status == 0) {
			UIUtils.showErrorMessage(ResetPasswordActivity.this, "No Internet Connection", "Please, turn on your internet connection");
		} else {
			UIUtils.showErrorMessage(ResetPasswordActivity.this, null, "Internal server error");
		}
	}
	
}
