/*
 * Runs a four-step sign-up flow with categories, friends, featured users and snipping fragments,
 * then opens a review settings screen. currentFragmentIndex holds one past the step on screen:
 * initFragments shows fragmentList[index] and then adds 1. Next, back and the title all read this
 * offset value. While isInSession is true, each index change is saved in AppSettings, so
 * resumeSavedStep can show the same step again later. Intent extras can open the friends or
 * featured-users step on its own, without a session or a button bar.
 */
package com.briredor.signup;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ls.model.AppSettings;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.analytics.externalanalytics.ExternalAnalyticsProperties;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.snipsnapapp.BaseFragmentActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.ReviewSettingsActivity;
import com.briredor.snipsnapapp.fragments.BaseFragment;
import com.briredor.snipsnapapp.fragments.CategoryFragment;
import com.briredor.snipsnapapp.fragments.FeaturedUserFragment;
import com.briredor.snipsnapapp.fragments.FriendsFragment;
import com.briredor.snipsnapapp.fragments.SnippingFragment;

import java.util.ArrayList;
import java.util.List;

public final class SignUpFlowActivity extends BaseFragmentActivity {

    private static final String TAG = SignUpFlowActivity.class.getName();
	public static final String EXTRA_OPEN_CONTACTS = "open_constacts";

	public static final int OPEN_CONTACTS = 1;

	public static final int OPEN_FEATURED_USERS = 2;

	/**
	 * Holds the same value as OPEN_CONTACTS.
	 */
	public static final int PERMISSIONS_REQUEST_CODE = 1;

	private static final class Constants {
		public static final int SELECTED_FAVORITE = 1;
		public static final int FIND_SOME_FRIEND = 2;
		public static final int FEATURED_USER = 3;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate, which sets up the activity with or without the menu
		// drawer.
		setShouldMenuDrawerBeAdded(false);
		super.onCreate(savedInstanceState);
		setActionbarTitle(null);
		init();
	}

	@Override
	public int getContentView() {
		return R.layout.signup_flow;
	}

	private View navButtonBar;
	private View navButtonBarShadow;

