/*
 * Shows the followers or the followed users of one user, chosen by the "extra.follow.type" intent
 * extra, in a list with a refresh menu. onCreate runs initView before initModel. initModel either
 * restores the user id, screen type and profile list from the top entry of the shared navigation
 * stack, or starts a background load task. The task's callbacks hop to the UI thread and rebuild
 * the list adapter. Follow changes collected in the register are sent on pause, and back
 * navigation pops the stack to choose which profile screen to open.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ls.model.Model;
import com.briredor.adapters.FollowAdapter;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.enums.FollowType;
import com.briredor.model.UsersFollowRegister;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.loader.LoadFollowersTask;
import com.briredor.model.loader.LoadFollowingTask;
import com.briredor.model.loader.Task;
import com.briredor.model.profile.Profile;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.profile.navigation.Navigation;
import com.briredor.profile.navigation.NavigationHolderProxy;
import com.briredor.profile.navigation.NavigationUsers;
import com.briredor.profile.navigation.ScreenType;
import com.briredor.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity for showing the followers
 *
 */
public class MyFollowActivity extends BaseActivity {

	/**
	 * Tag for the verbose log of the user id that doLoadFollowers writes before each load.
	 */
	private static final String TAG = MyFollowActivity.class.getName();

	/**
	 * Created once in initModel and handed to every adapter, so follow changes from every rebuilt
	 * list collect in one place until onPause sends them.
	 */
	private UsersFollowRegister followRegister;
	private ImagesLoader loader;

	/**
	 * Null until a stack entry is restored or a load returns; initList turns null into an empty
	 * list so the adapter always gets one.
	 */
	private List<Profile> listProfiles;

	private ListView listViewFollowers;

	/**
	 * Stays -1 when the intent has no "extra.profile.id" and the navigation stack supplies no
	 * entry.
	 */
	private long userId;
	/**
	 * Replaced on every load, so a refresh builds and runs a fresh task.
	 */
	private Task<List<Profile>> loadTask;

	private View progress;
	/**
	 * Selects which task doLoadFollowers builds; when it is null, no load is started.
	 */
	private FollowType type;

	private ScreenType screenType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImagesLoader.shared(this);

		// Must come before initModel, because the restore branch of initModel hides the progress
		// view that initView looks up.
		initView();

