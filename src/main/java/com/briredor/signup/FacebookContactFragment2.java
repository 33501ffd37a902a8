/*
 * Drives a Facebook friends list inside an existing view: it shows a connect prompt until a valid
 * access token exists, then fills a ListView with friends who use the app, who can be followed or
 * unfollowed, and friends who can be invited. Friends come from the local contact store on a
 * worker thread, or from a LoadFacebookFriendsTask when the store is empty or a load is requested.
 * Fresh results are converted, saved to the store and shown through showList, which builds the
 * adapter on the UI thread. Login results reach the registered callback only through
 * authorizeCallback, and wasLoaded stops further network loads once a list is shown.
 */
package com.briredor.signup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ls.model.AppSettings;
import com.briredor.api.updates.InvitesService;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.FacebookFriend;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.UpdateEvent;
import com.briredor.api.webmodels.UserFollow;
import com.briredor.api.webmodels.UserUnFollow;
import com.briredor.model.contacts.ContactType;
import com.briredor.model.contacts.ContactsProxy;
import com.briredor.model.contacts.FriendVO;
import com.briredor.model.contacts.FriendsFactory;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.loader.LoadFacebookFriendsTask;
import com.briredor.model.profile.Profile;
import com.briredor.signup.contact.Contact;
import com.briredor.signup.contact.NetworkContact;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookContactFragment2 {

	private static final String TAG = FacebookContactFragment2.class
			.getSimpleName();
	private TextView mConnectFacebookText;
	private View mConnectFacebookButton;
	private ListView mContactList;
	private LoadFacebookFriendsTask loader;
	private ProgressBar mProgressBar;
	private Activity activity;
	/**
	 * Set when showList installs an adapter; from then on doLoadFbFriends does nothing, so reloads
	 * from the button or showFriends are skipped.
	 */
	private boolean wasLoaded;
	/**
	 * Null until the first login attempt, so authorizeCallback drops results before then.
	 */
	private CallbackManager mCallbackManager;
	private ImagesLoader imagesLoader;

	private void doLoginWithFacebook() {

		// Each login attempt creates a new manager, so only the latest registered callback
		// receives results forwarded by authorizeCallback.
		mCallbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {

						AccessToken accessToken = loginResult.getAccessToken();
						mConnectFacebookText.setVisibility(View.INVISIBLE);
						mConnectFacebookButton.setVisibility(View.INVISIBLE);
						mContactList.setVisibility(View.VISIBLE);
						// The spinner stays visible until showList or the loader's error handler
						// hides it.
						mProgressBar.setVisibility(View.VISIBLE);
						doLoadFbFriends(accessToken);
					}

					@Override
					public void onCancel() {
						Log.e("FB", "Cancel");
					}

					@Override
					public void onError(final FacebookException e) {
						Log.e("FB", "Err", e);
						// The toast is posted to the UI thread, and errors without a message are
						// only logged.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (e.getMessage() != null) {
									Toast.makeText(activity, e.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							}
						});

					}
				});

		LoginManager.getInstance().logInWithReadPermissions(activity,
				Arrays.asList("user_friends", "user_status", "email"));

	}

	public FacebookContactFragment2(View theView, Activity theActivity) {
		this.imagesLoader = ImagesLoader.shared(theActivity);
		this.activity = theActivity;
		mContactList = (ListView) theView.findViewById(R.id.listview_contact);
		mContactList.setFadingEdgeLength(0);
		mContactList.setVerticalFadingEdgeEnabled(false);

		mConnectFacebookText = (TextView) theView
				.findViewById(R.id.text_connect_facebook);
		mProgressBar = (ProgressBar) theView.findViewById(R.id.progress_bar);
		mConnectFacebookButton = theView
				.findViewById(R.id.button_connect_facebook);

		int padding = (int) activity.getResources().getDimension(
				R.dimen.fragment_category_grid_padding);
		mContactList.setPadding(padding, 0, padding, 0);
		mContactList.setCacheColorHint(0);

		// The initial state depends on the token at construction: with a valid token the list
		// loads at once, otherwise the connect prompt stays visible.
		if (isFbConnected()) {
			mConnectFacebookText.setVisibility(View.INVISIBLE);
			mConnectFacebookButton.setVisibility(View.INVISIBLE);
			mContactList.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);

			initListOnStart();
		} else {
			mConnectFacebookText.setVisibility(View.VISIBLE);
			mConnectFacebookButton.setVisibility(View.VISIBLE);
			mContactList.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);

		}

		mConnectFacebookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked again on click because the token may have been obtained or may have
				// expired since construction.
				if (!isFbConnected()) {
					doLoginWithFacebook();
				} else {
					doLoadFbFriends(AccessToken.getCurrentAccessToken());
				}
			}
		});

		wasLoaded = false;
	}

	private boolean isFbConnected() {
		// Connected means a current token exists and has not expired.
		boolean isFbConnected = AccessToken.getCurrentAccessToken() != null
				&& !AccessToken.getCurrentAccessToken()
						.isExpired();
		return isFbConnected;
	}

	private void initListOnStart() {
		// The store is read off the UI thread; both branches continue on this worker thread, and
		// showList moves the view work back to the UI thread.
		Thread worker = new Thread(new Runnable() {

			@Override
			public void run() {
				List<NetworkContact> facebookContacts = ContactsProxy
						.getFacebookContacts();
				com.briredor.utils.Log.v(TAG, "facebookContacts size : " + facebookContacts.size());
				// An empty store triggers a network load; stored contacts are shown as they are,
				// without a refresh.
				if (facebookContacts.isEmpty()) {
					doLoadFbFriends(AccessToken.getCurrentAccessToken());
				} else {
					// show list
					showList(facebookContacts);
				}
			}
		});
		worker.start();
	}

	public void showFriends() {
		// reload from FB when the last update is older than 72 hours
		long lastPhoneContactsUpdate = AppSettings
				.getLastPhoneContactsUpdate(activity);
		int hoursSinceLastUpdate = DateUtils.hoursSinceLastContactsUpdate(
				activity, lastPhoneContactsUpdate);
		com.briredor.utils.Log.v(TAG, "hoursSinceLastUpdate : " + hoursSinceLastUpdate);

		// Reloads only above 72 hours, for example at 73; at exactly 72 the current list stays.
		if (hoursSinceLastUpdate > 72) {
			doLoadFbFriends(AccessToken.getCurrentAccessToken());
		}
	}

	private void showList(List<NetworkContact> facebookContacts) {

		// Sorting happens on the calling thread; only the view updates are posted to the UI
		// thread.
		final List<NetworkContact> resultList = ContactUtils
				.createSortedListByUserId(facebookContacts);
		com.briredor.utils.Log.v(TAG, "resultList size : " + resultList.size());

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (ContextCompat.checkSelfPermission(activity,
						android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_DENIED
						&& ContextCompat
								.checkSelfPermission(activity,
										android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_DENIED) {
					mProgressBar.setVisibility(View.INVISIBLE);
					ContactsAdapter adapter = new ContactsAdapter(activity,
							resultList, imagesLoader) {
						@Override
						public void onButton(NetworkContact contact,
								ToggleButton button) {
							// A positive user id marks an app user who can be followed; any other
							// id offers an invite instead.
							int userId = contact.getUserId();
							boolean isChecked = button.isChecked();

							if (userId > 0) {
								UpdateEvent event = null;
								// The button's new checked state decides the action: checked
								// follows and unchecked unfollows, and the contact type, the
								// stored following flag and the sent update all match that state.
								if (isChecked) {
									contact.setType(Contact.TYPE.FOLLOWING);
									event = new UserFollow(String.valueOf(userId));
								} else {
									contact.setType(Contact.TYPE.FOLLOW);
									event = new UserUnFollow(String.valueOf(userId));
								}

								// getId must be a decimal integer string, or parseInt throws
								// NumberFormatException.
								ContactsProxy.changeFollowing(
										Integer.parseInt(contact.getId()), isChecked);

								UpdatesService.getSerivce().sendUpdate(event);
							} else {
								doFacebookInvite(contact,
										button);
							}
						}
					};

					wasLoaded = true;

					mContactList.setAdapter(adapter);
					mContactList.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(activity, R.string.msg_err_permission,
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public void doLoadFbFriends(AccessToken accessToken) {
		if (!wasLoaded && isFbConnected()) {
			// Each call replaces the previous loader in the field, so releaseLoader can cancel
			// only the latest one.
			loader = new LoadFacebookFriendsTask(accessToken.getToken()) {
				@Override
				protected void onResult(List<FacebookFriend> result) {

					// The timestamp is saved before sorting, so it is recorded even when the
					// result is null.
					AppSettings.saveLastFacebookContactsUpdate(activity,
							System.currentTimeMillis());

					doSortFriends(result);
				}

				@Override
				protected void onError(Exception ex) {
					super.onError(ex);

					String errorMessage;

					// Only BrireDorWebException messages reach the user. Any other failure gets
					// the generic text.
					if (ex != null && ex instanceof BrireDorWebException) {
						errorMessage = ex.getMessage();
					} else {
						errorMessage = "Something wrong. Please try again later.";
					}

					final String s = errorMessage;

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(activity, s, Toast.LENGTH_LONG)
									.show();
							if (mProgressBar != null) {
								mProgressBar.setVisibility(View.INVISIBLE);
							}
						}
					});
				}
			};
			loader.execute();
		}
	}

	private void doSortFriends(List<FacebookFriend> result) {

		// A null result is ignored: nothing is saved and the spinner stays visible.
		if (result != null) {
			List<NetworkContact> networkContact = new ArrayList<NetworkContact>();

			List<FriendVO> listFriends = new ArrayList<FriendVO>();

			int length = result.size();
			for (int i = 0; i < length; i++) {

				FacebookFriend fb = result.get(i);

				FriendVO friend = FriendsFactory.create(fb);
				listFriends.add(friend);

				// Every contact starts as INVITE and is refined below by whether the friend uses
				// the app.
				Contact.TYPE type = Contact.TYPE.INVITE;

				NetworkContact contact = new NetworkContact(
						String.valueOf(fb.getUserId()), fb.getName(),
						fb.getAvatarImageUrl(), type, true);
				contact.setFacebookName(fb.getFacebookName());
				contact.setFacebookObject(fb.getFacebookObject());
				contact.setUserId(fb.getUserId());
				contact.setFacebookUserName(fb.getUsername());

				// For an app user, a Profile with the user id is attached and the following flag
				// picks FOLLOWING or FOLLOW; for anyone else, the invited flag picks INVITED or
				// INVITE.
				if (fb.getUserId() > 0) {

					com.briredor.utils.Log.v(TAG,
							"following : " + fb.getName() + " - "
									+ fb.getFollowing());

					Profile profile = new Profile();
					profile.setId(fb.getUserId());
					contact.setProfile(profile);

					if (fb.getFollowing()) {
						contact.setType(Contact.TYPE.FOLLOWING);
					} else {
						contact.setType(Contact.TYPE.FOLLOW);
					}
				} else {

					com.briredor.utils.Log.v(TAG,
							"invited : " + fb.getName() + " - "
									+ fb.isInvited());

					if (fb.isInvited()) {
						contact.setType(Contact.TYPE.INVITED);
						contact.setInvited(true);
					} else {
						contact.setType(Contact.TYPE.INVITE);
					}
				}

                networkContact.add(contact);
			}

			// save the friends into db
			ContactsProxy.deleteContacts(ContactType.FACEBOOK);
			ContactsProxy.saveFriends(listFriends);

			showList(networkContact);
		}
	}

	private void doFacebookInvite(final NetworkContact contact, final ToggleButton button) {

		// The ToggleButton has already flipped when clicked; this flips it back, so it shows its
		// prior state until the dialog reports a sent request.
		if (!button.isChecked()) {
			button.setChecked(true);
		} else {
			button.setChecked(false);
		}

		showAppRequestDialog(contact, button);
	}

	private void showAppRequestDialog(final NetworkContact contact, final ToggleButton button) {
		Bundle bundle = new Bundle();
		bundle.putString(
				"message",
				"Check out BrireDor, an awesome app that lets you save any print coupon to your smartphone. http://coupons.example");
		// The request is addressed to the contact's Facebook object.
		bundle.putString("to", contact.getFacebookObject());

		WebDialog.Builder builder = new WebDialog.Builder(activity,
				activity.getString(R.string.applicationId), "apprequests",
				bundle);

		builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {

				com.briredor.utils.Log.v(TAG, "values : " + values);

				// A cancelled dialog stays silent and any other error shows a toast; in both cases
				// the contact and the button are left unchanged.
				if (error != null) {
					if (!(error instanceof FacebookOperationCanceledException)) {
						Toast.makeText(activity, "Network Error",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					final String requestId = values.getString("request");
					// Without a request id nothing is recorded, and the button keeps its reverted
					// state.
					if (requestId != null) {

						Toast.makeText(activity,
								"Your request was sent successfully.",
								Toast.LENGTH_SHORT).show();

						// A sent request is reported to InvitesService, marked on the contact and
						// stored by the int-parsed contact id, and then the button is checked.
						InvitesService.get().sendFacebookInvite(contact.getFacebookObject(), contact.getFacebookName(), requestId);
						contact.setInvited(true);
						contact.setType(Contact.TYPE.INVITED);

						ContactsProxy.changeInvited(Integer.parseInt(contact
								.getId()));
						
						button.setChecked(true);

					}
				}
			}
		});

		WebDialog webDialog = builder.build();
		webDialog.show();
	}


	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (mCallbackManager != null) {
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void releaseLoader() {
		// Does nothing if no load was ever started.
		if(loader != null) {
			loader.cancel();
		}
	}
}