	/**
	 * initView and initFragmentList must run first, because the branches below hide the button bar
	 * and index fragmentList.
	 */
	private void init() {
		initView();
		initFragmentList();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			int openContacts = extras.getInt(EXTRA_OPEN_CONTACTS);
			if(openContacts == OPEN_CONTACTS) {
				navButtonBar.setVisibility(View.GONE);
				navButtonBarShadow.setVisibility(View.GONE);
				// Shows the friends step, at index 1, outside a session, so the index is never
				// saved. Returning early skips setupButtonBar.
				currentFragmentIndex = 1;
                initFragments();
				// Replaces the "2/4: ..." title that initFragments just set.
				setActionbarTitle(getString(R.string.find_friends));
				return;
			}

            if(openContacts == OPEN_FEATURED_USERS) {
                navButtonBar.setVisibility(View.GONE);
                navButtonBarShadow.setVisibility(View.GONE);
                // Shows the featured-users step outside a session. The code then falls through,
                // and a new-user extra can still start a session, which replaces this step with
                // the saved one.
                currentFragmentIndex = 2;
                initFragments();
                setActionbarTitle(getString(R.string.featured_users));
            }

			boolean showReviewSettings = extras.getBoolean("KEY_ARG_NEW_USER", false);
			if(showReviewSettings) {
					//We have new user so we need to alias email
					ExternalAnalyticsProperties.aliasUserWithEmailOnce();
                    BrireDorUsersStateUtils.initBrireDorUser();
                    BrireDorUsersStateUtils.incrementTotalSessions();
                    ExternalAnalytics.trackRegistrationComplete();

                    resumeSavedStep();
			} else if (openContacts != OPEN_FEATURED_USERS) {
				resumeSavedStep();
			}
		} else {
            resumeSavedStep();
		}
		setupButtonBar();
	}

	/**
	 * Starts a session and shows the saved step. The saved value is one past the last shown step,
	 * so subtracting 1 shows that step again: saved 3 gives index 2. A value of -1 means no saved
	 * progress, and the index stays as it is.
	 */
	private void resumeSavedStep() {
		isInSession = true;
		int savedScreen = AppSettings.getSignupFlowLastScreen(getApplicationContext());
		if (savedScreen != -1) {
			if (savedScreen >= 1) {
				currentFragmentIndex = savedScreen - 1;
			} else {
				currentFragmentIndex = 0;
			}
		}
		initFragments();
	}

	private void setupButtonBar() {
		Button previousButton = (Button) findViewById(R.id.btnPrevious);
		// An index of 1 or less means fragment 0 is on screen, or nothing yet.
		if(currentFragmentIndex <= 1) {
			// no previous screen on the first step
			previousButton.setEnabled(false);
			previousButton.setTextColor(getResources().getColor(R.color.text_grey));
		}
		else {
			previousButton.setEnabled(true);
			previousButton.setTextColor(getResources().getColor(android.R.color.black));
		}
	}

	private void startSettingsActivity() {
		Intent intent = new Intent(this, ReviewSettingsActivity.class);
		// Request code 116 is matched in onActivityResult.
		startActivityForResult(intent, 116);
	}

	private List<BaseFragment> fragmentList;
	private FriendsFragment friendsFragment;
	private FeaturedUserFragment featuredFragment;
	/**
	 * The order of this list sets the step order; both the "/4" in the title and the index checks
	 * in nextFragment depend on it.
	 */
	private void initFragmentList() {
		BaseFragment categoryFragment = new CategoryFragment();
		friendsFragment = new FriendsFragment();
		featuredFragment = new FeaturedUserFragment();
		SnippingFragment snippingFragment = new SnippingFragment();
		fragmentList = new ArrayList<BaseFragment>();
		fragmentList.add(categoryFragment);
		fragmentList.add(friendsFragment);
		fragmentList.add(featuredFragment);
		fragmentList.add(snippingFragment);
	}

    /**
     * When true, index changes are saved and back moves between steps; when false, back leaves the
     * activity.
     */
    public boolean isInSession;

	private void initView() {
		navButtonBar = findViewById(R.id.buttonBar);
		navButtonBarShadow = findViewById(R.id.buttonBarShadow);

		findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Next stays blocked until contacts can be read, which the friends step needs.
				if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED){
					Toast.makeText(getBaseContext(), R.string.msg_err_permission, Toast.LENGTH_LONG).show();
				} else {
					nextFragment();
				}
			}
		});
		findViewById(R.id.btnPrevious).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private int currentFragmentIndex = 0;

	private void updateTitle(int titleResId) {
		// Called before the index is advanced, so index 0 shows "1/4: ...".
		setActionbarTitle((currentFragmentIndex + 1) + "/4: " + getString(titleResId));
		setupButtonBar();
	}

	@Override
	public void onBackPressed() {

		// An index above 1 means a step after the first is on screen; subtracting 2 makes
		// initFragments show the step before it. With step 2 shown the index is 3, which becomes
		// 1, and fragment 1 is shown.
		if (currentFragmentIndex > 1 && isInSession) {
			updateCurrentFragmentIndex(currentFragmentIndex - 2);
			initFragments();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The value saved here is the offset index, which is what resumeSavedStep expects to read
	 * back.
	 */
	private void updateCurrentFragmentIndex(int currentFragmentIndex) {
		this.currentFragmentIndex = currentFragmentIndex;
        if (isInSession) {
            AppSettings.setSignupFlowLastScreen(this, this.currentFragmentIndex);
        }
		setupButtonBar();
	}

	private void nextFragment() {

		// An index equal to the list size means the last step is on screen. Saving -1 clears the
		// saved progress before the review screen opens.
		if(currentFragmentIndex == fragmentList.size()) {
			updateCurrentFragmentIndex(-1);
			// opens the Review screen
			startSettingsActivity();
		}
		else {
			switch(currentFragmentIndex) {
                // Index 1 means the category step is being left, so its selected interests are
                // sent from a background thread before the next step is shown. Only an exception
                // thrown by the call shows the offline toast; the listener callbacks do nothing.
                case 1:
					CategoryFragment categoryFragment = (CategoryFragment) fragmentList.get(0);
                    final List<Category> cat = categoryFragment.getSelectedCategories();
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            List<String> selectedCategotyName = new ArrayList<String>();

                            for (Category obj : cat) {
                                String name = getString(obj.getName());
                                selectedCategotyName.add(name);
                            }

                            try {
                                BrireDorWebApiAccessor.sendInterests(selectedCategotyName, new BrireDorResultListener<String>() {

                                    @Override
                                    public void onResult(String data) {
                                    }

                                    @Override
                                    public void onError(BrireDorWebException error) {
                                    }
                                });

                            } catch (BrireDorWebException e) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(SignUpFlowActivity.this,
                                                "The internet connection appears to be offline",
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                        }

                    });
                    t.start();
                    break;
			}
			// Uses the index as it already stands, so the step after the current one is shown.
			initFragments();
		}
	}

	private void initFragments() {
		if(!fragmentList.isEmpty()) {
			// Keeps the index in 0..size-1, so the -1 stored at the end of the flow shows the
			// first step, and an index equal to the size, as set after the review screen is
			// cancelled, shows the last step.
			if (currentFragmentIndex < 0) {
				currentFragmentIndex = 0;
			}
			if (currentFragmentIndex >= fragmentList.size()) {
				// stay on the last screen once it has been reached
				currentFragmentIndex = fragmentList.size() - 1;
			}
            BaseFragment fragment;
			if (currentFragmentIndex > fragmentList.size()) {
                if (fragmentList.isEmpty()) {
                    // avoid crash
                    finish();
                    return;
                } else {
                    fragment = fragmentList.get(0);
                }
            } else  {
                fragment = fragmentList.get(currentFragmentIndex);
            }

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.fragmentHolder, fragment);
			transaction.commit();
			updateTitle(fragment.getTitle());
			// Advances the index to one past the step just shown, and saves it when in a session.
			updateCurrentFragmentIndex(currentFragmentIndex + 1);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent result_data) {
		// Every result is also passed to the featured and friends fragments, whatever the request
		// code.
		featuredFragment.onActivityResult(requestCode, resultCode, result_data);
		friendsFragment.authorizeCallback(requestCode, resultCode, result_data);

		// A non-cancelled return from the review screen clears saved progress and ends the flow
		// with RESULT_OK. Back from it returns to the last step, where Next opens it again.
		if (resultCode != RESULT_CANCELED){
			if (requestCode == 116) {
				updateCurrentFragmentIndex(-1);
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == 116) {
			updateCurrentFragmentIndex(fragmentList.size());
		}
	}
}
