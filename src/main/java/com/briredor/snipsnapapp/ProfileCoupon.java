/*
 * Shows another user's coupons and bundles in two tabs and loads their data from the web API.
 * onCreate reads the user id from the launching intent, then starts a task. The task posts
 * initWidgets to the UI thread and issues three requests: coupons, bundles and profile. Their
 * callbacks refill the shared userCoupon and userBundle lists and refresh the views built by
 * initWidgets. The tab buttons, back handling and the bundle screen opened with request code 102
 * all move a ViewFlipper between its coupons and bundles children.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BundlesCollection;
import com.briredor.api.webmodels.CouponsCollection;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.CouponsViewStateEnum;
import com.briredor.interfaces.OnSelectionCountListener;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.loader.Task;
import com.briredor.model.profile.Profile;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.signup.BrireDor;
import com.briredor.utils.Log;
import com.briredor.view.BundlesView;
import com.briredor.view.CouponsView;

import java.util.ArrayList;
import java.util.List;

/**
 * User coupons
 */
public class ProfileCoupon extends BaseActivity {

	private final static String TAG = ProfileCoupon.class.getName();

	// ui widgets
	private View progress;
	private ViewFlipper flipper;

	// widgets views
	private CouponsView couponsView;
	private BundlesView bundlesView;

	// data models
	private long userId;
	private Profile userProfile;
	/**
	 * Created empty in onCreate and passed to CouponsView in initWidgets; the coupons callback
	 * clears and refills this same instance rather than replacing it.
	 */
	private List<CouponVO> userCoupon;
	/**
	 * Same pattern as userCoupon: the instance handed to BundlesView is cleared and refilled by
	 * the bundles callback.
	 */
	private List<BundleVO> userBundle;

	// image
	private ImagesLoader imageLoader;

	// actions
	private Task<Void> loadUserTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BrireDorUsersStateUtils.addScreenViewed("Profile Coupon");

		setActionbarTitle(this.getString(R.string.coupon));

		// initialize the image loader
		this.imageLoader = ImagesLoader.shared(this);

		this.userCoupon = new ArrayList<CouponVO>();
		this.userBundle = new ArrayList<BundleVO>();

		// initialize progress bar
		this.progress = this.findViewById(android.R.id.progress);

