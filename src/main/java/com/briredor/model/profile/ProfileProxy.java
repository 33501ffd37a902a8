/*
 * Keeps the signed-in user's profile and credentials and brokers sign-in, offline sign-in and
 * sign-out. Online sign-in calls the web API, then fetches the profile, stamps it with the
 * username and password, stores it through ProfileDao and caches it here. Offline sign-in and lazy
 * getters read the first stored profile instead. userId and profile are shared state: the
 * credential and auth-header getters resolve userId from the profile when it is not positive.
 * signOut wipes the stored data and rebuilds the model.
 */
package com.briredor.model.profile;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;
import com.ls.model.AppSettings;
import com.ls.model.Model;
import com.ls.model.Proxy;
import com.briredor.api.https.util.SimpleListener;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.SignInObject;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.database.BundlesDao;
import com.briredor.model.database.CouponDao;
import com.briredor.model.database.CouponImageDao;
import com.briredor.model.database.CouponsRegisterDao;
import com.briredor.model.database.FriendsDao;
import com.briredor.model.database.ProfileDao;
import com.briredor.model.database.StoreDao;
import com.briredor.snipsnapapp.BrireDorApp;
import com.briredor.utils.Log;

import java.util.List;

public final class ProfileProxy extends Proxy {
	private static final String TAG = ProfileProxy.class.getSimpleName();

	public final static long MY_ID = -2;

	public static final String NAME = "profile.proxy";

	/**
	 * Zero until a sign-in sets it; readers treat any value of zero or below as unresolved.
	 */
	private long userId;

	/**
	 * Cached profile; null until a sign-in, an offline sign-in or getProfile loads one.
	 */
	private Profile profile;

	public ProfileProxy() {
		super(NAME);
	}

	/**
	 * Re-signs in with the credentials of the first stored profile. Throws
	 * NoStoredProfilesException when none is stored and IllegalCredentialsException when its
	 * credentials are empty; the sign-in result reaches the listener.
	 */
	public void login(final BrireDorResultListener<Boolean> listener) throws BrireDorWebException, IllegalCredentialsException,
			NoStoredProfilesException {
		Log.d(TAG, "started");
		ProfileDao dao = new ProfileDao();
		List<Profile> listProfiles = dao.getAllSafe();
		if (listProfiles.size() > 0) {
			Profile profile = listProfiles.get(0);
			Credentials credentials = dao.getCredentials(profile.getId());
			if (credentials.isEmpty()) {
				throw new IllegalCredentialsException();
			}
			login(credentials.getUsername(), credentials.getPass(), listener);
			// Set once the sign-in call returns, whatever outcome is later reported to the
			// listener.
			this.userId = profile.getId();
		} else {
			throw new NoStoredProfilesException();
		}
	}

	/**
	 * Signs in, then fetches and stores the profile. The listener gets true when the server says a
	 * new password is needed; a null profile leaves the listener uncalled.
	 */
	public void login(final String username, final String pass, final BrireDorResultListener<Boolean> listener)
			throws BrireDorWebException {
		Log.d(TAG, "Signing in for  " + username);
		BrireDorWebApiAccessor.signIn(username, pass, null, null, new BrireDorResultListener<SignInObject>() {
			@Override
			public void onResult(final SignInObject signIn) {
				// A non-empty password returned by the server replaces the one typed in; otherwise
				// the typed one is kept and stored.
				String password = pass;
				if (signIn.getPassword() != null && !signIn.getPassword().isEmpty()) {
					password = signIn.getPassword();
				}
				final String newPassword = password;
				try {
					saveUserData(username, password, new BrireDorResultListener<Profile>() {
						@Override
						public void onResult(Profile myProfile) {
							if (myProfile != null) {
								userId = myProfile.getId();
								myProfile.setUsername(username);
								myProfile.setPassword(newPassword);


								ProfileDao dao = new ProfileDao();
								dao.saveOrUpdateSafe(myProfile);
								profile = myProfile;

								listener.onResult(signIn.isNeedsNewPassword());

							}
							
						}
						
						@Override
						public void onError(BrireDorWebException theE) {
							listener.onError(theE);
						}
					});
				} catch (BrireDorWebException e) {
					Crashlytics.logException(e);
					// Any failure to start the profile request reaches the caller as a generic
					// status-code error, after it is logged.
					listener.onError(new BrireDorWebException("Server error", BrireDorWebExceptionTypeEnum.STATUS_CODE_FAILURE));

				}
			}
			
			@Override
			public void onError(BrireDorWebException theE) {
				Crashlytics.logException(theE);
				listener.onError(theE);
			}
		});
	}

	/**
	 * Requests the signed-in user's profile for the given credentials.
	 * 
	 * @param username
	 *            - String, email.
	 * @param pass
	 *            - String, password.
	 */
	public void saveUserData(final String username, final String pass, final BrireDorResultListener<Profile> listener)
			throws BrireDorWebException {

		BrireDorWebApiAccessor.getMyProfile(username, pass, listener);

	}

	/**
	 * Same persistence as the sign-in path, but it stores the given password as-is and reports
	 * through a SimpleListener.
	 */
	public void saveUserData(final String username, final String pass, final SimpleListener signInListener)
			throws BrireDorWebException {

		BrireDorWebApiAccessor.getMyProfile(username, pass, new BrireDorResultListener<Profile>() {
			@Override
			public void onResult(Profile myProfile) {
				if (myProfile != null) {
					userId = myProfile.getId();
					myProfile.setUsername(username);
					myProfile.setPassword(pass);

					ProfileDao dao = new ProfileDao();
					dao.saveOrUpdateSafe(myProfile);
					profile = myProfile;

					signInListener.onSuccess();

				}

			}
			
			@Override
			public void onError(BrireDorWebException theE) {
				signInListener.onError();
			}
		});
	}

