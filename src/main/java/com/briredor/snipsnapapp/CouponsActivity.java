/*
 * Runs the screen that lists the user's saved coupons or bundles. It holds them in a ViewFlipper
 * whose children are built according to a mode. onCreate takes the mode from the intent and lets a
 * pending push override it, then either starts a login or loads updates, builds the flipper
 * children, shows any launch notification or expiring-coupon list, and resubmits coupons. Search,
 * sort, the selection action mode, refresh, back and the options menu all branch on the flipper's
 * displayed child index, so that index is the main shared state. The class also observes the
 * application observable and reacts to the values 100, 101 and 102 it publishes.
 */
package com.briredor.snipsnapapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.ls.model.AppSettings;
import com.ls.model.Model;
import com.briredor.adapters.SearchCouponAdapter;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.Updates;
import com.briredor.enums.CouponsViewStateEnum;
import com.briredor.enums.SortTypeEnum;
import com.briredor.interfaces.OnCouponSubmitStatusUpdatedListener;
import com.briredor.interfaces.OnSelectionCountListener;
import com.briredor.model.PushInfoProxy;
import com.briredor.model.SettingsProxy;
import com.briredor.model.SubmitCouponService;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.config.Config;
import com.briredor.model.config.LaunchAlert;
import com.briredor.model.config.LaunchPage;
import com.briredor.model.config.NotificationType;
import com.briredor.model.coupons.CouponDisplayable;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.loader.LoadUpdatesTask;
import com.briredor.model.profile.Profile;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.model.store.StoreDisplayable;
import com.briredor.model.store.StoreProxy;
import com.briredor.model.store.StoreVO;
import com.briredor.signup.AccountActivity;
import com.briredor.signup.SignUpFlowActivity;
import com.briredor.signup.BrireDor;
import com.briredor.tasks.LoginTask;
import com.briredor.utils.CouponUtils;
import com.briredor.utils.Log;
import com.briredor.utils.Refreshable;
import com.briredor.utils.SlidingMenuHelper;
import com.briredor.utils.SoundManager;
import com.briredor.view.BundlesView;
import com.briredor.view.CouponsView;
import com.briredor.view.ExpirationView;
import com.briredor.view.FeaturedView;
import com.briredor.view.StoresDetailView;
import com.briredor.view.StoresView;
import com.tjeannin.apprate.AppRate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered as an Observer in onCreate and removed in onDestroy, so update() only fires while the
 * activity exists.
 */
public class CouponsActivity extends BaseActivity implements Observer , View.OnClickListener {
	private static final String TAG = CouponsActivity.class.getName();
	
    /**
     * Intent extra key that holds a ModeEnum; createIntent writes it and onCreate reads it back.
     */
    private static final String KEY_ARG_MODE = "KEY_ARG_MODE";
	
	/**
	 * Selects which views initWidgets builds: COUPONS builds the coupons, stores and store-detail
	 * views, BUNDLES builds the bundles and featured views, and every other slot gets a blank
	 * placeholder.
	 */
	public enum ModeEnum {COUPONS, BUNDLES};
	/**
	 * switchDisplayMode acts on COUPONS, BUNDLES and STORES; FEATURED_BUNDLE falls to its default
	 * branch and leaves the displayed child unchanged.
	 */
	private enum InternalDisplayModeEnum {COUPONS, BUNDLES, FEATURED_BUNDLE, STORES};

	private boolean mIsFirstResume = true;
	/**
	 * Set to true when the user is already signed in at creation and to false when onCreate has to
	 * start a login first.
	 */
	private boolean mIsNominalFlow = true;

	/**
	 * True while the search action view is expanded. Query filtering only runs when it is true,
	 * and onPrepareOptionsMenu hides the refresh, sort and selection items while it is set.
	 */
	private boolean mIsSearchActionBarIconExpanded = false;

	private CouponsView mCouponsView;
	private ViewFlipper mFlipper;
	private BundlesView mBundlesView;
	private StoresView mStoresView;
	private FeaturedView mFeaturedView;
	private StoresDetailView mStoresDetailView;
	private ExpirationView mExpirationView;

	/**
	 * Obtained once from ImagesLoader.shared and handed to each list view that shows images.
	 */
	private ImagesLoader mImageLoader;

	/**
	 * Submit services created by refreshUI and resubmitCoupons. Each one removes itself when its
	 * listener reports back, and onDestroy cancels whichever are still listed.
	 */
	private List<SubmitCouponService> mSubmitCouponsServices;

	// Private members
	private String mPushTitle;
	/**
	 * Static, so it is shared by every instance in the process: the app rater is initialised only
	 * on the first onResume of any instance.
	 */
	private static boolean sFirstRun = true;

	/**
	 * Last selection count reported by a view, clamped to zero or more. onPrepareActionMode reads
	 * it to decide which actions to show, and it is reset to 0 when the action mode is destroyed.
	 */
	private int mSelectedItems = 0;
	private ModeEnum mMode = ModeEnum.COUPONS;
	/**
	 * Non-null only between onCreateActionMode and onDestroyActionMode. Update-driven refreshes
	 * and the EDIT_MODE handlers check it so they do not start a second mode or reload lists
	 * during a selection.
	 */
	private ActionMode mSelectionActionMode;

	/*
	 * ========= LOGIC =========
	 */
	
	@Override
	public void onClick(View v) {
	}
	
    /**
     * These indices must match the order in which initWidgets adds children. EXPIRATION_INDEX is
     * valid only after showExpirationList appends a sixth child to the five built at creation.
     */
    private static final class Views { // Views positions in the ViewFlipper
        public static final int COUPONS_INDEX = 0;
        public static final int BUNDLES_INDEX = 1;
        public static final int STORES_INDEX = 2;
        public static final int FEATURED_INDEX = 3;
        public static final int STORES_COUPON_DETAIL_INDEX = 4;
        public static final int EXPIRATION_INDEX = 5;
    }

	/*
	 * Inner classes
	 */
	public interface CouponsSelectionAction {
		void delete();
		void addToBundle();
	}
	/**
	 * Passed to each view's onRefresh so that finishing a pull-to-refresh always ends in this
	 * activity's onRefreshComplete.
	 */
	private Refreshable.OnRefreshCompleteListener mOnRefreshCompleteListener = new Refreshable.OnRefreshCompleteListener() {
		
		@Override
		public void onRefreshComplete() {
			CouponsActivity.this.onRefreshComplete();
		}
	};
	/**
	 * Listener given to StoresView. Only openStorePosition acts, opening the tapped store through
	 * openStore; the other callbacks are ignored.
	 */
	private final OnSelectionCountListener mStore = new OnSelectionCountListener() {
		
		@Override
		public void onSelectionCountChanged(int thePosition) {
		}
		
		@Override
		public void openStorePosition(int thePosition) {
			CouponsActivity.this.openStore(thePosition);
		}
		
		@Override
		public void onCouponsStateChanged(CouponsViewStateEnum viewStateEnum) {
		}

		@Override
		public void openBundleById(BundleVO theBundleVO) {
		}
	};

	/**
	 * The coupons, bundles, stores and expiration children count as top-level. The featured and
	 * store-detail children are nested, so onOptionsItemSelected sends the home button to
	 * onBackPressed for them.
	 */
	@Override
	protected boolean isTopScreen() {
		int currentDisplayedChild = mFlipper.getDisplayedChild();
		return currentDisplayedChild == Views.COUPONS_INDEX
				|| currentDisplayedChild == Views.BUNDLES_INDEX
				|| currentDisplayedChild == Views.STORES_INDEX
				|| currentDisplayedChild == Views.EXPIRATION_INDEX;
	}

	/**
	 * theExtras is copied in before the mode, so a KEY_ARG_MODE entry already in theExtras is
	 * overwritten by the mode argument.
	 */
	public static Intent createIntent(Context packageContext, ModeEnum mode, String theAction, Bundle theExtras){
		final Intent intent = new Intent(packageContext, CouponsActivity.class);
		intent.setAction(theAction);
		intent.putExtras(theExtras);
		intent.putExtra(KEY_ARG_MODE, mode);
		return intent;
	}