		// Must run before loadUser, because the requests and the view constructors read userId. If
		// the extra is absent, userId keeps its default of 0.
		loadUserCoupon();
		loadUser();
	}

	@Override
	public int getContentView() {
		return R.layout.profile_coupon_view;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the running load and clears the reference. onResume does not start it again, so
		// data is fetched only from onCreate.
		if (this.loadUserTask != null) {
			this.loadUserTask.cancel();
			this.loadUserTask = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Load user profile, user coupons and user bundles
	 */
	private void loadUser() {

		// A second call cancels any earlier task before replacing it, so two loads are never
		// tracked at once.
		if (this.loadUserTask != null) {
			this.loadUserTask.cancel();
		}

		this.loadUserTask = new Task<Void>() {

			// These views are looked up once, when the task object is built on the caller's
			// thread. They are reused in onPreExecute and inside the UI runnable posted from run.
			private final View flipperActionBarView = findViewById(R.id.viewFlipperActionBar);
			private final View flipperView = findViewById(R.id.viewFlipper);
			private final View buttonsLayout = findViewById(R.id.layoutButtons);
			private final View dividerLayout = findViewById(R.id.layoutDivider);

			@Override
			protected void onPreExecute() {
				// hide view elements
				this.flipperActionBarView.setVisibility(View.INVISIBLE);
				this.flipperView.setVisibility(View.INVISIBLE);
				this.buttonsLayout.setVisibility(View.INVISIBLE);
				this.dividerLayout.setVisibility(View.INVISIBLE);
				// start download progress
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void run() {
				// Posted before the three requests are issued, so initWidgets has created
				// couponsView and bundlesView, which the result callbacks use to show their data,
				// before any result is delivered on the UI thread.
				ProfileCoupon.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// show actionbar
						flipperActionBarView.setVisibility(View.VISIBLE);
						// show flipper
						flipperView.setVisibility(View.VISIBLE);
						// init widgets
						initWidgets();
					}
				});
				try {

					// Each of the three requests gets its own listener. They are issued back to
					// back, so their results may arrive in any order, and each callback touches
					// only its own list or the title.
					BrireDorWebApiAccessor.getCoupons((int) userId, new com.briredor.api.https.util.BrireDorResultListener<CouponsCollection>() {

						@Override
						public void onResult(CouponsCollection data) {

							// define shared proxy
							CouponsProxy couponsProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");

							// keep the loaded list for display
							couponsProxy.setTempListForDisplay(data);

							if (userCoupon != null) {
								userCoupon.clear();
							} else {
								userCoupon = new ArrayList<CouponVO>();
							}

							userCoupon.addAll(data);

							// Percents are filled in before the list reaches the view, so the
							// first display already has them.
							calculatePercents(userCoupon);

							Log.d(TAG, "" + data.size() + " coupon list size");

							// The progress indicator is hidden only when coupons arrive, not when
							// bundles or the profile arrive.
							progress.setVisibility(View.INVISIBLE);

							couponsView.updateListVo(userCoupon);

						}

						@Override
						public void onError(BrireDorWebException exception) {

							Crashlytics.logException(exception);

						}
					});

					BrireDorWebApiAccessor.getBundles((int) userId, new BrireDorResultListener<BundlesCollection>() {

						@Override
						public void onResult(BundlesCollection data) {

							if (userBundle != null) {
								userBundle.clear();
							} else {
								userBundle = new ArrayList<BundleVO>();
							}

							// Bundles from the API are converted to BundleVO before they are
							// added, because BundlesView is fed BundleVO items.
							userBundle.addAll(convectBundleToDisplaybleUser(data));

							Log.d(TAG, "" + data.size() + " coupon list size");

							bundlesView.updateList(userBundle);
						}

						@Override
						public void onError(BrireDorWebException exception) {
						}
					});

					// get user profile
					ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
					BrireDorWebApiAccessor.getProfile(Long.toString(userId), profileProxy.getAuthHeader(), new BrireDorResultListener<com.briredor.model.profile.Profile>() {
						@Override
						public void onResult(Profile data) {
							userProfile = data;
							if (userProfile != null) {
								// Replaces the generic coupon title set in onCreate with the
								// user's first and last name, separated by one space.
								setActionbarTitle(userProfile.getFirst_name() + " " + userProfile.getLast_name());
							}
						}

						@Override
						public void onError(BrireDorWebException exception) {
						}
					});

				} catch (BrireDorWebException e) {
					// Catches the checked exception that the request methods can raise.
					// Per-request failures go to each listener's onError instead.
					Crashlytics.logException(e);
				}

			}

			@Override
			protected void onResult(Void result) {

			}
		};
		// run task
		this.loadUserTask.execute();
	}

	/**
	 * Do the percents calculation for each coupon From able and to be redeemed
	 * coupons
	 * 
	 * @param listVo coupons to update
	 */
	private void calculatePercents(List<CouponVO> listVo) {
		// A null list is ignored. Each coupon's percent is overwritten in place with redemptions
		// divided by attempts, times 100, truncated. Example: 3 redemptions of 8 attempts gives
		// 1.0*3/8 = 0.375, then 37.5, stored as 37. The 1.0 forces floating-point division;
		// integer 3/8 would give 0.
		if (listVo != null) {
			int size = listVo.size();
			for (int index = 0; index < size; ++index) {
				CouponVO cuoponVO = listVo.get(index);
				// Coupons with zero attempts are skipped, which avoids dividing by zero, and they
				// keep whatever percent they already had.
				if (cuoponVO.getAttempts() != 0) {
					int temp = (int) (1.0 * cuoponVO.getRedemptions() / cuoponVO.getAttempts() * 100);
					cuoponVO.setPercents(temp);
				}
			}
		}
	}

	/**
	 * Take user id from previous activity
	 */
	private void loadUserCoupon() {

		Bundle extras = this.getIntent().getExtras();

		// Without the extras or this key, userId is left unchanged.
		if (extras != null && extras.containsKey("extra_user_coupon")) {
			userId = extras.getLong("extra_user_coupon");

			Log.d(TAG, "user id: " + userId);

		}
	}

	/**
	 * Init listeners for tab buttons
	 */
	private void initTabButtons() {
		// coupons button
		final ToggleButton btnCoupons = (ToggleButton) findViewById(R.id.button_coupons);
		btnCoupons.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchButtons(ButtonsEnum.COUPONS);
			}
		});

		// bundles button
		final ToggleButton btnBundles = (ToggleButton) findViewById(R.id.button_bundles);
		btnBundles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchButtons(ButtonsEnum.BUNDLES);
			}
		});
	}

	/**
	 * Init widgets and load data
	 */
	private void initWidgets() {
		// Children are added to the flipper in a fixed order, coupons then bundles. That order
		// must match Views.COUPONS_INDEX (0) and Views.BUNDLES_INDEX (1), which switchButtons and
		// onBackPressed rely on.
		LayoutInflater inflater;

		// init flipper
		this.flipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);

		inflater = LayoutInflater.from(this);

		// init coupons view
		View couponsView = inflater.inflate(R.layout.coupons_view, null);
		if (couponsView != null) {
			this.flipper.addView(couponsView);
			this.couponsView = new CouponsView(couponsView, this, this.imageLoader, userCoupon, userId);
			this.couponsView.hideHeader();
			// This screen shows someone else's coupons, so the header and the snip button are
			// hidden on the shared CouponsView.
			this.couponsView.hideSnipCouponButton();
		}

		// init bundles view
		View bundlesContentView = inflater.inflate(R.layout.bundles_view, null);
		if (bundlesContentView != null) {
			this.flipper.addView(bundlesContentView);
			this.bundlesView = new BundlesView(bundlesContentView, userBundle, this.imageLoader, userId);
			this.bundlesView.setSelectionChangedListener(new OnSelectionCountListener() {

				@Override
				public void onSelectionCountChanged(int count) {

				}

				@Override
				public void onCouponsStateChanged(CouponsViewStateEnum state) {

				}

				@Override
				public void openStorePosition(int thePosition) {

				}

				@Override
				public void openBundleById(BundleVO theBundleId) {
					// Only opening a bundle is handled. It builds the bundle URL by appending the
					// bundle's numeric id to the base URL constant.
					openFeaturedBundle(BrireDor.URL.COUPON_FROM_USER_BUNDLE + String.valueOf(theBundleId.getId()));

				}
			});
		}

		// init tab buttons
		initTabButtons();

		// reset buttons
		switchButtons(ButtonsEnum.COUPONS);

		showTopBar();
	}

	/**
	 * @param theBundleUrl url of the bundle to open
	 */
	private void openFeaturedBundle(String theBundleUrl) {
		Intent openBundlesIntent = new Intent(this, BundlesActivity.class);
		openBundlesIntent.putExtra("extra.is.bunle.my", false);
		openBundlesIntent.putExtra("extra.bunle.url", theBundleUrl);
		// Request code 102 is matched in onActivityResult to return to the bundles tab.
		this.startActivityForResult(openBundlesIntent, 102);
	}

	/**
	 * @param theButton tab to select
	 */
	private void switchButtons(ButtonsEnum theButton) {
		final ToggleButton buttonCoupons = (ToggleButton) this.findViewById(R.id.button_coupons);
		final ToggleButton buttonBundles = (ToggleButton) this.findViewById(R.id.button_bundles);

		// Does nothing until initWidgets has set the flipper. This covers taps or results that
		// arrive before the widgets exist.
		if (this.flipper != null) {
			switch (theButton) {
			case COUPONS:
				buttonCoupons.setChecked(true);
				buttonBundles.setChecked(false);
				this.flipper.setDisplayedChild(Views.COUPONS_INDEX);
				// The progress indicator shows while the selected tab's list is still empty.
				// Example: switching to bundles before the bundles callback runs shows progress;
				// once items exist it is hidden.
				this.progress.setVisibility(this.userCoupon.size() > 0 ? View.INVISIBLE : View.VISIBLE);
				break;
			case BUNDLES:
				buttonCoupons.setChecked(false);
				buttonBundles.setChecked(true);
				this.flipper.setDisplayedChild(Views.BUNDLES_INDEX);
				this.progress.setVisibility(this.userBundle.size() > 0 ? View.INVISIBLE : View.VISIBLE);
				break;
			case FEATURED_BUNDLE:
				break;
			}

			// The tab that is now checked is made unclickable, so tapping the active tab again
			// does nothing. Only the other tab responds.
			buttonCoupons.setClickable(!buttonCoupons.isChecked());
			buttonBundles.setClickable(buttonBundles.isChecked() ? false : true);
		}
	}

	/**
	 * Makes the top bar visible
	 */
	private void showTopBar() {
		// show actionbar
		this.findViewById(R.id.viewFlipperActionBar).setVisibility(View.VISIBLE);
		// show tab buttons
		this.findViewById(R.id.layoutButtons).setVisibility(View.VISIBLE);
		// show divider
		this.findViewById(R.id.layoutDivider).setVisibility(View.VISIBLE);
	}

	/**
	 * Handle back button can be altered depending on which child view is being
	 * displayed
	 */
	@Override
	public void onBackPressed() {
		// Before initWidgets has run there is no flipper, so back behaves normally.
		if (this.flipper == null) {
			super.onBackPressed();
		} else {
			switch (this.flipper.getDisplayedChild()) {
			case Views.COUPONS_INDEX:
				// On the coupons tab, back leaves the screen only when the coupons view is not in
				// edit mode; in edit mode the press is ignored here.
				if (!CouponsViewStateEnum.EDIT_MODE.equals(this.couponsView.getActualState())) {
					super.onBackPressed();
				}
				break;
			case Views.FEATURED_INDEX:
				switchButtons(ButtonsEnum.BUNDLES);
				break;
			case Views.STORES_COUPON_DETAIL_INDEX:
				this.flipper.setDisplayedChild(Views.STORES_INDEX);
				showTopBar();
				break;
			default:
				super.onBackPressed();
				break;
			}
		}
	}

	private enum ButtonsEnum {
		COUPONS, BUNDLES, FEATURED_BUNDLE
	}

	/**
	 * Child positions in the flipper, compared against getDisplayedChild and passed to
	 * setDisplayedChild.
	 */
	private static final class Views {
		public static final int COUPONS_INDEX = 0;
		public static final int BUNDLES_INDEX = 1;
		public static final int STORES_INDEX = 2;
		public static final int FEATURED_INDEX = 3;
		public static final int STORES_COUPON_DETAIL_INDEX = 4;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(TAG, "[onActivityResult] " + resultCode);

		switch (requestCode) {
		case 102:
			// On return from the bundle screen the bundles tab is selected, whatever the result
			// code.
			switchButtons(ButtonsEnum.BUNDLES);
			if (data != null) {
				long bunldeId = data.getLongExtra("extra.bunle.id", -1);

				Log.d(TAG, "[onActivityResult] id = " + bunldeId);

				// The list is refreshed only when the returning intent carries data. The returned
				// id, defaulting to -1 when absent, is only logged.
				this.bundlesView.updateList();
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Maps each API bundle to a new BundleVO, one for one, keeping input order. The API id is used
	 * both as the id and as the server id, and every item is marked as a bundle that is not the
	 * viewer's own.
	 */
	private List<BundleVO> convectBundleToDisplaybleUser(List<com.briredor.api.webmodels.Bundle> theBundles) {
		List<BundleVO> bundleVOs = new ArrayList<BundleVO>();

		Log.d(TAG, "thebunsles size:" + theBundles.size());

		for (com.briredor.api.webmodels.Bundle bundle : theBundles) {
			BundleVO bundleVO = new BundleVO();
			bundleVO.setId(bundle.getId());
			bundleVO.setTitle(bundle.getName());
			bundleVO.setSubtitle(bundle.getInfo());
			bundleVO.setMyBundle(false);
			bundleVO.setIsBundle(true);
			bundleVO.setBannerUrl(bundleVO.getBannerUrl());
			bundleVO.setThumbUrl(bundle.getThumbnail_url());
			bundleVO.setOwnerId(bundle.getOwner_id());
			bundleVO.setNumFollowed(bundle.getNum_followers());
			bundleVO.setNumCoupons(bundle.getNum_coupons());
			bundleVO.setServerId(bundle.getId());
			bundleVOs.add(bundleVO);
		}

		return bundleVOs;
	}

}
