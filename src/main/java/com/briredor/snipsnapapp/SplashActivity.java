/*
 * Runs the launch screen: it asks for runtime permissions, then sets up the coupons database,
 * model, sounds and GCM registration, loads the remote config, resolves any deep link and finally
 * opens the main tabbed screen or the sign-in screen. The first onResume goes to
 * verifyPermissions, and any later onResume posts gotoNextPage after one second. The
 * mbNextPageStarted flag lets that step run only once per instance. From there the chain is
 * asynchronous: LoadConfigTask leads to initLogic, which may call loadDeepLinkData, and then
 * startNextScreen runs ClearBetaDataTask, whose result picks the destination and finishes this
 * activity. mLaunchType is shared across the chain and defaults to "standard" at the end.
 */
package com.briredor.snipsnapapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.ls.database.DBInfo;
import com.ls.database.DBInfoFactory;
import com.ls.database.LAPIDBRegister;
import com.ls.model.AppSettings;
import com.ls.model.Model;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.analytics.externalanalytics.ExternalAnalyticsProperties;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.parser.GsonParser;
import com.briredor.gcm.ApplicationVersionHelper;
import com.briredor.gcm.GCMRegistrar;
import com.briredor.model.PushInfoProxy;
import com.briredor.model.SettingsProxy;
import com.briredor.model.config.Config;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.database.CouponsDB;
import com.briredor.model.loader.ClearBetaDataTask;
import com.briredor.model.loader.LoadConfigTask;
import com.briredor.model.loader.LoadFacebookObjectTask;
import com.briredor.model.profile.Profile;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.signup.AccountActivity;
import com.briredor.signup.facebook.FacebookObject;
import com.briredor.signup.facebook.FacebookObjectType;
import com.briredor.utils.Log;
import com.briredor.utils.SoundManager;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity implements
		ActivityCompat.OnRequestPermissionsResultCallback {

	private static final String TAG = SplashActivity.class.getName();

	/**
	 * Request code for the lone fine-location request; its result callback then asks for every
	 * other missing permission.
	 */
	private static final int FINE_LOCATION_PERMISSION_REQUEST_CODE = 1;

	/**
	 * Set from the "KEY_ARG_LAUNCH_TYPE" extra in gotoNextPage or to "deep link" by
	 * handleUriIfNeed; startNextScreen reports "standard" when it is still empty.
	 */
	private String mLaunchType;
	/**
	 * Used for the combined permission request; onRequestPermissionsResult has no case for this
	 * code, so its answer is not examined.
	 */
	private static final int REQUEST_PERMISSION = 2;

	/**
	 * Read only by verifyPermissions(Activity).
	 */
	private static String[] PERMISSIONS = {
			Manifest.permission.ACCESS_FINE_LOCATION,
	};

	/**
	 * Makes only the first onResume ask for permissions; later resumes, such as the one after a
	 * permission dialog closes, move on to the launch.
	 */
	private boolean mbIsFirst = true;

	/**
	 * Guards gotoNextPage, which can be reached from both verifyPermissions and the delayed
	 * onResume runnable, so the initialisation and the screen switch happen once.
	 */
	private boolean mbNextPageStarted = false;

	/**
	 * Holds the delayed gotoNextPage runnable so onPause can cancel it.
	 */
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setShouldMenuDrawerBeAdded(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
		// On later resumes the one-second delay runs before gotoNextPage; if the launch has
		// already started, the guard in gotoNextPage makes the call a no-op.
		if (mbIsFirst) {
			mbIsFirst = false;
			verifyPermissions();
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					gotoNextPage();
				}
			}, 1000);
		}
	}

	/**
	 * Checks eleven permissions in a fixed order and collects each one not yet granted; for
	 * example, with only the camera denied the result is [CAMERA], and an empty list means all are
	 * granted.
	 */
	private ArrayList<String> getNeededPermissionArray() {
		ArrayList<String> arrPermissionRequests = new ArrayList<String>();

		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.INTERNET) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			arrPermissionRequests.add(Manifest.permission.INTERNET);
		}

		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_NETWORK_STATE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			arrPermissionRequests.add(Manifest.permission.ACCESS_NETWORK_STATE);
		}

		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_WIFI_STATE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			arrPermissionRequests.add(Manifest.permission.ACCESS_WIFI_STATE);
		}

		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			arrPermissionRequests
					.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}

		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			arrPermissionRequests.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			arrPermissionRequests
					.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			arrPermissionRequests
					.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			arrPermissionRequests.add(Manifest.permission.CAMERA);
		}

		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_CONTACTS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			arrPermissionRequests.add(Manifest.permission.READ_CONTACTS);
		}

		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_CONTACTS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			arrPermissionRequests.add(Manifest.permission.WRITE_CONTACTS);
		}

		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.GET_ACCOUNTS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			arrPermissionRequests.add(Manifest.permission.GET_ACCOUNTS);
		}

		return arrPermissionRequests;
	}

	public void verifyPermissions() {

		// With neither location permission granted, fine location is requested on its own under
		// request code 1, and the combined request follows from its result callback.
		if ((ActivityCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED)
				&&
				(ActivityCompat.checkSelfPermission(getApplicationContext(),
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			ActivityCompat
					.requestPermissions(
							this,
							new String[] {Manifest.permission.ACCESS_FINE_LOCATION },FINE_LOCATION_PERMISSION_REQUEST_CODE);
			return;
		}

		// Once at least one location permission is granted, all missing permissions are requested
		// together; the launch starts here directly only when nothing is missing.
		ArrayList<String> arrPermissionRequests = getNeededPermissionArray();
		if (!arrPermissionRequests.isEmpty()) {
			ActivityCompat.requestPermissions(this, arrPermissionRequests
					.toArray(new String[arrPermissionRequests.size()]),
					REQUEST_PERMISSION);
		} else {
			gotoNextPage();
		}

	}

	private void gotoNextPage() {
		if (mbNextPageStarted) {
			return;
		}
		mbNextPageStarted = true;
		// Records how the app was opened before any setup; a "local notification" launch also
		// reports its "notification source" extra.
		Intent intent = getIntent();
		if (intent != null) {
			mLaunchType = intent
					.getStringExtra("KEY_ARG_LAUNCH_TYPE");

			if (!TextUtils.isEmpty(mLaunchType)) {
				ExternalAnalyticsProperties.setLaunchType(mLaunchType);

				if (mLaunchType.equals("local notification")) {
					String source = intent
							.getStringExtra("notification source");
					ExternalAnalytics.trackLocalNotificationOpened(source);
				}
			}
		}

		// The steps run in this order; initModel starts the config load whose callbacks lead to
		// the next screen.
		initDataBase();
		initModel();
		initSoundPool();
		registerDeviceOnGCM();
	}

	/**
	 * Asks only for fine location, through the given activity, when coarse location is missing;
	 * the answer arrives under REQUEST_PERMISSION.
	 */
	public void verifyPermissions(Activity activity) {
		// Check if we have location permission
		int permissionResult = ActivityCompat
				.checkSelfPermission(
						getApplicationContext(),
						android.Manifest.permission.ACCESS_COARSE_LOCATION);

		if (permissionResult != PackageManager.PERMISSION_GRANTED) {

			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(activity, PERMISSIONS,
					REQUEST_PERMISSION);
		}
	}

	/**
	 * Any data URI marks the launch as a deep link and is tracked. A URI with host "app" also
	 * stores a push target: screen from "screen" or else "s", target from "target" or else "t"
	 * (URI-decoded), title from "n". For example, s=profile&t=42 gives screen "profile" and data
	 * "42". The returned value stays false.
	 */
	private Boolean handleUriIfNeed(Intent intent) {
		Boolean shouldReturn = false;
		Uri data = intent.getData();

		if (data != null) {
			mLaunchType = "deep link";
			ExternalAnalyticsProperties.setLaunchType(mLaunchType);
			String url = data.toString();
			ExternalAnalytics.trackDeepLinkOpened(url);
			if ("app".equals(data.getHost())) {
				String screenName;
				if (data.getQueryParameter("screen") != null) {
					screenName = data.getQueryParameter("screen");
				} else {
					screenName = data.getQueryParameter("s");
				}

				String data2;
				if (data.getQueryParameter("target") != null) {
					data2 = data.getQueryParameter("target");
				} else {
					data2 = data.getQueryParameter("t");
				}

				data.getQueryParameter("m");
				String title = data.getQueryParameter("n");
				initPushProxy(screenName, Uri.decode(data2), title);
			}

		}
		return shouldReturn;
	}

	@Override
	public int getContentView() {
		return -1;
	}

	/**
	 * Builds the database description from CouponsDB's query id list and registers it against the
	 * application context rather than this activity.
	 */
	private void initDataBase() {
		DBInfo dbInfo = DBInfoFactory.create(getApplicationContext(),
				CouponsDB.getQueryIdlist(), 8,
				"coupons.db");
		LAPIDBRegister.getInstance().register(getApplicationContext(), dbInfo);
	}

	/**
	 * After the fine location result the remaining permissions are requested; the launch goes on
	 * from onResume whether or not permissions were granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case FINE_LOCATION_PERMISSION_REQUEST_CODE: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
				}
				// The remaining request is made whatever the user chose for fine location; when
				// nothing is missing, no further request is made.
				ArrayList<String> arrPermissionRequests = getNeededPermissionArray();
				if (!arrPermissionRequests.isEmpty()) {
					ActivityCompat.requestPermissions(this, arrPermissionRequests
							.toArray(new String[arrPermissionRequests.size()]),
							REQUEST_PERMISSION);
				}
			}
		}
	}

	/**
	 * Counts the launch and marks a camera session, then loads the config. A non-null config is
	 * saved and given to the settings proxy, but a null result or an error still calls initLogic,
	 * so a failed config load never stops the launch.
	 */
	private void initModel() {
		final BrireDorApp app = (BrireDorApp) getApplication();
		app.setAppLauchInc();

		app.setCameraSession(true);

		LoadConfigTask configTask = new LoadConfigTask() {
			@Override
			protected void onResult(Config result) {

				if (result != null) {
					result.save(app);

					SettingsProxy proxy = (SettingsProxy) Model.instance()
							.getProxy("settings.proxy");
					proxy.setConfig(result);
				}

				initLogic();
			}

			@Override
			protected void onError(Exception ex) {
				// nothing special to do in case of error
				initLogic();
			}
		};

		configTask.execute();
	}

	private void initLogic() {

		// this method called from different threads, posting new task to run in ui thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int launchFlags = getIntent().getFlags();

				// in case app launched from history skip deep link handling
				if ((launchFlags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
					Log.e(TAG,
							"The activity was launched from history. Flags : "
									+ launchFlags);
				} else {
					handleUriIfNeed(getIntent());
					// When the Facebook path takes over, loadDeepLinkData calls startNextScreen
					// itself, so returning here prevents a second call.
					boolean detectedDeepLinking = initDeepLinkingFromFacebook();
					if (detectedDeepLinking) return;
				}

				startNextScreen();
			}
		});
	}

	/**
	 * Returns true only when the intent has a data URI with no "screen" parameter. A link that
	 * uses only the short "s" form also takes this path.
	 */
	private boolean initDeepLinkingFromFacebook() {
		Uri data = getIntent().getData();
		if (data != null) {
			String screenName = data.getQueryParameter("screen");
			// If the app doesn't support this universal link then it creates universal link for facebook and pass this screenName as null
			if (screenName == null){
				loadDeepLinkData(data.toString());
				return true;
			}
		}
		return false;
	}

	/**
	 * Resolves the link through LoadFacebookObjectTask and turns the USER, BUNDLE or COUPON result
	 * into a push target: a user id, a bundle id or a coupon guid. Parse failures are logged to
	 * Crashlytics, and in every case, including onError, startNextScreen is posted to the UI
	 * thread.
	 */
	private void loadDeepLinkData(String linkUrl) {
		LoadFacebookObjectTask thread = new LoadFacebookObjectTask(linkUrl) {
			@Override
			protected void onResult(FacebookObject result) {
				Log.d(TAG, "result : " + result.getType());
				Log.d(TAG, "result : " + result.getContent());


				FacebookObjectType type = result.getType();
				switch (type) {
					case USER:
						try {
							Profile profile = new GsonParser<Profile>().parse(result.getContent(), Profile.class);
							Log.d(TAG, "profile : " + profile);
							initPushProxy(ScreenTypes.PROFILE.getScreenName(), String.valueOf(profile.getUser_id()), null);
						} catch (Exception e) {
							Crashlytics.logException(e);
							e.printStackTrace();
						}
						break;
					case BUNDLE:
						try {
							com.briredor.api.webmodels.Bundle bundle = new GsonParser<com.briredor.api.webmodels.Bundle>()
									.parse(result.getContent(), com.briredor.api.webmodels.Bundle.class);
							initPushProxy(ScreenTypes.BUNDLE.getScreenName(), String.valueOf(bundle.getId()), null);
						} catch (Exception e) {
							Crashlytics.logException(e);
							e.printStackTrace();
						}
						break;
					case COUPON:
						try {
							CouponVO coupon = new GsonParser<CouponVO>().parse(result.getContent(), CouponVO.class);
							PushInfoProxy pushProxy = (PushInfoProxy) Model.instance().getProxy("push.info.proxy");
							// Percent is the integer part of redemptions divided by attempts times
							// 100; 3 of 8 gives 37.5, stored as 37. Zero attempts divides floats,
							// so 0 of 0 gives NaN, cast to 0, and 5 of 0 gives infinity, cast to
							// Integer.MAX_VALUE.
							coupon.setPercents((int) ((float)coupon.getRedemptions() / (float)coupon.getAttempts() * 100.0F));
							pushProxy.setCoupon(coupon);
							initPushProxy(ScreenTypes.COUPON_OBJECT.getScreenName(), coupon.getGuid(), null);
						} catch (Exception e) {
							Crashlytics.logException(e);
							e.printStackTrace();
						}
						break;
					default:
						break;
				}
				// move to the next screen
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startNextScreen();
					}
				});
			}

			@Override
			protected void onError(Exception ex) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startNextScreen();
					}
				});
			}
		};
		thread.execute();
	}

	/**
	 * Stores the target screen, its data and an optional title on the shared "push.info.proxy".
	 */
	private void initPushProxy(String screenName, String data, String title) {
		PushInfoProxy pushProxy = (PushInfoProxy) Model.instance().getProxy("push.info.proxy");
		pushProxy.initPush(screenName, data, title);
	}

	/**
	 * Runs ClearBetaDataTask first, and its Boolean result is not read. A signed-in user gets
	 * user-state setup, a session count and the main screen. Any other user gets the sign-in
	 * screen posted to the UI thread. The splash finishes either way, and the launch type is given
	 * a default before trackLaunch.
	 */
	private void startNextScreen() {
		ClearBetaDataTask clearBetaDataTask = new ClearBetaDataTask(this) {
			@Override
			protected void onResult(Boolean result) {
				ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
				boolean isSignedIn = profileProxy.isSignedIn();
				if (TextUtils.isEmpty(mLaunchType)) {
					ExternalAnalyticsProperties.setLaunchType("standard");
				}

				if (isSignedIn) {
					BrireDorUsersStateUtils.initBrireDorUser();
					BrireDorUsersStateUtils.incrementTotalSessions();
					startMainTabbedActivity();
					SplashActivity.this.finish();
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startSignInActivity();
							SplashActivity.this.finish();
						}
					});
				}
				ExternalAnalytics.trackLaunch();
			}
		};
		clearBetaDataTask.execute();
	}

	private void startSignInActivity() {
		Intent signInActivityIntent = new Intent(this, AccountActivity.class);
		startActivity(signInActivityIntent);
	}

	private void startMainTabbedActivity() {
		Intent mainTabbedActivityIntent = ClearStackLauncherActivity.newInstanceIntentForLaunch(this);
		startActivity(mainTabbedActivityIntent);
	}

	private void initSoundPool() {
		SoundManager sndMgr = SoundManager.getInstance();
		sndMgr.initSounds(this);
		sndMgr.loadSounds();
		sndMgr.setToPlaySound(AppSettings.getSoundEffectsOn(this));
	}

	private void registerDeviceOnGCM() {
		// make sure device can run GCM and manifest contains all needed
		// settings
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		final String regId = GCMRegistrar.getRegistrationId(this);

		// empty or app version changed so register device
		if (TextUtils.isEmpty(regId)
				|| !ApplicationVersionHelper
						.isApplicationVersionCodeEqualsSavedApplicationVersionCode(this)) {
			GCMRegistrar.register(this, getString(R.string.gcm_sender_id));
		} else {

			// The registration id is present and the app version is unchanged, but the server has
			// not been told, so registration is repeated on a background thread.
			if (!GCMRegistrar.isRegisteredOnServer(this)) {
				final RegisterTask task = new RegisterTask();
				task.execute(new Void[] { null });
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels a pending delayed gotoNextPage if the activity pauses within that second; the
		// next resume posts it again.
		mHandler.removeCallbacksAndMessages(null);
		AppEventsLogger.deactivateApp(this);
	}

	/**
	 * Runs GCMRegistrar.register with the configured sender id off the main thread.
	 */
	class RegisterTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			GCMRegistrar.register(SplashActivity.this,
					getString(R.string.gcm_sender_id));

			return null;
		}

	}

}