    /**
     * A push title takes priority. Without one, only the COUPONS and BUNDLES modes set a title and
     * record a screen view.
     */
    private void setTitle(){
		// Track screen views
    	if(mPushTitle == null){
    		// Title from mode because no title push
    		if(mMode == ModeEnum.COUPONS) {
    			BrireDorUsersStateUtils.addScreenViewed("Coupons");
                setActionbarTitle(getString(R.string.my_coupons));
    		}else if(mMode == ModeEnum.BUNDLES){
    			BrireDorUsersStateUtils.addScreenViewed("Bundles");
                setActionbarTitle(getString(R.string.my_bundles));
    		}
    	}else{
            BrireDorUsersStateUtils.addScreenViewed(mPushTitle);
            setActionbarTitle(mPushTitle);
    	}    	
    }
    
	/**
	 * Callers finish this activity right after this call, so the account screen replaces it
	 * instead of stacking on top.
	 */
	private void startSignInActivity() {
		final Intent intent = new Intent(CouponsActivity.this, AccountActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first because resubmitCoupons, at the end of onCreate, adds to this list.
		mSubmitCouponsServices = new ArrayList<SubmitCouponService>();      

		mImageLoader = ImagesLoader.shared(this);
		// Extracting arguments from intent
		final Intent intent = getIntent();
		{ // Mode
			if(getIntent() != null){
				final Bundle extras = intent.getExtras() ;
				if(extras != null){
					// The mode from the intent may be replaced below when a push is pending.
					mMode = (ModeEnum) extras.getSerializable(KEY_ARG_MODE);
				}
			}
		}
		final ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
			actionBar.setTitle(R.string.my_coupons);
			actionBar.setIcon(R.drawable.ic_menu_launcher);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// A pending push takes the title from its screen type and forces the mode matching that
		// type. The push is not released here; setupPageWithPushInfo consumes it in onResume.
		final PushInfoProxy pushInfo = (PushInfoProxy) Model.instance().getProxy("push.info.proxy");
		if(pushInfo.isPushReceived()){
			final ScreenTypes screenType = pushInfo.getType();
			mPushTitle = screenType.getTitle();
			
			// Configure mode for push
			switch (screenType) {
			case COUPON:
			case COUPON_OBJECT:
			case COUPONS:
			case STORE:
			case STORES:
				mMode = ModeEnum.COUPONS;
				break;
			case BUNDLE:
			case BUNDLES:
				mMode = ModeEnum.BUNDLES;
				break;
			}
		}
		
		// The mode is final at this point, so the sliding menu section and the title can be set
		// from it.
		if(mMode == ModeEnum.COUPONS){
			getSlidingMenuHelper().setSelection(SlidingMenuHelper.SelectedSection.MY_COUPONS);
		}else if(mMode == ModeEnum.BUNDLES){
			getSlidingMenuHelper().setSelection(SlidingMenuHelper.SelectedSection.MY_BUNDLES);
		}
		
		setTitle();
		
		getApp().getBrireDorObservable().addObserver(this);

		final ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
		// Without a session the sliding menu stays disabled until an update result or a login
		// error other than 401 enables it again.
		if(!profileProxy.isSignedIn()) {
			setSlidingMenuEnabled(false);
			doLogin();
			mIsNominalFlow = false;
		} else {
			mIsNominalFlow = true;
			final Profile loggedInUsersProfile = profileProxy.getProfile();
			setSlidingMenuProfile(loggedInUsersProfile);
			doUpdate();
		}

		// initWidgets assigns mFlipper, so it must run before switchDisplayMode,
		// showExpirationList or any other code that reads the flipper.
		initWidgets();
		
		// Only the bundles mode needs a switch; the coupons child is at index 0 and is shown by
		// default.
		if(mMode == ModeEnum.BUNDLES){
			switchDisplayMode(InternalDisplayModeEnum.BUNDLES);
		}
		
		initLaunchNotifications();
		
		String theAction = this.getIntent().getAction() ;
		
		// Handled after initWidgets because showExpirationList appends to the flipper built there.
		if (theAction != null) {
			this.onIntentWithActionDetected(this.getIntent(), theAction) ;
		}
		
		resubmitCoupons() ;
	}

	/**
	 * Processes the incoming intent parameter if it posses an action to take within
	 * this activity
	 * 
	 * @param theIntent - The input intent
	 * @param theAction - The action from within the intent we need to take
	 */
	private void onIntentWithActionDetected(Intent theIntent, String theAction) {
		// The serializable extra is read as Object[] and copied into a Long[] element by element,
		// because an array whose runtime type is Object[] cannot be cast to Long[] directly. A
		// missing extra leaves the screen unchanged.
		if (theAction.equals(ACTION_OPEN_EXPIRE_LIST)) {
			Serializable expireIdsObject = theIntent.getSerializableExtra(EXTRA_IDS) ;
			
			if (expireIdsObject != null) {
				Object[] anObject = (Object[]) expireIdsObject ;
				
				Log.d(TAG, "expiration coupon size: " + anObject.length) ;
				
				Long[] expireIds = new Long[anObject.length] ;
				for (int i=0; i<anObject.length; i++) {
					expireIds[i] = (Long) anObject[i] ;
				}
				
				this.showExpirationList(expireIds) ;
			}
		}
	}

	/**
	 * Outcome of the login: if it is signed in and a sign-up screen was left unfinished (stored
	 * value other than -1), the sign-up flow resumes and this activity finishes. Otherwise a
	 * password change is requested when the result is true, or updates are loaded. If it is not
	 * signed in, the account screen opens and this activity finishes.
	 */
	private void doLogin() {
        // Prepare login data
        new LoginTask().login(new BrireDorResultListener<Boolean>() {
			@Override
			public void onResult(Boolean requestedResult) {
				final boolean isNeedsNewPassword = requestedResult;
				
				final ProfileProxy profileProxy = (ProfileProxy)Model.instance().getProxy("profile.proxy");
				if (profileProxy.isSignedIn()) {
					// Resume sign up flow
					final int lastScreenSignupFlowID = AppSettings.getSignupFlowLastScreen(getApplicationContext());
					if(lastScreenSignupFlowID != -1){
						final Intent i = new Intent(CouponsActivity.this, SignUpFlowActivity.class);
						startActivity(i);
						
						finish();
					}else{
						if(isNeedsNewPassword) {
							final Intent intent = new Intent(CouponsActivity.this, NewPasswordActivity.class);
							startActivity(intent);
						} else {
							doUpdate();
						}
					}
				} else {
					startSignInActivity();
					finish();
				}	
			}

			@Override
			public void onError(final BrireDorWebException theBrireDorException) {
				// Error handling is posted to the UI thread because it touches views and starts
				// activities.
				CouponsActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activateProgressBar(false);
						// HTTP 401: the stored credentials are no longer accepted, so the user
						// signs in again. Otherwise the stored coupons stay usable.
						if (theBrireDorException.getStatusCode() == 401) {
							startSignInActivity();
							finish();
						} else {
							setSlidingMenuEnabled(true);
						}
					}
				});
			}
        });		
	}

	/**
	 * Loads updates newer than the stored last-update timestamp. A result refreshes the lists,
	 * enables the sliding menu, rebinds the profile and hides the progress bar. Every error hides
	 * the progress bar, and an HTTP 401 error also sends the user to sign in again.
	 */
	private void doUpdate() {
		String timestamp = AppSettings.getLastUpdateTime(CouponsActivity.this);
		Log.d(TAG, "timestamp : "+timestamp);
		LoadUpdatesTask updatesTask = new LoadUpdatesTask(CouponsActivity.this, timestamp){
			@Override
			public void onResult(Updates result) {
				// onUpdatesReceived posts its own work to the UI thread, so it can be called here
				// directly.
				onUpdatesReceived();
				
				CouponsActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!isSlidingMenuEnabled()){
							setSlidingMenuEnabled(true);
						}
						
						ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
						if(profileProxy != null){
							Profile loggedInUsersUserProfile = profileProxy.getProfile();
							setSlidingMenuProfile(loggedInUsersUserProfile);
						}
						
						activateProgressBar(false);
					}
				});
			}

			@Override
			public void onMessage(String msg) {
				// Messages from the task are posted to the UI thread and produce no visible
				// change.
				CouponsActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}

			@Override
			public void onError(final Exception ex) {
				if (ex instanceof BrireDorWebException) {
					final BrireDorWebException brireDorEx = (BrireDorWebException) ex;
					CouponsActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activateProgressBar(false);

							if(brireDorEx.getStatusCode() == 401 ) {
								startSignInActivity();
								finish();
							}
						}
					});
				} else {
					CouponsActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activateProgressBar(false);
						}
					});
				}
			}
		};
		updatesTask.execute();
	}

	/**
	 * INVISIBLE keeps the bar's layout space. The lookup is checked for null so the call does
	 * nothing on a layout without the bar.
	 */
	private void activateProgressBar(boolean active){
		final ProgressBar theProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		if(theProgressBar != null){
			theProgressBar.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public int getContentView() {
		return R.layout.coupons_screen;
	}

	@Override
	protected Integer getOptionMenuResId() {
		return R.menu.coupons;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu theMenu) {
		// The base menu is built first so the search item can be found and bound; the base result
		// is returned unchanged.
		final boolean result = super.onCreateOptionsMenu(theMenu);
		bindToSearchView(theMenu.findItem(R.id.search));
		return result ;
	}

	private void bindToSearchView(MenuItem searchItem) {
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		MenuItemCompat.setActionView(searchItem, searchView);
		if(searchView != null)
		{
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				// Walks the view tree depth first for an AutoCompleteTextView whose trimmed hint
				// equals the given string, turns that hint white and returns true so the walk
				// stops at the first match.
				private boolean bypassViewToFindHintTextViewAndChangeFontColor(
						ViewGroup rootView, String string) {
					for (int iCount = 0; iCount < rootView.getChildCount(); iCount++)
					{
						View viewTheChild = rootView.getChildAt(iCount);
						if (viewTheChild instanceof ViewGroup)
						{
							if (bypassViewToFindHintTextViewAndChangeFontColor(
									(ViewGroup) viewTheChild, string))
							{
								return true;
							}
						}
						else if (viewTheChild instanceof AutoCompleteTextView)
						{
							AutoCompleteTextView theNativeEditText = (AutoCompleteTextView) viewTheChild;
							String currentHintTextContent = theNativeEditText.getHint().toString().trim();
							if(TextUtils.equals(currentHintTextContent, string)) {
								theNativeEditText
								.setHintTextColor(Color.WHITE);
								return true;
							}
						}
					}

					return false;
				}

				@Override
				public boolean onQueryTextSubmit(String query) {
					return false;
				}

				// Filtering only happens while search is expanded. The text is trimmed and
				// lower-cased with Locale.US, and the filter methods lower-case fields the same
				// way before a contains test. For example, "Pizza " becomes "pizza" and matches
				// the title "Big PIZZA deal".
				@Override
				public boolean onQueryTextChange(String newText) {
					if(mIsSearchActionBarIconExpanded){
						String inputText = newText.trim().toLowerCase(Locale.US);

						// The numeric child indices here equal the constants in Views: 0 is
						// coupons, 1 bundles, 2 stores, 3 featured, 4 store detail and 5
						// expiration.
						if (mFlipper.getDisplayedChild() == 0) { // Current screen = Coupons
							if(mCouponsView != null){
								mCouponsView.updateList(filterCouponList(inputText));
								// Clearing the text restores the full list and leaves search mode
								// while the action view itself stays expanded.
								if(newText.isEmpty()){
									mCouponsView.checkCouponView();
									exitSearchMode();
								} else {
									mCouponsView.checkEmptyCouponView();
								}

							}
							searchView.setQueryHint(getString(R.string.search_my_coupon));
							bypassViewToFindHintTextViewAndChangeFontColor(searchView,getString(R.string.search_my_coupon));
						}
						else if (mFlipper.getDisplayedChild() == 1) { // Current screen = Bundles
							if(mBundlesView != null){
								mBundlesView.updateList(filterBundleList(inputText));
								if(newText.isEmpty()){
									exitSearchMode();
								} else {
									mBundlesView.checkEmptyBundlesView();
								}

							}
							searchView.setQueryHint(getString(R.string.search_my_bundle));
							bypassViewToFindHintTextViewAndChangeFontColor(searchView,getString(R.string.search_my_bundle));
						}
						else if (mFlipper.getDisplayedChild() == 2) { // Current screen = Stores
							if(mStoresView != null){
								mStoresView.updateList(filterStoreList(inputText));
							}
							searchView.setQueryHint(getString(R.string.search_my_store));
							bypassViewToFindHintTextViewAndChangeFontColor(searchView,getString(R.string.search_my_store));
						}
						else if (mFlipper.getDisplayedChild() == 3) { // Current screen = Featured
							if(mFeaturedView != null){
								// The featured and store-detail views filter through their own
								// listeners and receive the raw, untrimmed text.
								mFeaturedView.searchOnQueryTextListener.onQueryTextChange(newText);
							}
						}
						else if (mFlipper.getDisplayedChild() == 4) { // Current screen = Stores detail
							if(mStoresDetailView != null){
								mStoresDetailView.searchOnQueryTextListener.onQueryTextChange(newText);
							}
						}
						else if (mFlipper.getDisplayedChild() == 5) { // Current screen = ExpirationView
							if(mExpirationView != null){
								mExpirationView.updateList(filterExpiringCouponList(inputText));
							}
							searchView.setQueryHint(getString(R.string.search_my_coupon));
							bypassViewToFindHintTextViewAndChangeFontColor(searchView, getString(R.string.search_my_coupon));
						}
					}

					// Returns false while expanded so the SearchView keeps its default handling;
					// it returns true only when the text changes outside search mode.
					return !mIsSearchActionBarIconExpanded;
				}
			});
		}

		if(searchItem != null) {
			MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(final MenuItem item) {
					boolean mIsSearchActionBarIconExpandedOldState = mIsSearchActionBarIconExpanded;
					mIsSearchActionBarIconExpanded = true;

					// Search mode is entered only on a change from collapsed to expanded. The menu
					// rebuild is posted to the flipper so that it runs after the current expand
					// handling, at which point onPrepareOptionsMenu sees the flag set.
					if(!mIsSearchActionBarIconExpandedOldState){
						enterSearchMode();
						mFlipper.post(new Runnable() {
							@Override
							public void run() {
								supportInvalidateOptionsMenu();
							}
						});
					}

					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(final MenuItem item) {
					mIsSearchActionBarIconExpanded = false;

					// Let the featured view collapse the searchbar too
					if (mFlipper.getDisplayedChild() == Views.FEATURED_INDEX) {
						mFeaturedView.searchOnActionExpandListener.onMenuItemActionCollapse(item);
					} else if (mFlipper.getDisplayedChild() == Views.STORES_COUPON_DETAIL_INDEX) {
						mStoresDetailView.searchOnActionExpandListener.onMenuItemActionCollapse(item);
					}

					exitSearchMode();

					mFlipper.post(new Runnable() {
						@Override
						public void run() {
							supportInvalidateOptionsMenu();
						}
					});
					return true;
				}
			});
		}
	}

	/**
	 * Opening the sliding menu ends any selection mode and collapses the search view. Item
	 * visibility depends on the displayed child: refresh on coupons, bundles and stores; sort on
	 * coupons and stores; selection on coupons, expiration, bundles, store detail and featured.
	 * All three are hidden while search is expanded.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final boolean isSlidingMenuOpen = getSlidingMenuHelper().isSlidingMenuOpen();

		if(isSlidingMenuOpen){
			if(mSelectionActionMode != null){
				mSelectionActionMode.finish();
			}

			final MenuItem searchView = menu.findItem(R.id.search);
			if(searchView != null && searchView.isActionViewExpanded()){
				searchView.collapseActionView();
			}
		}

		// Refresh
		final MenuItem refreshMenuItem = menu.findItem(R.id.refresh);
		int currentDisplayedChild = mFlipper.getDisplayedChild();
		if (!mIsSearchActionBarIconExpanded && (currentDisplayedChild == Views.BUNDLES_INDEX || currentDisplayedChild == Views.COUPONS_INDEX || currentDisplayedChild == Views.STORES_INDEX)) {
			refreshMenuItem.setVisible(true);
		} else {
			refreshMenuItem.setVisible(false);
		}

		// Sort
		final MenuItem sortMenuItem = menu.findItem(R.id.sort);
		currentDisplayedChild = mFlipper.getDisplayedChild();
		if(!mIsSearchActionBarIconExpanded && (currentDisplayedChild == Views.COUPONS_INDEX  || currentDisplayedChild == Views.STORES_INDEX)){
			sortMenuItem.setVisible(true);
		}else{
			sortMenuItem.setVisible(false);
		}		

		// Selection mode
		final MenuItem selectionModeMenuItem = menu.findItem(R.id.selection_mode);
		currentDisplayedChild = mFlipper.getDisplayedChild();
		if (!mIsSearchActionBarIconExpanded &&
				(currentDisplayedChild == Views.COUPONS_INDEX || 
				 currentDisplayedChild == Views.EXPIRATION_INDEX|| 
				 currentDisplayedChild == Views.BUNDLES_INDEX|| 
				 currentDisplayedChild == Views.STORES_COUPON_DETAIL_INDEX || 
				 currentDisplayedChild == Views.FEATURED_INDEX)) {
			selectionModeMenuItem.setVisible(true);
			
			// The empty-bundles check applies whenever the bundles view exists, whichever of the
			// listed children is shown.
			if(mBundlesView != null && mBundlesView.getBundleList().size() == 0){
				selectionModeMenuItem.setVisible(false);
			}
		} else {
			selectionModeMenuItem.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem theMenuItem) {
		boolean result;
		switch (theMenuItem.getItemId()) {
		case android.R.id.home:
			// On a top-level child the base class handles home; on a nested child home acts as
			// back.
			if (isTopScreen()) {
				result = super.onOptionsItemSelected(theMenuItem);
			} else {
				onBackPressed();
				result = true;
			}
			break;
		case R.id.sort:
			showSortDialog();
			result = true;
			break;
		case R.id.selection_mode:
			enterSelectionMode();
			result = true;
			break;
		default:
			result =  super.onOptionsItemSelected(theMenuItem);
			break;
		}
		return result;
	}
	
	/**
	 * Reads the launch notification settings from config. NONE does nothing. When a launch page
	 * exists, ALERT shows a dialog and PAGE opens the URL at once, and any other type shows
	 * nothing. In every case the page is cleared afterwards, so it appears at most once.
	 */
	private void initLaunchNotifications(){
		final SettingsProxy settingsProxy = (SettingsProxy) Model.instance()
				.getProxy("settings.proxy");
		final Config config = settingsProxy.getConfig();
		final NotificationType notifType = config.getNotifType();

		// We only do something if a notification type is set
		if(!NotificationType.NONE.equals(notifType)){
			final LaunchPage launchPage = config.getLaunch_page();

			// We only do something if we have some launch page data
			if (launchPage != null) {
				switch (notifType) {
				case ALERT:
					showLaunchNotifDialog(launchPage);
					break;
				case PAGE:
					showLaunchNotifContent(launchPage);
					break;
				}
				// Launch page shown, clear and ignore it for first launch
				config.clearLaunchPage();
			}
		}
	}
	
	private void showLaunchNotifDialog(final LaunchPage launchPage){
		// The cast requires an ALERT-type config to carry a LaunchAlert as its launch page.
		final LaunchAlert launchAlert = (LaunchAlert)launchPage;
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed with back; the positive button opens the same content the
		// PAGE type would open.
		builder.setMessage(launchAlert.getDetails())
		.setTitle(launchAlert.getBrowser_title())
		.setCancelable(false)
		.setNegativeButton(launchAlert.getCancel(), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int id) {  
				dialog.cancel();  
			}
		})
		.setPositiveButton(launchAlert.getOption(), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int id) {
				showLaunchNotifContent(launchPage);
			}  
		});
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	private void showLaunchNotifContent(final LaunchPage launchPage){
		CouponUtils.openUrlWithPromoCode(this, launchPage.getUrl(), launchPage.getBrowser_title());
	}
	
	/**
	 * Builds a fresh ExpirationView and appends its root to the flipper. It becomes index 5 only
	 * when the flipper holds exactly the five children from initWidgets. The listener is attached
	 * before init, and the title is stored in mPushTitle so later setTitle calls keep it.
	 */
	public void showExpirationList(Long[] theCouponIds) {
		mExpirationView = new ExpirationView(this, theCouponIds) ;
		mFlipper.addView(mExpirationView.getRoot());

		mFlipper.setDisplayedChild(Views.EXPIRATION_INDEX);
		refreshUpIcon();

		mExpirationView
		.setSelectionChangedListener(new OnSelectionCountListener() {
			@Override
			public void onSelectionCountChanged(int position) {
				setSelectionModeTitle(position);
			}
			
			@Override
			public void onCouponsStateChanged(
					CouponsViewStateEnum couponsViewStateEnum) {
				// The view's state changes drive the shared selection mode: EDIT_MODE starts the
				// action mode and NORMAL_MODE returns the view to normal.
				switch (couponsViewStateEnum) {
				case NORMAL_MODE:
					mExpirationView
							.changeState(CouponsViewStateEnum.NORMAL_MODE);
					exitSelectionMode();
					break;
				case EDIT_MODE:
					mExpirationView
							.changeState(CouponsViewStateEnum.EDIT_MODE);
					enterSelectionMode();
					break;
				}
			}

			@Override
			public void openBundleById(BundleVO theBundleVO) {
			}

			@Override
			public void openStorePosition(int thePosition) {
			}
		});
		mExpirationView.init();
		supportInvalidateOptionsMenu();
		getSlidingMenuHelper().setSelection(SlidingMenuHelper.SelectedSection.NONE);
		mPushTitle = getString(R.string.expiring_coupons);
		setActionbarTitle(mPushTitle);
	}
	
	public void hideExpirationList() {
		((BrireDorApp) getApplication()).getBrireDorObservable().setValue(103) ;
		
		// Removing the appended child brings the flipper back to its five children, so a later
		// showExpirationList again lands at index 5.
		mFlipper.removeView(mExpirationView.getRoot());
		mFlipper.setDisplayedChild(Views.COUPONS_INDEX);
		refreshUpIcon();
		supportInvalidateOptionsMenu();
		// mPushTitle still holds the expiring-coupons title here. The back path clears it
		// afterwards and calls setTitle again.
		setTitle();
		getSlidingMenuHelper().setSelection(SlidingMenuHelper.SelectedSection.MY_COUPONS);
		Log.d(TAG, "this.flipper size: " + mFlipper.getChildCount()) ;
	}

	/**
	 * With the sliding menu open, back goes to the base class. Featured returns to a reloaded
	 * bundles list, store detail returns to the refreshed stores list, and expiration is removed
	 * and the default title restored. Any other child uses the base behaviour.
	 */
	@Override
	public void onBackPressed() {
		if(getSlidingMenuHelper().isSlidingMenuOpen()){
			super.onBackPressed();
		}else{
			switch (mFlipper.getDisplayedChild()) {
			case Views.FEATURED_INDEX:
				mBundlesView.initBundlesList();
				switchDisplayMode(InternalDisplayModeEnum.BUNDLES);
				setTitle();			
				break;
			case Views.STORES_COUPON_DETAIL_INDEX:
				mFlipper.setDisplayedChild(Views.STORES_INDEX);
				setTitle();
				supportInvalidateOptionsMenu();
				mCouponsView.showHeader();	

				mStoresView.updateStoreList();
				break;
			case Views.EXPIRATION_INDEX:
				hideExpirationList();
				switchDisplayMode(InternalDisplayModeEnum.COUPONS);
				mPushTitle = null;
				setTitle() ;
				break;
			default:
				super.onBackPressed();
				break;
			}
		}

		// Runs after every branch so the up icon matches whichever child is now shown.
		refreshUpIcon();
	}

	private void onUpdatesReceived() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skipped during a selection so the lists are not reloaded underneath it.
				if (mSelectionActionMode == null) {
					refreshUI(false);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.d(TAG, "[onActivityResult]");
		Log.d(TAG, "requestCode: "+ requestCode);
		// Request codes 102, 103, 122 and 124 are handled here; every other code goes to the base
		// class.
		if (requestCode == 102) {
			// Request code 102: coupons have changed, so selection ends and the title, sliding
			// menu badges, coupon list, holding pen and store list are all refreshed.
			couponViewEnterNormalMode() ;

			setTitle();

			updateSlidingMenuBadges();

			if(mCouponsView != null){
				mCouponsView.updateCouponList() ;
				mCouponsView.refreshHoldingPen() ;
			}
			if(mStoresView != null ){
				mStoresView.updateStoreList();
			}
		}else if(requestCode == 103){
			// Request code 103 uses its result code: 104 shows the bundles child, 105 reloads the
			// featured bundle given by the returned id, and 106 reloads the featured coupons. The
			// bundles list is reloaded for every result code.
			if(resultCode == 104){
				switchDisplayMode(InternalDisplayModeEnum.BUNDLES) ;
			}
			if(resultCode == 105){
				long id = -1;
				if(data != null){
					// Defaults to -1 when no intent or id comes back, and that value is passed on
					// as it is.
					id = data.getLongExtra("extra.bunle.id", -1);
				}	
				updateFeatureViewTitle(id);
			}
			if(resultCode == 106){
				if(mFeaturedView != null){
					mFeaturedView.initCouponList(mFeaturedView.isMyBundle);
				}
			}
			
			if(mBundlesView != null){
				mBundlesView.initBundlesList();
			}
		}else if(requestCode == 122){
			// Request code 122 is the one openFeaturedBundle uses, so its result reloads the
			// bundles list.
			if(mBundlesView != null){
				mBundlesView.initBundlesList();
			}
		}else if(requestCode == 124){
			if(mFeaturedView != null){
				mFeaturedView.updateCouponList();
				mFeaturedView.updateActionTitle();
			}
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Filters every displayable store from the proxy by lower-cased name. A null name never
	 * matches; an empty input matches every non-null name because contains("") is true.
	 */
	private List<StoreDisplayable> filterStoreList(String inputText) {
		final StoreProxy storeProxy = (StoreProxy)Model.instance().getProxy(StoreProxy.NAME);
		List<StoreDisplayable> storeList = storeProxy.getAllDisplayable();
		List<StoreDisplayable> filteredList = new ArrayList<StoreDisplayable>();

		boolean storenameIsValid;
		for (StoreDisplayable store : storeList) {
			storenameIsValid = false;

			if (store.getName() != null
					&& store.getName().toLowerCase(Locale.US)
					.contains(inputText)) {
				storenameIsValid = true;
			}

			if (storenameIsValid) {
				filteredList.add(store);
			}
		}

		return filteredList;
	}

	/**
	 * Keeps bundle entries for which isBunles is true and whose title or subtitle contains the
	 * input. The source is the bundles view's current list, and a missing bundles view yields an
	 * empty list.
	 */
	private List<BundleVO> filterBundleList(String inputText) {
		if(mBundlesView != null){
			List<BundleVO> bundleList = mBundlesView.getBundleList();
			List<BundleVO> list = new ArrayList<BundleVO>();

			boolean titleIsValid;
			boolean subTitleIsValid;
			boolean isSeperator;

			for (BundleVO s : bundleList) {
				titleIsValid = false;
				subTitleIsValid = false;
				isSeperator = s.isBunles();

				if (s.getTitle() != null
						&& s.getTitle().toLowerCase(Locale.US)
						.contains(inputText)) {
					titleIsValid = true;
				}

				if(s.getSubtitle() != null &&  
						s.getSubtitle().toLowerCase(Locale.US).contains(inputText)) {
					subTitleIsValid = true;
				}

				if ((titleIsValid || subTitleIsValid) && isSeperator) {
					list.add(s);
				}
			}

			return list;
		}else{
			Log.e(TAG, "Undable to filter bundle list; can't find bundles view.");
			return new ArrayList<BundleVO>();
		}
	}

	/**
	 * Starts from the full date-sorted coupon list in the proxy and keeps a coupon when its title,
	 * description or store name contains the input. Null fields count as no match, and the list
	 * keeps the proxy's date order.
	 */
	private List<CouponDisplayable> filterCouponList(String inputText) {
		final CouponsProxy couponsProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
		List<CouponDisplayable> couponsList = couponsProxy.getCouponsList(SortTypeEnum.DATE);
		List<CouponDisplayable> filteredList = new ArrayList<CouponDisplayable>();

		boolean titleIsValid;
		boolean descriptionIsValid;
		boolean storenameIsValid;
		for (CouponDisplayable coupon : couponsList) {
			titleIsValid = false;
			descriptionIsValid = false;
			storenameIsValid = false;

			if (coupon.getTitle() != null
					&& coupon.getTitle().toLowerCase(Locale.US)
					.contains(inputText)) {
				titleIsValid = true;
			}

			if (coupon.getDescription() != null
					&& coupon.getDescription().toLowerCase(Locale.US)
					.contains(inputText)) {
				descriptionIsValid = true;
			}

			if (coupon.getStoreName() != null
					&& coupon.getStoreName().toLowerCase(Locale.US)
					.contains(inputText)) {
				storenameIsValid = true;
			}

			if (titleIsValid || descriptionIsValid || storenameIsValid) {
				filteredList.add(coupon);
			}
		}

		return filteredList;
	}
	
	/**
	 * Applies the same title, description and store-name test to the coupons held by the
	 * expiration view, and returns an empty list when there is no view or no list.
	 */
	private List<CouponDisplayable> filterExpiringCouponList(String inputText) {
		List<CouponDisplayable> couponsList = (List<CouponDisplayable>) new ArrayList<CouponDisplayable>() ;
		List<CouponDisplayable> filteredList = new ArrayList<CouponDisplayable>();

		if (mExpirationView != null && mExpirationView.getCouponsList() != null) {
			couponsList = mExpirationView.getCouponsList() ;
			
			boolean titleIsValid;
			boolean descriptionIsValid;
			boolean storenameIsValid;
			for (CouponDisplayable coupon : couponsList) {
				titleIsValid = false;
				descriptionIsValid = false;
				storenameIsValid = false;
	
				if (coupon.getTitle() != null
						&& coupon.getTitle().toLowerCase(Locale.US)
						.contains(inputText)) {
					titleIsValid = true;
				}
	
				if (coupon.getDescription() != null
						&& coupon.getDescription().toLowerCase(Locale.US)
						.contains(inputText)) {
					descriptionIsValid = true;
				}
	
				if (coupon.getStoreName() != null
						&& coupon.getStoreName().toLowerCase(Locale.US)
						.contains(inputText)) {
					storenameIsValid = true;
				}
	
				if (titleIsValid || descriptionIsValid || storenameIsValid) {
					filteredList.add(coupon);
				}
			}
		}

		return filteredList;
	}

	/**
	 * Does nothing, including storing the count, while no action mode is active. A negative count
	 * becomes 0, and invalidate makes onPrepareActionMode run again to show or hide the actions.
	 */
	private void setSelectionModeTitle(int totatalItemsSelected) {
		if (mSelectionActionMode != null) {
			if (totatalItemsSelected < 0) {
				totatalItemsSelected = 0;
			}
			mSelectedItems = totatalItemsSelected;
			mSelectionActionMode.setTitle(getString(R.string.selection_mode_total_selected, totatalItemsSelected));
			mSelectionActionMode.invalidate() ;
		}
	}

	/**
	 * Returns the displayed child's view to NORMAL_MODE. The stores child has no selection state,
	 * so it has no case.
	 */
	private void exitSelectionMode() {
		switch (mFlipper.getDisplayedChild()) {
		case Views.COUPONS_INDEX:
			if (mCouponsView != null) mCouponsView
					.changeState(CouponsViewStateEnum.NORMAL_MODE);
			break;
		case Views.BUNDLES_INDEX:
			if (mBundlesView != null) mBundlesView
					.changeState(CouponsViewStateEnum.NORMAL_MODE);
			break;
		case Views.FEATURED_INDEX:
			if (mFeaturedView != null) mFeaturedView
					.changeState(CouponsViewStateEnum.NORMAL_MODE);
			break;
		case Views.STORES_COUPON_DETAIL_INDEX:
			if (mStoresDetailView != null) mStoresDetailView
					.changeState(CouponsViewStateEnum.NORMAL_MODE);
			break;
		case Views.EXPIRATION_INDEX:
			if (mExpirationView != null) mExpirationView
				.changeState(CouponsViewStateEnum.NORMAL_MODE);
			break;
		}
	}

	/**
	 * Starts the contextual action mode and then puts the displayed child's view into edit mode.
	 * The callback keeps mSelectionActionMode and mSelectedItems in step with the mode's lifetime.
	 */
	private void enterSelectionMode() {		
		// start selection mode
		startActionMode(new ActionMode.Callback() {

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Delete and add-to-bundle appear only once at least one item is selected.
				// Add-to-bundle is never offered on the bundles child.
				if(mSelectedItems >= 1){
					menu.findItem(R.id.delete).setVisible(true);
					if(mFlipper.getDisplayedChild() == Views.BUNDLES_INDEX){
						menu.findItem(R.id.addToBundle).setVisible(false);
					}else{
						menu.findItem(R.id.addToBundle).setVisible(true);
					}
				}else{
					menu.findItem(R.id.delete).setVisible(false);
					menu.findItem(R.id.addToBundle).setVisible(false);
				}
				
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Runs however the mode ends, including finish() after an action, so the state is
				// reset and the displayed view returns to normal.
				mSelectionActionMode = null;
				mSelectedItems = 0;
				exitSelectionMode();
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mSelectionActionMode = mode;
				getMenuInflater().inflate(R.menu.coupons_selected, menu);
				setSelectionModeTitle(mSelectedItems);
				return true;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
				case R.id.delete:
					delegateSelectionModeDeletePress();
					updateSlidingMenuBadges();
					break;
				case R.id.addToBundle:
					delegateSelectionModeAddToBundlePress();
					updateSlidingMenuBadges();
					ExternalAnalytics.trackAddToBundleFromSavedCoupons();
					break;
				}
				return true;
			}
		});


		if (mFlipper.getDisplayedChild() == Views.COUPONS_INDEX) {
			if (mCouponsView != null) mCouponsView.changeState(CouponsViewStateEnum.EDIT_MODE);
		} else if (mFlipper.getDisplayedChild() == Views.BUNDLES_INDEX) {
			if (mBundlesView != null) mBundlesView.changeState(CouponsViewStateEnum.EDIT_MODE);
		} else if (mFlipper.getDisplayedChild() == Views.FEATURED_INDEX) {
			// The featured and store-detail views enter selection through their own method; the
			// other views get EDIT_MODE directly.
			if (mFeaturedView != null) mFeaturedView.enterSelectionMode() ;
		} else if (mFlipper.getDisplayedChild() == Views.STORES_COUPON_DETAIL_INDEX) {
			if (mStoresDetailView != null) mStoresDetailView.enterSelectionMode() ;
		} else if (mFlipper.getDisplayedChild() == Views.EXPIRATION_INDEX) {
			if (mExpirationView != null) {
				mExpirationView
						.changeState(CouponsViewStateEnum.EDIT_MODE);
			}
		}
	}
	
	/**
	 * Sends add-to-bundle to the displayed view. The bundles child has no case because the action
	 * is hidden there. Finishing the mode then triggers onDestroyActionMode.
	 */
	private void delegateSelectionModeAddToBundlePress(){
		switch (mFlipper.getDisplayedChild()) {
		case Views.COUPONS_INDEX:
			mCouponsView.addToBundle();
			break;
		case Views.FEATURED_INDEX:
			mFeaturedView.addToBundle();
			break;
		case Views.STORES_COUPON_DETAIL_INDEX:
			mStoresDetailView.addToBundle();
			break;
		case Views.EXPIRATION_INDEX:
			mExpirationView.addToBundle() ;
			break;
		}
		
		if (mSelectionActionMode != null) mSelectionActionMode.finish();
	}

	/**
	 * Sends delete to the displayed view, then finishes the action mode so its destroy callback
	 * resets the selection state.
	 */
	private void delegateSelectionModeDeletePress(){
		switch (mFlipper.getDisplayedChild()) {
		case Views.COUPONS_INDEX:
			// delegate delete action to coupons view
			mCouponsView.delete();
			break;
		case Views.BUNDLES_INDEX:
			mBundlesView.delete();
			break;
		case Views.FEATURED_INDEX:
			mFeaturedView.delete();
			break;
		case Views.STORES_COUPON_DETAIL_INDEX:
			mStoresDetailView.delete();
			break;
		case Views.EXPIRATION_INDEX:
			mExpirationView.delete() ;
			break;
		}
		
		if (mSelectionActionMode != null) mSelectionActionMode.finish();
	}

	/**
	 * Reloads every existing list without a filter and shows the coupon header and snip buttons
	 * again that search mode had hidden.
	 */
	private void exitSearchMode() {
		if(mCouponsView != null){
			mCouponsView.showHeader();
			mCouponsView.showSnipCouponButton();
		}

		if(mCouponsView != null){
			mCouponsView.updateList();
		}

		if(mBundlesView != null){
			mBundlesView.initBundlesList();
		}

		if(mStoresView != null){
			mStoresView.updateStoreList();
			mStoresView.showSnipCouponButton();
		}
		if(mStoresDetailView != null){
			mStoresDetailView.showSnipCouponButton();
		}

	}

	private void enterSearchMode() {
		if(mCouponsView != null){
			mCouponsView.hideSnipCouponButton();
		}

		if(mStoresView != null){
			mStoresView.hideSnipCouponButton();
		}

		if(mStoresDetailView != null){
			mStoresDetailView.hideSnipCouponButton();
		}
	}

	/**
	 * Five children are always added in the order set by Views, with blank placeholders for views
	 * the mode does not build, so indices 0 to 4 mean the same thing in both modes. Listeners are
	 * attached only to the views that were created.
	 */
	private void initWidgets() {
		// Flipper
		// Ordering important - Defines the view index
		mFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

		View viewToAdd;
		LayoutInflater inflater = LayoutInflater.from(this);
		{ // My coupons view
			if(mMode == ModeEnum.COUPONS){
				viewToAdd = inflater.inflate(R.layout.coupons_view, null);
				mCouponsView = new CouponsView(viewToAdd, this, mImageLoader);
			}else{
				viewToAdd = inflater.inflate(R.layout.blank_screen, null);
			}
			mFlipper.addView(viewToAdd);
			
			// The progress bar stays visible until doUpdate (result or error) or a failed login hides it.
			if (mMode == ModeEnum.COUPONS && 
					(mCouponsView == null || mCouponsView.isEmpty())) {
				activateProgressBar(true);
			}
		}
		{
			if(mMode == ModeEnum.BUNDLES){
				// My bundle view
				viewToAdd = inflater.inflate(R.layout.bundles_view, null);
				mBundlesView = new BundlesView(viewToAdd, mImageLoader);
			}else{
				viewToAdd = inflater.inflate(R.layout.blank_screen, null);
			}
			mFlipper.addView(viewToAdd);
		}
		{ // Stores view
			if(mMode == ModeEnum.COUPONS){
				viewToAdd = inflater.inflate(R.layout.stores_view, null);
				mStoresView = new StoresView(viewToAdd, mStore);
			}else{
				viewToAdd = inflater.inflate(R.layout.blank_screen, null);
			}
			mFlipper.addView(viewToAdd);
		}
		{ // Featured view
			if(mMode == ModeEnum.BUNDLES){
				viewToAdd = inflater.inflate(R.layout.featured_bundles, null);
				mFeaturedView = new FeaturedView(viewToAdd, this, mImageLoader);			
			}else{
				viewToAdd = inflater.inflate(R.layout.blank_screen, null);
			}	
			mFlipper.addView(viewToAdd);
		}
		{ // Stores detail view
			if(mMode == ModeEnum.COUPONS){
				viewToAdd = inflater.inflate(R.layout.stores_coupon_view, null);
				mStoresDetailView = new StoresDetailView(viewToAdd, this, mImageLoader);
			}else{
				viewToAdd = inflater.inflate(R.layout.blank_screen, null);
			}	
			mFlipper.addView(viewToAdd);
		}

		if(mCouponsView != null){
			mCouponsView.setSelectionChangedListener(new OnSelectionCountListener() {
				@Override
				public void onSelectionCountChanged(int count) {
					setSelectionModeTitle(count);
				}
				
				@Override
				public void openBundleById(BundleVO theBundleVO) {
				}
				
				@Override
				public void openStorePosition(int thePosition) {
				}

				@Override
				public void onCouponsStateChanged(CouponsViewStateEnum theViewStateEnum) {
					// Both branches end in refreshUI(false), which reloads the lists without
					// retrying saved coupons.
					switch (theViewStateEnum) {
					case NORMAL_MODE:
						couponViewEnterNormalMode();
						break;
					case EDIT_MODE:
						mCouponsView.changeState(CouponsViewStateEnum.EDIT_MODE);
						enterSelectionMode();
						break;
					}
					refreshUI(false);
				}
			});
		}

		if(mBundlesView != null){
			mBundlesView.setSelectionChangedListener(new OnSelectionCountListener() {

				@Override
				public void onSelectionCountChanged(int position) {
					setSelectionModeTitle(position);
				}

				@Override
				public void openBundleById(BundleVO bundle) {
					// The user's own bundle opens in the featured child; any other bundle opens in
					// BundlesActivity from a URL built with its server id.
					if (bundle != null) {
						// Check if the bundle is one of my bundles
						if(bundle.isMyBundle()){
							doOpenBundleCoupons(bundle);
						}else{
							openFeaturedBundle(BrireDor.URL.COUPON_FROM_USER_BUNDLE + bundle.getServerId());
						}
					}
				}
				
				@Override
				public void onCouponsStateChanged(CouponsViewStateEnum couponsViewStateEnum) {
					switch (couponsViewStateEnum) {
					case NORMAL_MODE:
						mBundlesView.changeState(CouponsViewStateEnum.NORMAL_MODE);
						break;
					case EDIT_MODE:
						// Guards against starting a second action mode when the view reports edit
						// mode while one is already running.
						if(mSelectionActionMode == null){
							enterSelectionMode();
							mBundlesView
									.changeState(CouponsViewStateEnum.EDIT_MODE);
						}
						break;
					}
				}

				@Override
				public void openStorePosition(int thePosition) {
				}
			});
		}

		if(mStoresDetailView != null){
			mStoresDetailView.setSelectionChangedListener(new OnSelectionCountListener() {

				@Override
				public void onSelectionCountChanged(int position) {
					setSelectionModeTitle(position);
				}

				@Override
				public void openStorePosition(int position) {
					openStore(position);
				}
				
				@Override
				public void onCouponsStateChanged(CouponsViewStateEnum couponsViewStateEnum) {
					switch (couponsViewStateEnum) {
					case NORMAL_MODE:
						mStoresDetailView.changeState(CouponsViewStateEnum.NORMAL_MODE);
						break;
					case EDIT_MODE:
						if(mSelectionActionMode == null){
							
							mStoresDetailView
							.changeState(CouponsViewStateEnum.EDIT_MODE);
							enterSelectionMode();
							
						}
						break;
					}
				}

				@Override
				public void openBundleById(BundleVO theBundleVO) {
				}
			});
		}

		if(mFeaturedView != null){
			mFeaturedView
			.setSelectionChangedListener(new OnSelectionCountListener() {
				@Override
				public void onSelectionCountChanged(int position) {
					setSelectionModeTitle(position);
				}

				@Override
				public void openStorePosition(int position) {
				}
				
				@Override
				public void onCouponsStateChanged(CouponsViewStateEnum couponsViewStateEnum) {
					switch (couponsViewStateEnum) {
					case NORMAL_MODE:
						mFeaturedView
								.changeState(CouponsViewStateEnum.NORMAL_MODE);
						break;
					case EDIT_MODE:
						if(mSelectionActionMode == null){
							mFeaturedView
							.changeState(CouponsViewStateEnum.EDIT_MODE);
							
							enterSelectionMode();
						}
						break;
					}
				}

				@Override
				public void openBundleById(BundleVO theBundleVO) {
				}
			});
		}
	}

	/**
	 * Calls the coupons view directly, so it requires coupons mode. exitSelectionMode then also
	 * resets whichever child is displayed.
	 */
	private void couponViewEnterNormalMode() {
		mCouponsView.changeState(CouponsViewStateEnum.NORMAL_MODE);		
		exitSelectionMode();
	}
	
	/**
	 * Uses request code 122, whose result onActivityResult answers by reloading the bundles list.
	 */
	private void openFeaturedBundle(String theBundleUrl){
		final Intent intent = new Intent(CouponsActivity.this, BundlesActivity.class);
		intent.putExtra("extra.is.bunle.my", false);
		intent.putExtra("extra.bunle.url", theBundleUrl);
		startActivityForResult(intent, 122);
	}

	/**
	 * The stores branch also refreshes the store list. Every switch resets the coupons view to
	 * normal and rebuilds the up icon and the options menu.
	 */
	private void switchDisplayMode(InternalDisplayModeEnum theMode) {
		switch (theMode) {
		case COUPONS:
			mFlipper.setDisplayedChild(Views.COUPONS_INDEX);
			break;
		case BUNDLES:
			mFlipper.setDisplayedChild(Views.BUNDLES_INDEX);
			break;
		case STORES:
			mFlipper.setDisplayedChild(Views.STORES_INDEX);

			if (mStoresView != null) mStoresView.updateStoreList();
			break;
		default:
			break;
		}

		if (mCouponsView != null) {
			mCouponsView.changeState(CouponsViewStateEnum.NORMAL_MODE);
		}
		refreshUpIcon();
		supportInvalidateOptionsMenu();
	}


	private void showSortDialog() {
		List<String> items = new ArrayList<String>();

		// Positions 0 to 2 are mapped to NAME, DATE and EXPIRATION and position 3 to the appended
		// stores entry, so the switch below depends on the order getValues returns.
		Collections.addAll(items, SortTypeEnum.getValues()) ;
		items.add(getString(R.string.by_stores));

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.coupons_dialog_pick_a_sort_type);
		builder.setItems(items.toArray(new String[items.size()]),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0: // By name
					switchDisplayMode(InternalDisplayModeEnum.COUPONS);
					mCouponsView.reorderList(SortTypeEnum.NAME);
					break;
				case 1: // By date
					switchDisplayMode(InternalDisplayModeEnum.COUPONS);
					mCouponsView.reorderList(SortTypeEnum.DATE);
					break;
				case 2: // By expiration
					switchDisplayMode(InternalDisplayModeEnum.COUPONS);
					mCouponsView.reorderList(SortTypeEnum.EXPIRATION);
					break;
				case 3: // By store
					switchDisplayMode(InternalDisplayModeEnum.STORES);
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Only a store whose isStoren is true opens the detail child; tapping any other store changes
	 * nothing. The title is set from the store name directly rather than through setTitle.
	 */
	public void openStore(int position) {
		StoreDisplayable store = mStoresView.getStore(position);
		final boolean isStoren = store.isStoren();
		if (isStoren) {
			// Set to detail screen
			mStoresDetailView.setStore(store) ;
			// Set details' appbar title
			getSupportActionBar().setTitle(store.getName());
			// Display store details
			mFlipper.setDisplayedChild(Views.STORES_COUPON_DETAIL_INDEX);
			refreshUpIcon();
			supportInvalidateOptionsMenu();
			
			// Track screen view
			BrireDorUsersStateUtils.addScreenViewed("Store");
		}
	}

	/**
	 * The long id is narrowed to int for the local lookup, so the -1 default passes through
	 * unchanged.
	 */
	private void updateFeatureViewTitle(long theBundleId){
		if(mFeaturedView!=null){
			mFeaturedView.updateTitle(theBundleId);
		
			mFeaturedView.initCouponListByLocalID((int)theBundleId, mFeaturedView.isMyBundle);
		}
	}
	
	/**
	 * The coupons are loaded before the featured child is shown so it never displays a stale
	 * bundle.
	 */
	private void doOpenBundleCoupons(BundleVO theBundleVO) {					
		mFeaturedView.initCouponList(theBundleVO);

		mFlipper.setDisplayedChild(Views.FEATURED_INDEX);
		
		// Set details' appbar title
		getSupportActionBar().setTitle(theBundleVO.getTitle());
		
		refreshUpIcon() ;
		supportInvalidateOptionsMenu();
		
		// Track screen view
		BrireDorUsersStateUtils.addScreenViewed("Bundle");
	}

	/**
	 * Runs only in coupons mode. Each call creates and lists a new submit service, and the
	 * listener removes it again when it reports back. Only a true argument calls
	 * submitSavedCoupons; with false the service is created and listed but not started.
	 */
	private void refreshUI(boolean theIsRetrySavedCoupons) {
		Log.d(TAG, "[refreshUI]");

		
		if(mCouponsView != null){
			mCouponsView.updateList();
			mCouponsView.refreshHoldingPen();
			SubmitCouponService service = new SubmitCouponService();
			mSubmitCouponsServices.add(service);
			service.setStatusListener(new OnCouponSubmitStatusUpdatedListener() {
				@Override
				public void onCouponSubmitStatusUpdated(CouponVO coupon) {
					
					// The removal and the refresh are posted together so they happen on the UI
					// thread in that order.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mSubmitCouponsServices.remove(service);
							mCouponsView.refreshHoldingPen();
							mCouponsView.refresh();
						}
					});
				}
				@Override
				public void onNothingUpdated() {
					mSubmitCouponsServices.remove(service);
				}
			});
			
			if(theIsRetrySavedCoupons) {
				service.submitSavedCoupons(); 				
			}
		} 
		
		if (mBundlesView != null) mBundlesView.initBundlesList();

		if (mStoresView != null) mStoresView.updateStoreList();
		
	}
	
	/**
	 * Same registration pattern as refreshUI, but this one always calls resubmitCoupons on the new
	 * service.
	 */
	private void resubmitCoupons() {
		if(mCouponsView != null){
			mCouponsView.updateList();
			mCouponsView.refreshHoldingPen();
			SubmitCouponService service = new SubmitCouponService();
			mSubmitCouponsServices.add(service);
			service.setStatusListener(new OnCouponSubmitStatusUpdatedListener() {
				@Override
				public void onCouponSubmitStatusUpdated(CouponVO coupon) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mSubmitCouponsServices.remove(service);
							mCouponsView.refreshHoldingPen();
							mCouponsView.refresh();
						}
					});
				}
				@Override
				public void onNothingUpdated() {
					mSubmitCouponsServices.remove(service);
				}
			});
			service.resubmitCoupons();
		}
	}
	
	/**
	 * The list is placed in the proxy's temporary search list for the details screen. The position
	 * is sent as a long under the current coupon id key, and the SEARCH origin is recorded.
	 */
	private void openCouponDetails(final List<CouponVO> theCouponList, final int thePosition){
		final CouponsProxy couponsProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
		couponsProxy.setTempListFromDisplaySearch(theCouponList);
		
		final Intent intent = new Intent(this, CouponDetailsActivity.class);
		intent.putExtra("coupon_index", 109);
		intent.putExtra("extra.current.coupon.id", (long)thePosition);
		intent.putExtra("extra.coupon.details.title", "");
		intent.putExtra("extra.coupon.details.open.from", SearchCouponAdapter.SNIP_FROM.SEARCH.name());
		intent.putExtra("extra.coupon.details.bundle.id", "");

		startActivity(intent);
	}	
	
	/**
	 * Runs on every resume while a push is pending. Each screen type switches to its child and
	 * opens the push target; every case except COUPON calls release, which ends the pending push.
	 */
	private void setupPageWithPushInfo(){
		final PushInfoProxy pushInfoProxy = (PushInfoProxy) Model.instance().getProxy("push.info.proxy");
		if (pushInfoProxy.isPushReceived()) {
			final ScreenTypes type = pushInfoProxy.getType();
			final String target = type.getTarget();
			switch (type){
			case COUPON: // Coupon GUID
				switchDisplayMode(InternalDisplayModeEnum.COUPONS);
				Intent intent = new Intent(this, CouponDetailsActivity.class);
				intent.putExtra("extra.current.guid.coupon.id", target);
				startActivity(intent);
				break;
			case COUPON_OBJECT: // Coupon object
				switchDisplayMode(InternalDisplayModeEnum.COUPONS);
				final List<CouponVO> listCoupons = new ArrayList<CouponVO>();
				listCoupons.add(pushInfoProxy.getCoupon());	
				openCouponDetails(listCoupons, 0);
				
				// Push handled, release its data
				pushInfoProxy.release();
				break;
			case COUPONS: // Coupons screen
				switchDisplayMode(InternalDisplayModeEnum.COUPONS);
				pushInfoProxy.release();
				break;
			case STORE: // Store GUID
				switchDisplayMode(InternalDisplayModeEnum.STORES);
				
				final StoreProxy storeProxy = (StoreProxy) Model.instance().getProxy(StoreProxy.NAME);
				// When no store has that GUID, only the stores list is shown.
				StoreVO store = storeProxy.getStoreByGuid(target);
				
				// Open store screen
				if(store != null){
					StoreDisplayable storeDisplayable = StoreDisplayable.create(store);
					if(mStoresDetailView != null){
						mStoresDetailView.setStore(storeDisplayable);
					}
					mFlipper.setDisplayedChild(Views.STORES_COUPON_DETAIL_INDEX);
					refreshUpIcon();
					supportInvalidateOptionsMenu();	
				}
				pushInfoProxy.release();
				break;
			case STORES: // Stores screen
				switchDisplayMode(InternalDisplayModeEnum.STORES);
				pushInfoProxy.release();
				break;
			case BUNDLE: // Bundle by page
				switchDisplayMode(InternalDisplayModeEnum.BUNDLES);

				// Open URL
				openFeaturedBundle(BrireDor.URL.COUPON_FROM_USER_BUNDLE + target);
				pushInfoProxy.release();
				break;
			case BUNDLES: // Bundles screen
				switchDisplayMode(InternalDisplayModeEnum.BUNDLES);
				pushInfoProxy.release();
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Saved coupons are retried on every resume, not only the first one.
		refreshUI(true);

		setupPageWithPushInfo();

		// The rater is set up at most once per process because the flag is static.
		if(sFirstRun){
			initAppRater();
			sFirstRun = false;
		}
		mIsFirstResume = false;	

		super.onResume();
		
		setTitle();
	}

	@Override
	protected void onDestroy() {
		getApp().getBrireDorObservable().deleteObserver(this);

		// Cancel services
		synchronized (mSubmitCouponsServices) {
			Iterator<SubmitCouponService> iterator = mSubmitCouponsServices.iterator();
			while (iterator.hasNext()) {
				SubmitCouponService service = iterator.next();
				service.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		// Each list view finishes through mOnRefreshCompleteListener. Store detail and expiration
		// fall through to the default branch and complete at once.
		switch (mFlipper.getDisplayedChild()) {
		case Views.COUPONS_INDEX:
			if(mCouponsView !=  null) {
				mCouponsView.onRefresh(mOnRefreshCompleteListener);
			}
			break;
		case Views.BUNDLES_INDEX:
			if(mBundlesView != null) {
				mBundlesView.onRefresh(mOnRefreshCompleteListener);
			}
			break;
		case Views.STORES_INDEX:
			if(mStoresView != null){
				mStoresView.onRefresh(mOnRefreshCompleteListener);
			}
			break;
		case Views.FEATURED_INDEX:
			if(mFeaturedView != null){
				mFeaturedView.onRefresh(mOnRefreshCompleteListener);
			}
			break;
		case Views.STORES_COUPON_DETAIL_INDEX:
		case Views.EXPIRATION_INDEX:
			
		default:
			onRefreshComplete();
			break;
		}
	}


	/*
	 * ========= Observer =========
	 */

	@Override
	public void update(Observable observable, Object data) {
		// Reads the value from the application observable rather than the data argument. 100
		// refreshes the holding pen on the UI thread in coupons mode, 101 shows coupons and plays
		// a sound in coupons mode, and 102 opens the bundle with the given id in bundles mode when
		// it exists. Other values are ignored.
		final BrireDorObservable ob = getApp().getBrireDorObservable();
		if (ob.getValue() == 100) {
			if (mMode == ModeEnum.COUPONS) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mCouponsView != null) {
							mCouponsView.refreshHoldingPen();
						}
					}
				});
			}
		} else if (ob.getValue() == 101) {
			if (mMode == ModeEnum.COUPONS) {
				switchDisplayMode(InternalDisplayModeEnum.COUPONS);
				SoundManager.getInstance().playSound(2);
			}
		} else if (ob.getValue() == 102) {
			if (mMode == ModeEnum.BUNDLES) {
				switchDisplayMode(InternalDisplayModeEnum.BUNDLES);
				
				BundleVO bundle = mBundlesView.getBundleById(ob.getBundleId());
				if (bundle != null) {
					doOpenBundleCoupons(bundle);
				}
				
			}
		}
	}

	/**
	 * The dialog buttons get null listeners. The AppRate call prompts once five launches have
	 * passed, with no minimum days, and not after a crash.
	 */
	private void initAppRater(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.rate_dialog_title)
		.setMessage(R.string.rate_dialog_message)
		.setPositiveButton(R.string.rate_dialog_positive_button, null)
		.setNegativeButton(R.string.rate_dialog_negative_button, null)
		.setNeutralButton(R.string.rate_dialog_neutral_button, null);

		new AppRate(this).setCustomDialog(builder).setMinDaysUntilPrompt(0L).setMinLaunchesUntilPrompt(5L).setShowIfAppHasCrashed(false).init();
	}
}
