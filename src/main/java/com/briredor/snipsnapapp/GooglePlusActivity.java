/*
 * Base activity that runs a Google Play services client for Google+ sign-in and gives subclasses
 * account helpers. The client is built in onCreate, connected on every resume and disconnected on
 * stop. A sign-in click sets a waiting flag. It then either shows a progress dialog until a
 * connection callback arrives, or starts the resolution held from the last failure. A successful
 * resolution result reconnects, and onConnected then calls the subclass hook. Subclasses must
 * supply the tracking call that each click makes.
 */
package com.briredor.snipsnapapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;

public abstract class GooglePlusActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = GooglePlusActivity.class.getName();
	/**
	 * Request code for resolution screens; onActivityResult reconnects only when this code returns
	 * with RESULT_OK.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

	private GoogleApiClient mPlusClient;

	/**
	 * Last failure reported by the client; null means no failure is pending, so a click waits
	 * behind the progress dialog instead of starting a resolution.
	 */
	private  ConnectionResult mConnectionResult;

	private ProgressDialog mConnectionProgressDialog;

	/**
	 * Set by each click and cleared in onConnected, so only a click-driven connection reaches
	 * onUserInstigatedConnectionToGooglePlus from that callback.
	 */
	private boolean mIsWaitingToConnect = false;

	/**
	 * Computed once in onCreate; false hides the sign-in button rather than wiring it.
	 */
	private boolean mIsGooglePlusInstalledOnDevice = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mIsGooglePlusInstalledOnDevice = isGooglePlusInstalledOnDevice();

		// Declares the activity types the Plus API may write for this user.
		Plus.PlusOptions options = new Plus.PlusOptions.Builder().addActivityTypes(
				"http://schemas.google.com/AddActivity", "http://schemas.google.com/ReviewActivity").build();

		mPlusClient = new GoogleApiClient.Builder(this)
		.addApi(Plus.API, options)
		.addScope(Plus.SCOPE_PLUS_LOGIN)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.build();

		mConnectionProgressDialog = new ProgressDialog(this);
		mConnectionProgressDialog.setMessage("Signing in...");
	}

	@Override
	protected void onResume() {

		super.onResume();
		mPlusClient.connect();
	}

	@Override
	protected void onStop() {

		super.onStop();

		mPlusClient.disconnect();
	}

	/**********************************
	 * Button Clicks
	 **********************************/

	private boolean isGooglePlusInstalledOnDevice() {

		// True only when Google Play services reports SUCCESS; any other status, such as missing
		// or outdated, counts as not installed.
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		return (errorCode == ConnectionResult.SUCCESS);
	}

	protected void registerClickHandlerForSignInButton(SignInButton signInButton) {

		if (mIsGooglePlusInstalledOnDevice) {
			signInButton.setStyle(SignInButton.SIZE_WIDE, SignInButton.COLOR_LIGHT);
			signInButton.setOnClickListener(mOnSignInClickListener);
		} else {
			signInButton.setVisibility(View.GONE);
		}
	}

	protected void setGooglePlusButtonText(SignInButton signInButton,
			String buttonText) {
		// Find the TextView that is inside of the SignInButton and set its text
		for (int i = 0; i < signInButton.getChildCount(); i++) {
			View v = signInButton.getChildAt(i);

			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				tv.setText(buttonText);
				return;
			}
		}
	}

	private View.OnClickListener mOnSignInClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			trackGoogleSignInOrSignUp();

			// Set before the connection check so that a connection finishing later, after the
			// dialog or resolution, still triggers the hook.
			mIsWaitingToConnect = true;

			if (!mPlusClient.isConnected()) {

				if (mConnectionResult == null) {

					mConnectionProgressDialog.show();
				} else {

					try {

						// Opens the system resolution UI; its outcome comes back through
						// onActivityResult with REQUEST_CODE_RESOLVE_ERR.
						mConnectionResult.startResolutionForResult(GooglePlusActivity.this, REQUEST_CODE_RESOLVE_ERR);
					} catch (IntentSender.SendIntentException e) {
						Crashlytics.logException(e);

						// If the resolution cannot be sent, the stored failure is dropped and a
						// fresh connect is tried, so the next failure is stored anew.
						mConnectionResult = null;
						mPlusClient.connect();
					}
				}
			} else {

				// Already connected, so the hook runs right away and the waiting flag stays set
				// until the next onConnected.
				onUserInstigatedConnectionToGooglePlus();
			}
		}
	};
	
	public void onSignInClicked(SignInButton signInButton) {
		mOnSignInClickListener.onClick(signInButton);
	}

	/**********************************
	 * Google plus callbacks
	 **********************************/

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// A showing dialog means a click is waiting, so only then is the resolution started;
		// otherwise the failure is just kept for the next click.
		if (mConnectionProgressDialog.isShowing()) {

			mConnectionProgressDialog.dismiss();

			if (result.hasResolution()) {
				try {
					result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) {
					mPlusClient.connect();
				}
			}
		}

		// Stored in every case, including after a resolution was started, so a later click can
		// reuse it.
		mConnectionResult = result;
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {

		// A cancelled or failed resolution leaves the stored failure in place.
		if (requestCode == REQUEST_CODE_RESOLVE_ERR && responseCode == RESULT_OK) {

			mConnectionResult = null;
			mPlusClient.connect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {

		// Dismissed on every connection, whether or not a click opened it.
		mConnectionProgressDialog.dismiss();

		if (mIsWaitingToConnect) {

			// User clicked the sign-in button, so
			// launch Google+ App integrations

			onUserInstigatedConnectionToGooglePlus();

			// No longer waiting for a user-instigated connection
			mIsWaitingToConnect = false;
		}
	}

	public abstract void trackGoogleSignInOrSignUp();

	/**********************************
	 * Exposed APIs
	 **********************************/

	protected boolean isConnected() {

		return mPlusClient.isConnected();
	}

	protected String getGooglePlusEmail() {

		String email = null;
		// Returns null when not connected or when GET_ACCOUNTS is denied (-1 is
		// PERMISSION_DENIED); the denial also shows a toast.
		if (isConnected()) {

			// Check the runtime permission for reading accounts
			if (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.GET_ACCOUNTS) == -1) {
				Toast.makeText(getBaseContext(), R.string.msg_err_permission, Toast.LENGTH_LONG).show();
			} else {
				email = Plus.AccountApi.getAccountName(mPlusClient);
			}

		}
		return email;
	}

	protected String getGooglePlusServerToken() {

		String serverToken = null;
		// Requests an OAuth2 token for the plus.login scope on the current account; any exception
		// is logged and yields null. GoogleAuthUtil.getToken blocks, so the caller must not be on
		// the main thread.
		try {

			serverToken = GoogleAuthUtil.getToken(
					this,
					Plus.AccountApi.getAccountName(mPlusClient),
					"oauth2:https://www.googleapis.com/auth/plus.login"
					);

		} catch (Exception nsae) {
			Crashlytics.logException(nsae);
			Log.e(TAG, "Unable to get server token");
		}
		return serverToken;
	}

	protected PendingResult<People.LoadPeopleResult> getGooglePlusLoggedInUsersInfo() {

		// "me" loads the signed-in user's own profile; the caller reads it through the pending
		// result.
		return Plus.PeopleApi.load(mPlusClient, "me"); 
	}

	/**
	 * Empty hook run after a click leads to a connection, either right away when already connected
	 * or from onConnected.
	 */
	protected void onUserInstigatedConnectionToGooglePlus() {
	}

	public void signoutOfGooglePlus() {

		if (mPlusClient.isConnected()) {

			// The default account is cleared before the disconnect and reconnect, so the new
			// connection does not reuse it.
			Plus.AccountApi.clearDefaultAccount(mPlusClient);

			mPlusClient.disconnect();
			mPlusClient.connect();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {}
}