		initModel();
	}

	@Override
	public int getContentView() {
		return R.layout.followers_view;
	}

	@Override
	protected Integer getOptionMenuResId() {
		return R.menu.refresh;
	}

	/**
	 * Reloads with the current type, which onResume may have replaced from the navigation stack.
	 */
	protected void onRefresh() {
		super.onRefresh();

		doLoadFollowers(type);
	}

	private void initModel() {
		followRegister = new UsersFollowRegister();

		listViewFollowers = (ListView) findViewById(R.id.listFollowers);

		// May be null if the extra is missing; screenType then falls to FOLLOWING and
		// doLoadFollowers does nothing.
		type = (FollowType) getIntent().getSerializableExtra("extra.follow.type");

		if (type == FollowType.FOLLOWERS) {
			screenType = ScreenType.FOLLOWERS;
		} else {
			screenType = ScreenType.FOLLOWING;
		}

		userId = getIntent().getLongExtra("extra.profile.id", -1L);

		NavigationHolderProxy proxy = (NavigationHolderProxy) Model.instance().getProxy("navigation.holder.proxy");

		if (!proxy.isStackEmpty()) {
			// Peeks first, so the entry is removed only once it is known to belong to a followers
			// or following screen.
			Navigation navigation = proxy.getLastElementWithOutRemove();

			if (navigation.getScreenType() == ScreenType.FOLLOWERS || navigation.getScreenType() == ScreenType.FOLLOWING) {

				userId = navigation.getUserId();
				screenType = navigation.getScreenType();
				// Assumes the value stored for these screen types is a NavigationUsers holding the
				// cached list.
				listProfiles = ((NavigationUsers)navigation.getValue()).getListUsers();

				// Pops the entry only after its user id, type and list have been copied out.
				proxy.getLastElement();

				// The cached list is shown at once, so the spinner is hidden without waiting for a
				// load.
				progress.setVisibility(View.GONE);

				initList();

			} else {
				// Any other entry on top is left on the stack and the list is fetched fresh.
				doLoadFollowers(type);
			}

		} else {
			doLoadFollowers(type);
		}
	}

	private void initView() {
		// Read here separately because the type field is only set later, in initModel.
		FollowType type = (FollowType) getIntent().getSerializableExtra("extra.follow.type");

		initTitle(type);

		progress = findViewById(R.id.progressFollowers);
	}

	/**
	 * Any value other than FOLLOWING, null included, gives the "Followers" title and analytics
	 * entry.
	 */
	private void initTitle(FollowType theType) {
		String follow = "Followers";

		if (FollowType.FOLLOWING.equals(theType)) {
			follow = "Following";

			BrireDorUsersStateUtils.addScreenViewed("Following");
		} else {
			BrireDorUsersStateUtils.addScreenViewed("Followers");
		}

		setActionbarTitle(follow);
	}

	private void doLoadFollowers(FollowType type) {
		Log.v(TAG, "user id: " + userId);

		if (type != null) {
			switch (type) {
				case FOLLOWERS:
					loadTask = new LoadFollowersTask(userId) {
						@Override
						public void onResult(List<Profile> result) {
							MyFollowActivity.this.onPostLoad(result);
						}

						@Override
						public void onError(Exception ex) {
							MyFollowActivity.this.onErrorOccured(ex);
						}
					};
					break;
				case FOLLOWING:
					loadTask = new LoadFollowingTask(userId) {
						@Override
						public void onResult(List<Profile> result) {
							MyFollowActivity.this.onPostLoad(result);
						}

						@Override
						public void onError(Exception ex) {
							MyFollowActivity.this.onErrorOccured(ex);
						}
					};
					break;

				default:
					break;
			}

			// Skips execution when no task has been built for the given type.
			if (loadTask != null) {
				loadTask.execute();
			}



		}
	}

	/**
	 * Task callbacks may arrive off the UI thread, so the view work is posted to it; a null result
	 * still stops the spinner and refresh indicator but keeps the previous list.
	 */
	private void onPostLoad(final List<Profile> listProfile) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				progress.setVisibility(View.GONE);

				MyFollowActivity.this.onRefreshComplete();

				if ((listProfile != null)) {

					MyFollowActivity.this.listProfiles = listProfile;

					initList();
				}
			}
		});
	}

	/**
	 * Shows the exception message as a toast and makes the list visible so the screen is not left
	 * on the spinner.
	 */
	private void onErrorOccured(final Exception ex) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				progress.setVisibility(View.GONE);

				MyFollowActivity.this.showToastMessage(ex.getMessage());

				MyFollowActivity.this.listViewFollowers.setVisibility(View.VISIBLE);

				MyFollowActivity.this.onRefreshComplete();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Pops the top entry; only a USER_PROFILE entry leads to a screen being opened here, any
		// other entry falls back to the default back behaviour.
		NavigationHolderProxy proxy = (NavigationHolderProxy) Model.instance().getProxy("navigation.holder.proxy");

		if (proxy.isStackEmpty()) {
			super.onBackPressed();
		} else {
			Navigation element = proxy.getLastElement();


			if (element.getScreenType() == ScreenType.USER_PROFILE) {

				Intent intent = new Intent();

				// The popped user id is compared with the id in the profile proxy: equal ids open
				// ProfileActivity, other ids open UserProfileActivity with that id as an extra.
				if (element.getUserId() == ((ProfileProxy) Model.instance().getProxy("profile.proxy")).getUserId()) {
					// After the pop, an empty stack makes the own-profile case use the default
					// back behaviour instead of opening ProfileActivity.
					if (proxy.isStackEmpty()) {
						super.onBackPressed();

						return;
					}

					intent.setClass(getApplicationContext(), ProfileActivity.class);
				} else {
					intent.setClass(getApplicationContext(), UserProfileActivity.class);

					intent.putExtra("extra.profile.id", element.getUserId());
				}

				startActivity(intent);

				// This activity finishes so the opened profile screen takes its place.
				finish();
			} else {

				super.onBackPressed();
			}
		}
	}


	private void updateList(String theText) {
		List<Profile> listProfilesTmp = new ArrayList<Profile>();
		// Lowercasing with Locale.US keeps matching independent of the device locale; for example,
		// "AN" matches the first name "Dana".
		String text = theText.toLowerCase(Locale.US);

		if (listProfiles == null) {
			// Without a loaded list, filtering closes the screen.
			finish();
		} else {

			int size = listProfiles.size();

			Profile profile;
			for (int i = 0; i < size; i++) {
				profile = listProfiles.get(i);

				String name = profile.getFirst_name();
				String lastName = profile.getLast_name();

				if (((name != null) && name.toLowerCase(Locale.US).contains(text)) ||
				    ((lastName != null) && lastName.toLowerCase(Locale.US).contains(text))) {

					listProfilesTmp.add(profile);
				}
			}

			initList();
		}
	}

	private void initList() {

		if (listProfiles == null) {
			listProfiles = new ArrayList<Profile>();
		}

		// A new adapter is built on each call, taking the current screen type, image loader and
		// shared register.
		FollowAdapter adapter = new FollowAdapter(listProfiles, this, screenType, loader, followRegister);

		listViewFollowers.setAdapter(adapter);
	}

	@Override
	protected void onPause() {

		// Sends the collected follow changes before the activity is paused.
		followRegister.sendUpdates();

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reads the stack before super.onResume, so type and title are updated before the screen
		// resumes.
		initUserID();

		super.onResume();
	}

	private void initUserID() {
		NavigationHolderProxy proxy = (NavigationHolderProxy) Model.instance().getProxy("navigation.holder.proxy");

		if (!proxy.isStackEmpty()) {
			userId = proxy.getLastElementWithOutRemove().getUserId();

			// Without a stored screen type, only the user id changes; the list is not reloaded
			// until the next refresh.
			if (proxy.getLastScreenType() != null) {
				type = proxy.getLastScreenType();

				if (type == FollowType.FOLLOWERS) {
					screenType = ScreenType.FOLLOWERS;
				} else {
					screenType = ScreenType.FOLLOWING;
				}

				initTitle(type);
			}
		}
	}
}