	/**
	 * Does nothing until a profile is cached; the change is written straight to the database.
	 */
	public void updatePass(String thePass) {
		if (profile != null) {
			profile.setPassword(thePass);
			ProfileDao dao = new ProfileDao();
			dao.saveOrUpdateSafe(profile);
		}
	}

	public void updateUserName(String theEmail) {
		if (profile != null) {
			profile.setUsername(theEmail);
			ProfileDao dao = new ProfileDao();
			dao.saveOrUpdateSafe(profile);
		}
	}

	/**
	 * Succeeds only when a stored profile for the username has a matching stored password;
	 * TextUtils.equals treats two nulls as equal. A lookup that throws IllegalArgumentException is
	 * reported as NoStoredProfilesException.
	 */
	public void loginOffline(String username, String password) throws NoStoredProfilesException {
		ProfileDao dao = new ProfileDao();
		try {
			final Profile profile = dao.getProfileByUsername(username);
			if (profile.isEmpty() || !TextUtils.equals(password, dao.getCredentials(profile.getId()).getPass())) {
				throw new NoStoredProfilesException();
			} else {
				this.userId = profile.getId();
				this.profile = profile;
			}
		} catch (IllegalArgumentException e) {
			Crashlytics.logException(e);
			throw new NoStoredProfilesException();
		}

	}

	/**
	 * Takes the first stored profile with no password check; throws when none is stored.
	 */
	public void loginOffline() throws NoStoredProfilesException {
		Log.d(TAG, "Trying to login offline...");
		ProfileDao dao = new ProfileDao();
		List<Profile> listProfiles = dao.getAllSafe();
		if (listProfiles.size() > 0) {
			Profile profile = listProfiles.get(0);
			this.userId = profile.getId();
			this.profile = profile;
			Log.d(TAG, "Login offline success");
		} else {
			Log.d(TAG, "Login offline failure");
			throw new NoStoredProfilesException();
		}

	}

	/**
	 * Lazily loads the first stored profile; returns null when none is stored.
	 */
	public Profile getProfile() {
		if (profile == null) {
			ProfileDao dao = new ProfileDao();
			List<Profile> listProfiles = dao.getAllSafe();
			Log.d(TAG, "listProfiles: " + listProfiles.size());
			if (listProfiles.size() > 0) {
				profile = listProfiles.get(0);
			}
		}
		return profile;
	}

	/**
	 * Resolves userId from the profile when it is not yet positive, then reads that user's stored
	 * password.
	 */
	public String getPassword() {
		ProfileDao dao = new ProfileDao();
		if (userId <= 0) {
			profile = getProfile();
			if (profile != null) {
				userId = profile.getId();
			}
		}
		Credentials credentials = dao.getCredentials(userId);
		return credentials.getPass();
	}

	/**
	 * Builds an HTTP Basic header from the stored "username:password". It returns an empty string
	 * when no profile exists.
	 */
	public synchronized String getAuthHeader() throws IllegalArgumentException {
		ProfileDao dao = new ProfileDao();
		if (userId <= 0) {
			profile = getProfile();
			if (profile != null) {
				userId = profile.getId();
			} else {
				return "";
			}
		}
		Credentials credentials = dao.getCredentials(userId);
		// Flag 2 is Base64.NO_WRAP, so the encoded value has no line breaks and no trailing
		// newline inside the header.
		String header = "Basic " + Base64.encodeToString((credentials.getUsername() + ":" + credentials.getPass()).getBytes(), 2);
		return header;
	}

	/**
	 * Returns null when no profile is stored or cached.
	 */
	public Credentials getCredentials() {
		Profile profile = getProfile();
		ProfileDao dao = new ProfileDao();
		Credentials credentials = null;
		if (profile != null) {
			credentials = dao.getCredentials(profile.getId());
		}
		return credentials;
	}

	public long getUserId() {
		return userId;
	}

	/**
	 * Clears the profile and every cached coupon, bundle, store, image, register and friend table,
	 * and resets the three contact-sync timestamps to 0. It then clears preferences and launch
	 * state and rebuilds the model before ending the social login session.
	 */
	public void signOut(Context context) {
		ProfileDao profileDao = new ProfileDao();
		profileDao.deleteAllSafe();
		profileDao.delete();

		CouponDao couponDao = new CouponDao();
		couponDao.deleteAllSafe();

		BundlesDao bundlesDao = new BundlesDao();
		bundlesDao.deleteAllSafe();

		StoreDao storeDao = new StoreDao();
		storeDao.deleteAllSafe();

		CouponImageDao imageDao = new CouponImageDao();
		imageDao.deleteAllSafe();

		CouponsRegisterDao regDao = new CouponsRegisterDao();
		regDao.deleteAllSafe();

		FriendsDao friendsDao = new FriendsDao();
		friendsDao.deleteAllSafe();

		AppSettings.saveLastFacebookContactsUpdate(context, 0);
		
		AppSettings.saveLastTwitterContactsUpdate(context, 0);
		
		AppSettings.saveLastPhoneContactsUpdate(context, 0);

		((BrireDorApp) context.getApplicationContext()).clearPrefences();

		((BrireDorApp) context.getApplicationContext()).setAppLauchDefault();

		// The model is cleared before initModelProxy runs, so the rebuilt model does not keep this
		// signed-in state.
		Model.instance().clearModel();
		((BrireDorApp) context.getApplicationContext()).initModelProxy();
		LoginManager.getInstance().logOut();
	}

	/**
	 * Based only on a stored or cached profile; the server is not asked.
	 */
	public boolean isSignedIn() {
		Profile profile = getProfile();
		return profile != null;
	}

}
