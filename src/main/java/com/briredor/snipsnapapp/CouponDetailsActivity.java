/*
 * Shows one or more coupons in a swipeable pager with a position counter, and handles deleting,
 * editing, reporting, redeeming and adding coupons to a bundle or a wallet app. onCreate reads the
 * launch extras: a JSON coupon, a coupon guid, or a source code under COUPON_TEMP. It then builds
 * couponList on a background task, and only after that sets couponId, builds the pager and
 * refreshes the menu. Page changes drive the counter text, the options menu and a location check
 * for restricted coupons. Redeem results arrive through onActivityResult, which opens a feedback
 * dialog and writes the chosen state to the coupons proxy and the update service.
 */
package com.briredor.snipsnapapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.adapters.CouponsDetailsAdapter;
import com.briredor.adapters.SearchCouponAdapter;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.analytics.persistance.model.GsonObject;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.spotzot.SpotzotIntentService;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.AddToSamsungWalletResult;
import com.briredor.api.webmodels.CouponDelete;
import com.briredor.api.webmodels.CouponRedeem;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.SnipItStateEnum;
import com.briredor.enums.SortTypeEnum;
import com.briredor.locationlistener.LocationMonitor;
import com.briredor.model.PushInfoProxy;
import com.briredor.model.SettingsProxy;
import com.briredor.model.bundles.BundlesProxy;
import com.briredor.model.config.Config;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.featured.FeaturedFollowingVO;
import com.briredor.model.featured.FeaturedProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.loader.LoadCouponTask;
import com.briredor.snipsnapapp.fragments.ViewPagerCustomDuration;
import com.briredor.updatednetwork.model.Coupon;
import com.briredor.utils.SoundManager;
import com.briredor.utils.ThemedDialog;
import com.briredor.view.DidItWorkDialog;
import com.briredor.view.LocationRestrictionWarningPrompt;
import com.briredor.view.RedeemCouponsDialog;
import com.briredor.wallet.samsung.SamsungWalletApp;

import java.util.ArrayList;
import java.util.List;

public class CouponDetailsActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Bundle key under which onSaveInstanceState keeps mBannerCarouselCoupon so a recreated
	 * activity shows the same coupon.
	 */
	private static final String KEY_ARG_BANNER_CAROUSEL_COUPON_VO = "KEY_ARG_BANNER_CAROUSEL_COUPON_VO";
	/**
	 * Extra read in onCreate; it is used only when the JSON extra below is empty, since JSON takes
	 * precedence.
	 */
	public static final String KEY_ARG_BANNER_CAROUSEL_COUPON_ID = "KEY_ARG_BANNER_CAROUSEL_COUPON_ID";
	public static final String KEY_ARG_BANNER_CAROUSEL_COUPON_JSON = "KEY_ARG_BANNER_CAROUSEL_COUPON_JSON";
	private static final String TAG = CouponDetailsActivity.class.getName();
	/**
	 * Value of startFrom when no COUPON_TEMP extra is given; initPager then chooses the first page
	 * by guid instead of by id.
	 */
	public static final int DEFAULT_LOAD_COUPON = -1;
	/**
	 * Request code that makes onActivityResult open a redeem feedback dialog, whatever the result
	 * code.
	 */
	public static final int OPEN_THUMBNAIL = 100;
	/**
	 * Request code for the edit screen; only a RESULT_OK reply with data refreshes the returned
	 * coupon.
	 */
	public static final int OPEN_MORE_INFO = 101;
	/**
	 * Stored in openCouponValue and forwarded as "coupon_temp" to the edit and info screens.
	 */
	public static final int OPEN_FROM_SEARCH = 1;
	public static final String COUPON_TEMP = "coupon_index";
	public static final String COUPON_TEMP_POSITION = "coupon_index_position";
	public static final String COUPON_SNIP_BUTTON_STATE = "coupon_snip_button_state";
	public static final String COUPON_POSITION = "coupon_position";
	private static final String DEFAULT_SCREEN_TITLE = "Coupon Details";
	/**
	 * Written by the background task and by web callbacks, and read on the UI thread by the pager,
	 * menu and redeem handlers. Most branches renumber coupon ids to list indices, so an id often
	 * doubles as a pager position.
	 */
	private List<CouponVO> couponList;
	private ImagesLoader imagesLoader;
	/**
	 * Handed to the adapter; only the startFrom 109 and 108 branches set it to true.
	 */
	private boolean shouldLoadImageFromInternet;
	private ViewPagerCustomDuration pager;
	private TextView tvCounter;
	private CouponsDetailsAdapter detailsAdapter;
	private RedeemCouponsDialog dialog;

	/**
	 * Id of the coupon whose redeem dialog is acting. It comes from the launch extra in initModel,
	 * from the adapter after OPEN_THUMBNAIL, or from the edit screen's result.
	 */
	private long couponId;
	
	private int bundleId;
	private int startFrom;
	private String searchTitle;
	/**
	 * Forwarded as "coupon_temp". It is 2, 3 or OPEN_FROM_SEARCH depending on the initCouponsList
	 * branch, and stays 0 for startFrom 123 and for banner coupons.
	 */
	private int openCouponValue;
	private int discoverPosition;
	private SearchCouponAdapter.SNIP_FROM openFromState;
	/**
	 * Chooses which redeem-analytics event the success buttons send: the image event when true,
	 * the details event otherwise.
	 */
	private boolean mOpenedImmediatelyFromFastPreview;
	/**
	 * The one pending single-shot location listener; it is replaced on each new check and removed
	 * in onPause.
	 */
	private LocationListener mCurrentLocationListener;
	/**
	 * When true, the view-details menu item stays hidden.
	 */
	private boolean mShouldBlockViewDetailsItem = false;
	/**
	 * Non-null when the activity was opened with a JSON coupon or a guid. It switches
	 * initCouponsList to a single web fetch, hides the edit item and changes how openCouponDetails
	 * builds its intent.
	 */
	private CouponVO mBannerCarouselCoupon;

	/**
	 * Ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_ADD_TO = 1;
	private static final int DIALOG_LOADING = 2;
	/**
	 * When positive, onWindowFocusChanged replays onActivityResult with this code.
	 */
	private int mPrevRequestCode = -1;

	private SamsungWalletApp mSamsungWalletApp = new SamsungWalletApp();
	private static final int REQUEST_CODE_DOWNLOAD_TO_WALLET = 1;
	private static final String WALLET_RESULT_ACTION = "com.briredor.snipsnapapp.WALLET_RESULT_ACTION";
	/**
	 * These three fields hold the add-to arguments while DIALOG_ADD_TO is showing, so its click
	 * handler can act on them later.
	 */
	private Intent mAddToBundleIntent;
	private int mAddToBundleRequestCode;
	private String mAddToCouponGuid;
	/**
	 * When the wallet is enabled in config and the wallet app is installed, the arguments are
	 * stored and a chooser dialog is shown. Otherwise the bundle screen opens at once. A missing
	 * settings proxy or config counts as disabled.
	 */
	private CouponsDetailsAdapter.AddToOnClickListener mAddToOnClickListener = new CouponsDetailsAdapter.AddToOnClickListener() {
		@Override
		public void onClick(Intent moveToBundleIntent, int moveToBundleRequestCode, String addToCouponGuid) {
			SettingsProxy settingsProxy = (SettingsProxy) Model.instance().getProxy("settings.proxy");
			boolean isWalletSupportEnabled = false;
			if (settingsProxy != null) {
				Config config = settingsProxy.getConfig();
				if (config != null) {
					isWalletSupportEnabled = config.isSamsung_wallet_enabled();
				}
			}
			if (isWalletSupportEnabled && mSamsungWalletApp.isInstalled(CouponDetailsActivity.this)) {

				mAddToBundleIntent = moveToBundleIntent;
				mAddToBundleRequestCode = moveToBundleRequestCode;
				mAddToCouponGuid = addToCouponGuid;
				showDialog(DIALOG_ADD_TO);
			} else {
				startActivityForResult(moveToBundleIntent, moveToBundleRequestCode);
			}
		}
	};

	/**
	 * Builds a launch intent carrying a coupon as JSON; onCreate parses it into
	 * mBannerCarouselCoupon.
	 */
	public static Intent newInstanceIntent(Context context, String jsonCoupon) {
		Intent intent = new Intent(context, CouponDetailsActivity.class);
		Bundle args = new Bundle();
		args.putString(KEY_ARG_BANNER_CAROUSEL_COUPON_JSON, jsonCoupon);
		intent.putExtras(args);
		return intent;
	}

	/**
	 * Builds a launch intent carrying only a guid; the full coupon is fetched by that guid in
	 * initCouponsList.
	 */
	public static Intent newInstanceIntentWithGuid(Context context, String guid) {
		Intent intent = new Intent(context, CouponDetailsActivity.class);
		Bundle args = new Bundle();
		args.putString(KEY_ARG_BANNER_CAROUSEL_COUPON_ID, guid);
		intent.putExtras(args);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActionbarTitle(getString(R.string.coupon_details));

		Intent intent = getIntent();
		if (intent != null) {
			mOpenedImmediatelyFromFastPreview = intent.getBooleanExtra("extra.coupon.details.coupon.launch.immediate", false);

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String guid = bundle.getString(KEY_ARG_BANNER_CAROUSEL_COUPON_ID);
				String jsonCoupon = bundle.getString(KEY_ARG_BANNER_CAROUSEL_COUPON_JSON);
				// JSON wins when both extras are present. Unparseable JSON calls finish, but
				// onCreate still goes on; onPostExecute then skips setup because the activity is
				// finishing.
				if (!TextUtils.isEmpty(jsonCoupon)) {
					Coupon coupon = GsonObject.fromJson(jsonCoupon, Coupon.class);
					if (coupon != null) {
						mBannerCarouselCoupon = CouponVO.createCouponFromBannerCarousel(coupon);
					} else {
						finish();
					}
				} else if (!TextUtils.isEmpty(guid)) {
					mBannerCarouselCoupon = new CouponVO();
					mBannerCarouselCoupon.setGuid(guid);
				}
			}
		}

		// On recreation the saved coupon replaces whatever the extras produced. The key is written
		// only for a non-null coupon, so a missing entry reads back as null.
		if (savedInstanceState != null) {
			mBannerCarouselCoupon = (CouponVO) savedInstanceState.getSerializable(KEY_ARG_BANNER_CAROUSEL_COUPON_VO);
		}

		imagesLoader = ImagesLoader.shared(this);

		// The coupon list is built off the main thread; model, widgets and menu are set up only if
		// the activity is not finishing when it completes.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				initCouponsList();
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				if(!CouponDetailsActivity.this.isFinishing()){
					initModel();
					initWidgets();
					invalidateOptionsMenu();
				}
			};
		}.execute();
		
	}

    @Override
    protected void onResume() {
        super.onResume();
        BrireDorUsersStateUtils.addScreenViewed(DEFAULT_SCREEN_TITLE);
    }

	@Override
	public int getContentView() {
		return R.layout.coupons_details_screen;
	}

	@Override
	protected Integer getOptionMenuResId() {
		return R.menu.coupon_details;
	}

	@Override
	protected void onDestroy() {
		// Releases the wallet app before the base class tears the activity down.
		mSamsungWalletApp.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels any pending single location request so no fix is delivered while paused; the
		// field is cleared so the next check starts fresh.
		if (mCurrentLocationListener != null) {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			manager.removeUpdates(mCurrentLocationListener);
			mCurrentLocationListener = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mBannerCarouselCoupon != null) {
			outState.putSerializable(KEY_ARG_BANNER_CAROUSEL_COUPON_VO, mBannerCarouselCoupon);
		}
	}

	private void initModel() {
		// Defaults to 0 when the extra is absent.
		Long cuponIDTemp = getIntent().getLongExtra("extra.current.coupon.id", 0);
		couponId = cuponIDTemp;
	}

	/**
	 * Runs on the background thread. With a banner coupon it fetches that coupon from the web.
	 * Otherwise it picks the list from a proxy according to startFrom, then posts the action-bar
	 * title to the UI thread.
	 */
	private void initCouponsList() {
		if(mBannerCarouselCoupon!=null){
			
			// Starts empty so the pager has a list even before the fetch answers. The result
			// callback replaces the list with the single coupon and rebuilds the pager on the UI
			// thread.
			couponList = new ArrayList<CouponVO>();
			
			try {
				String couponGuid = mBannerCarouselCoupon.getGuid();
				
				BrireDorWebApiAccessor.getCoupon(couponGuid, new BrireDorResultListener<CouponVO>() {
				
					@Override
					public void onResult(CouponVO coupon) {
						couponList = new ArrayList<CouponVO>();
						couponList.add(coupon);
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initPager();
							}
						});
					}
					
					@Override
					public void onError(BrireDorWebException exception) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CouponDetailsActivity.this, "The internet connection appears to be offline", Toast.LENGTH_LONG).show();						
							}
						});
					}
				});
			} catch (BrireDorWebException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CouponDetailsActivity.this, "The internet connection appears to be offline", Toast.LENGTH_LONG).show();							
					}
				});
			}
			
			// Renumbers ids to list indices, so that id lookups such as getStartPosition match
			// positions.
			for(int i = 0; i < couponList.size(); i++){
				couponList.get(i).setId((long)i);
			}
			
			openFromState = SearchCouponAdapter.SNIP_FROM.COUPON_LIST;
		}
		else{
		
		// One-element array so the Runnable at the end can read a title assigned in the branches
		// below, since a captured local must be effectively final.
		final CharSequence[] actionBarTitle = new CharSequence[1];
		actionBarTitle[0] = getString(R.string.coupon_details);
		
		CouponsProxy proxyCoupon = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bundleId = bundle.getInt("extra.coupon.details.bundle.id");
			// The value must be the exact name of a SNIP_FROM constant; Enum.valueOf throws
			// IllegalArgumentException for any other string. A non-string or missing value falls
			// back to DEFAULT_LIST.
			Object searchFromObj = bundle.get("extra.coupon.details.open.from");
			if(searchFromObj != null && searchFromObj instanceof String){
				openFromState = SearchCouponAdapter.SNIP_FROM.valueOf((String) searchFromObj);
			}else{
				openFromState = SearchCouponAdapter.SNIP_FROM.DEFAULT_LIST;
			}
			// startFrom selects the list source below. A missing extra gives DEFAULT_LOAD_COUPON,
			// which falls to the final else branch.
			startFrom = bundle.getInt(COUPON_TEMP, DEFAULT_LOAD_COUPON);

			// Search, store and category sources read the search temp list; other sources read the
			// display temp list. A null list ends the activity. couponInfoToCouponVO numbers the
			// ids 0 to n-1.
			if (startFrom == 109) {
				List<CouponVO> list;
				if(openFromState == SearchCouponAdapter.SNIP_FROM.SEARCH || openFromState == SearchCouponAdapter.SNIP_FROM.STORE || openFromState == SearchCouponAdapter.SNIP_FROM.CATEGORY){
					list = proxyCoupon.getTempListFromDisplaySearch();
				}else{
					list = proxyCoupon.getTempListForDisplay();
				}
				if(list == null){
					finish();
					return;
				}
				couponList = couponInfoToCouponVO(list);
				shouldLoadImageFromInternet = true;
				openCouponValue = 2;
				String tempTitleScreen = bundle.getString("extra.coupon.details.title");
				// The screen title is also kept in searchTitle and passed to the adapter as its
				// source data.
				String titleScreen = tempTitleScreen == null ? DEFAULT_SCREEN_TITLE : tempTitleScreen;
				searchTitle = titleScreen;
				actionBarTitle[0] = titleScreen;
				
				
			} else if (startFrom == 108) {
				int position = bundle.getInt("extra.position");
				discoverPosition = position;
				openCouponValue = 3;
				FeaturedProxy proxy = (FeaturedProxy) Model.instance().getProxy("featured.proxy");
				List<FeaturedFollowingVO> temp = proxy.getTempList();
				List<CouponVO> coupons = null;
				if (temp.size() > position) {
					coupons = temp.get(position).getObjectCoupon();
				}
				if (coupons == null) {
					coupons = new ArrayList<CouponVO>();
				}
				shouldLoadImageFromInternet = true;
				
				for(int i = 0; i < coupons.size(); i++){
					coupons.get(i).setId((long)i);
				}
				
				couponList = coupons;
				actionBarTitle[0] = getString(R.string.coupon_details);
				
			} else if (startFrom == 118) {
				couponList = proxyCoupon.getTempListForDisplay();
				openCouponValue = OPEN_FROM_SEARCH;
				shouldLoadImageFromInternet = false;
			
			} else if (startFrom == 123) {
				couponList = proxyCoupon.getTempListForDisplay();
				if(couponList == null){
					finish();
					return;
				}
				
				for(int i = 0; i < couponList.size(); i++){
					couponList.get(i).setId((long)i);
				}
				actionBarTitle[0] = "Recommended";
				shouldLoadImageFromInternet = false;
				
			} else if (startFrom == 184) {
				couponList = proxyCoupon.getCouponsByBundleServerID(bundleId);
				openCouponValue = OPEN_FROM_SEARCH;
				shouldLoadImageFromInternet = false;
				BundlesProxy proxy = (BundlesProxy) Model.instance().getProxy("bundles.proxy");
				if (proxy != null && proxy.getBundleByServerId(bundleId) != null) {
					actionBarTitle[0] = proxy.getBundleByServerId(bundleId).getTitle();
				}
			}
			else {
				// Default source: all coupons sorted by date, optionally steered by a received
				// push.
				couponList = proxyCoupon.getSortedCoupon(SortTypeEnum.DATE);
				PushInfoProxy pushProxy = (PushInfoProxy) Model.instance().getProxy("push.info.proxy");
				if (pushProxy.isPushReceived()) {
					ScreenTypes type = pushProxy.getType();
					String coupoId = type.getTarget();
					String title = type.getTitle();
					if (title != null) {
						actionBarTitle[0] = title;
					}
					// Checks whether the push target guid is already in the local list.
					boolean isFound = false;
					for (CouponVO couponVO : couponList) {
						if (TextUtils.equals(couponVO.getGuid(), coupoId)) {
							isFound = true;
							break;
						}
					}
					switch (type) {
					case COUPON:
						// Only a COUPON push whose target is missing locally triggers a web fetch.
						// Either way, the push info is released only in the COUPON case.
						if (!isFound) {
							try {
								couponList = new ArrayList<CouponVO>();
								
								BrireDorWebApiAccessor.getCoupon(coupoId, new BrireDorResultListener<CouponVO>() {
								
									@Override
									public void onResult(CouponVO coupon) {
										couponList = new ArrayList<CouponVO>();
										couponList.add(coupon);
										
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												initPager();
											}
										});
									}
									
									@Override
									public void onError(BrireDorWebException exception) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(CouponDetailsActivity.this, "The internet connection appears to be offline", Toast.LENGTH_LONG).show();						
											}
										});
									}
								});
							} catch (BrireDorWebException e) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(CouponDetailsActivity.this, "The internet connection appears to be offline", Toast.LENGTH_LONG).show();							
									}
								});
							}
						}
						pushProxy.release();
						break;
					default:
						break;
					}
				}
				openCouponValue = OPEN_FROM_SEARCH;
				shouldLoadImageFromInternet = false;
			}
		} else {
			openFromState = SearchCouponAdapter.SNIP_FROM.DEFAULT_LIST;
		}

		// Action-bar views must be touched on the UI thread, and this method runs in the
		// background.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setActionbarTitle(actionBarTitle[0]);
			}
		});
		}
	}

	/**
	 * Called from onPostExecute once the list is ready; it hides the loading spinner after the
	 * pager is built.
	 */
	private void initWidgets() {
		initCounterView();
		initPager();

		View progressBar = findViewById(R.id.loadingProgressBar);
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	private void initCounterView() {
		Button btnPrev = (Button) findViewById(R.id.button2); 
		if (btnPrev != null) {
			// Moves one page back or forward. ViewPager keeps the index within the adapter's
			// range, so a press at either end stays on the same page.
			btnPrev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pager != null) {
						pager.setCurrentItem(pager.getCurrentItem() - 1, true);
					}
				}
			});
		}
		Button btnNext = (Button) findViewById(R.id.button3); 
		if (btnNext != null) {
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pager != null) {
						pager.setCurrentItem(pager.getCurrentItem() + 1, true);
					}
				}
			});
		}
		tvCounter = (TextView)findViewById(R.id.tvCounter); 
	}

	/**
	 * May run twice, from initWidgets and from a web-fetch callback. Each call builds a fresh
	 * adapter over the current couponList. It does nothing while the list is null.
	 */
	private void initPager() {
		if (couponList != null) {
			pager = (ViewPagerCustomDuration) findViewById(R.id.viewSwitcher);
			if (pager != null) {
				// A factor of 2 slows the scroll animation of the custom pager.
				pager.setScrollDurationFactor(2d);
				
				detailsAdapter = new CouponsDetailsAdapter(this, couponList, shouldLoadImageFromInternet, imagesLoader, mAddToOnClickListener, findViewById(android.R.id.content));
				detailsAdapter.setOpenFrom(openFromState);
				detailsAdapter.setBundleID(bundleId);
				detailsAdapter.setSourceData(searchTitle);
				
				// Keeps two pages on each side of the current one alive.
				pager.setOffscreenPageLimit(2);
				pager.setAdapter(detailsAdapter);

				pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						updateCounterText(position+1);
						invalidateOptionsMenu();
						if (couponList.size() > position) {
							final CouponVO coupon = couponList.get(position);
							if (coupon != null) {
								approveCouponForLocationRestrictions(coupon);
								ExternalAnalytics.trackViewForCoupon(coupon);
							}
						}
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {}
					@Override
					public void onPageScrollStateChanged(int arg0) {}
				});

				// The initial counter comes from getSelectedCouponIndex, which matches the id
				// extra, and not from the start position chosen below.
				updateCounterText(getSelectedCouponIndex());
				
				int startPos;
				// A launch without a source code looks up the start page by guid; every other
				// source looks it up by id.
				if (startFrom == DEFAULT_LOAD_COUPON) {
					startPos = getStartPositionByGuid(couponList);
				} else {
					startPos = getStartPosition(couponList);
				}
				pager.setCurrentItem(startPos, true);
				// Selecting page 0 while it is already current raises no onPageSelected, so the
				// location check for the first coupon is run here.
				if (startPos == 0
						&& couponList.size() > startPos) {
					CouponVO coupon = couponList.get(startPos);
					if (coupon != null) {
						approveCouponForLocationRestrictions(coupon);
					}
				}
				
				// Opens the redeem screen for the start page right away when the launch asked for
				// it.
				boolean couponPositionImmediateLaunch = getIntent().getBooleanExtra("extra.coupon.details.coupon.launch.immediate", false);
				if (couponPositionImmediateLaunch) {
					detailsAdapter.openRedeemCouponActivityWithLocationRestrictionCheck(startPos);
				}
			}
		}
	}

	/**
	 * Returns the 1-based position of the coupon whose id equals the id extra, 1 when none
	 * matches, and 0 when the list is null. For example, ids 0, 1, 2 and an extra of 2 return 3,
	 * so the counter reads "3 of 3".
	 */
	private int getSelectedCouponIndex() {
		long id = getIntent().getLongExtra(
				"extra.current.coupon.id", 0);
		
	
		if(couponList != null)
		{
			int len = couponList.size();
			
			for(int i = 0; i<len; ++i)
			{
				CouponVO obj = couponList.get(i);
				if((obj.getId() != null) && (obj.getId() == id))
				{
					return i+1;
				}
			}
		}
		else
		{
			return 0;
		}
		
		return 1;
	}
	
	/**
	 * Formats the text as position, "of", and list size; for example, 2 with five coupons gives "2
	 * of 5", and a null list counts as 0.
	 */
	private void updateCounterText(int currentPosition) {
		StringBuilder sb = new StringBuilder();
		sb.append(currentPosition);
		sb.append(" of ");
		sb.append(couponList == null ? 0 : couponList.size());
		
		if (tvCounter != null) {
			tvCounter.setText(sb.toString());
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// All four items start hidden, so they stay hidden while the pager is not ready or has no
		// current coupon.
		setMenuItemVisibility(menu, R.id.editCouponDetails, false);
		setMenuItemVisibility(menu, R.id.deleteCoupon, false);
		setMenuItemVisibility(menu, R.id.viewCouponDetails, false);
		setMenuItemVisibility(menu, R.id.reportCoupon, false);

		
        if (pager != null 
        	&& detailsAdapter != null) {
        	
        	if(pager.getCurrentItem() > detailsAdapter.getCount())
        	{
        		return super.onPrepareOptionsMenu(menu);
        	}

        	if(detailsAdapter.isEmpty())
        	{
        		return super.onPrepareOptionsMenu(menu);
        	}

            CouponVO coupon = detailsAdapter.getCouponByPosition(pager.getCurrentItem());
            
            if(coupon != null)
            {
        		boolean isMyCoupon = coupon.isCouponSnipped();
        		boolean isDisabled = coupon.isDisabled();
                // Edit needs an enabled, snipped coupon that is not a banner coupon. Delete needs
                // enabled and snipped. View details needs enabled, not snipped and not blocked.
                // Report needs only enabled.
                setMenuItemVisibility(menu, R.id.editCouponDetails, !isDisabled && isMyCoupon && mBannerCarouselCoupon == null);
                setMenuItemVisibility(menu, R.id.deleteCoupon, !isDisabled && isMyCoupon);
                setMenuItemVisibility(menu, R.id.viewCouponDetails, !isDisabled && !isMyCoupon && !mShouldBlockViewDetailsItem);
                setMenuItemVisibility(menu, R.id.reportCoupon, isDisabled ? false : true);
            }
        }
		return super.onPrepareOptionsMenu(menu);
	}

	private void setMenuItemVisibility(Menu menu, int id, boolean visible) {
		if (menu != null) {
			MenuItem mi = menu.findItem(id);
			if (mi != null) {
				mi.setVisible(visible);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result=false;
		
		switch (item.getItemId()){
	
		case R.id.deleteCoupon:
			deleteCoupon();
			result = true;
			break;
	
		case R.id.editCouponDetails:
			openEditView();
			result = true;
			break;
	
		case R.id.reportCoupon:
			openReportCoupon();
			result = true;
			break;
	
		case R.id.viewCouponDetails:
			openCouponDetails();
			result = true;
			break;
			
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	 
	 /**
	  * Deletes the coupon on the current page. With a guid, it sends a delete update and removes
	  * the coupon from the proxy by guid; without one, it removes it by its id as a string. The
	  * entry is then removed from the list and the adapter is refreshed. Analytics is tracked for
	  * any non-null coupon at that index, and an emptied list ends the activity.
	  */
	 private void deleteCoupon(){
			int index = pager.getCurrentItem();
			
			CouponVO currentCoupon;
			String couponGuid = null;
			
			if (!(couponList == null || index >= couponList.size())){
				currentCoupon = couponList.get(index);
				if (currentCoupon != null) {
					couponGuid = currentCoupon.getGuid();
					if (couponGuid != null && couponGuid.length() > 0){
						UpdatesService.getSerivce().sendUpdate(new CouponDelete(couponGuid));
						
						CouponsProxy p = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
						p.deleteCouponByGuid(couponGuid);
						couponList.remove(pager.getCurrentItem());
						detailsAdapter.notifyDataSetChanged();
					}
					else{
						CouponVO coupon = couponList.get(index);
						if (coupon != null) {
							Long couponId = coupon.getId();	
							if (couponId != null) {
								String id = String.valueOf(couponId);
								CouponsProxy p = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
								p.deleteCouponById(id);
								couponList.remove(pager.getCurrentItem());
								detailsAdapter.notifyDataSetChanged();
							}
						}
					}
					ExternalAnalytics.trackDeleteCoupon(currentCoupon);
					if(couponList.isEmpty()){
						finish();
					}
			    }
			}
		}

	/**
	 * Passes the page index as "extra.current.coupon.id", which relies on ids being numbered by
	 * index. The edited coupon's id comes back through OPEN_MORE_INFO.
	 */
	private void openEditView() {
		int currentIndex = pager.getCurrentItem();
		CouponVO coupon = couponList.get(currentIndex);
		Intent i = new Intent(CouponDetailsActivity.this, CouponMoreActivity.class);
		i.putExtra("coupon_temp", openCouponValue);
		i.putExtra("extra.current.coupon.id", (long)currentIndex);
		i.putExtra("discover_position", discoverPosition);
		i.putExtra("extra.coupon.guid", coupon.getGuid());
		startActivityForResult(i, OPEN_MORE_INFO);
	}

	private void openReportCoupon() {
		int currentIndex = pager.getCurrentItem();
		CouponVO coupon = couponList.get(currentIndex);

		Intent i = new Intent(CouponDetailsActivity.this, ReportCouponActivity.class);
		i.putExtra("extra.current.coupon.id", couponId);
		// The cast requires CouponVO to implement Parcelable; otherwise it throws
		// ClassCastException.
		i.putExtra("KEY_ARG_REPORTED_COUPON", (Parcelable) coupon);
		i.putExtra("extra.coupon.guid", coupon.getGuid());
		startActivity(i);
	}

	/**
	 * For list coupons it forwards the index, source, discover position and the coupon's numeric
	 * id under "coupon_guid". A banner coupon is passed as a whole object through the info
	 * screen's factory.
	 */
	private void openCouponDetails() {
			int currentIndex = pager.getCurrentItem();
			CouponVO couponobj = couponList.get(currentIndex);
			
			if (mBannerCarouselCoupon == null) {
			
				Intent i = new Intent(CouponDetailsActivity.this,
						CouponDetailsInfoActivity.class);
				i.putExtra("coupon_temp", openCouponValue);
				i.putExtra("extra.current.coupon.id", (long)currentIndex);
				i.putExtra("discover_position", discoverPosition);
				i.putExtra("coupon_guid", couponobj.getId());
				i.putExtra("open_from_state", openFromState.name());
				startActivity(i);
				
			} else {
				
				Intent i = CouponDetailsInfoActivity.newInstanceIntent(this, couponobj);
				startActivity(i);
			}
	}
	
	/**
	 * Returns the first index whose id equals the id extra, truncated to int, or 0 when nothing
	 * matches or the list is null.
	 */
	private int getStartPosition(
			List<CouponVO> couponsList) {
		if (couponsList != null) {
			int currentPositionId = (int) getIntent().getLongExtra("extra.current.coupon.id", 0);
			int size = couponsList.size();
			CouponVO couponVO;
			for (int i = 0; i < size; i++) {
				couponVO = couponsList.get(i);
				if (couponVO.getId() != null && currentPositionId == couponVO.getId().intValue()) {
					return i;
				}
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Returns the first index whose guid equals the guid extra. Failing that, it returns the raw
	 * index from a separate int extra as is, or 0. The caller must pass a non-null list.
	 */
	private int getStartPositionByGuid(List<CouponVO> couponsList) {
		Intent intent = getIntent();
		String currentPositionId = intent.getStringExtra("extra.current.guid.coupon.id");
		int size = couponsList.size();
		CouponVO couponVO;
		
		for (int i = 0; i < size; i++) {
			couponVO = couponsList.get(i);
			if ((couponVO.getGuid() != null)
					&& (currentPositionId != null && currentPositionId.equals(couponVO.getGuid()))) {
				return i;
			}
		}
		int holdingPenPosition = intent.getIntExtra("extra.currecnt.coupon.id", -1);
		if(holdingPenPosition != -1)
			return holdingPenPosition;
			
		return 0;
	}

	/**
	 * Assigns ids in place to the given objects and copies them into a new list; three coupons get
	 * ids 0, 1 and 2.
	 */
	private List<CouponVO> couponInfoToCouponVO(List<CouponVO> theList) {
		long id = 0;
		List<CouponVO> result = new ArrayList<CouponVO>();
		for (CouponVO couponInfo : theList) {
			couponInfo.setId(id);
			result.add(couponInfo);
			id++;
		}
		return result;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Replays the stored request code as both request and result code, with the launch intent
		// as data.
		if(hasFocus && mPrevRequestCode > 0){
			onActivityResult(mPrevRequestCode, mPrevRequestCode, getIntent());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(detailsAdapter != null){
			// The adapter sees every result first so it can complete its own authorization flows.
			detailsAdapter.authorizeCallback(requestCode, resultCode, data);
		}

		// A single coupon gets a yes/no dialog; other cases get the three-button redeem dialog.
		if (requestCode == OPEN_THUMBNAIL) {
			if(detailsAdapter != null){
				couponId = detailsAdapter.getOpenCouponId();
				boolean isSingleCoupon = detailsAdapter.isSingleCoupon();

				if (isSingleCoupon) {
					showRedeemDialogForSingleCoupon();
				} else {
					openDialogRedeem();
				}
			}
		}

		else if (requestCode == OPEN_MORE_INFO
				&& resultCode == android.app.Activity.RESULT_OK && data != null) {
			couponId = data.getLongExtra("extra.current.coupon.id", 0);
			if(detailsAdapter != null){
				detailsAdapter.refreshCoupon(couponId);
			}
		}

	}

	/**
	 * The dialog has three buttons: worked, did not work, and close. Any Throwable while building
	 * or showing it is logged to Crashlytics and swallowed, so no dialog appears.
	 */
	private void openDialogRedeem() {
		try{
		dialog = new RedeemCouponsDialog(this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.initButton(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Success path: sends analytics, hands the coupon's extra URL to an intent service
				// when it is non-empty, and stores state value 2 as a success before dismissing.
				CouponVO coupon = getCouponFromId(couponId);
				ExternalAnalytics.trackDidItWorkForCoupon(coupon, null, null, true);
				if (mOpenedImmediatelyFromFastPreview) {
					ExternalAnalytics.trackRedeemViaCouponImageForCoupon(coupon);
				} else {
					ExternalAnalytics.trackRedeemViaCouponDetailsForCoupon(coupon);
				}
				
				if (coupon != null) {
					String spotzotUrl = coupon.getSpotzotUrl();
					if (!TextUtils.isEmpty(spotzotUrl)) {
						Intent intent = SpotzotIntentService.newInstanceIntent(CouponDetailsActivity.this, spotzotUrl);
						startService(intent);
					}
				}
				
				updateCouponState(couponId, 2, true);
				SoundManager.getInstance().playSound(3);
				dialog.dismiss();
			}
		}, new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Failure path: always sends the details redeem event, whatever the preview flag,
				// and stores state value 4 as a failure.
				CouponVO coupon = getCouponFromId(couponId);
				ExternalAnalytics.trackDidItWorkForCoupon(coupon, null, null, false);
				ExternalAnalytics.trackRedeemViaCouponDetailsForCoupon(coupon);
				
				if (coupon != null) {
					String spotzotUrl = coupon.getSpotzotUrl();
					if (!TextUtils.isEmpty(spotzotUrl)) {
						Intent intent = SpotzotIntentService.newInstanceIntent(CouponDetailsActivity.this, spotzotUrl);
						startService(intent);
					}
				}
				
				updateCouponState(couponId, 4, false);
				SoundManager.getInstance().playSound(5);
				dialog.dismiss();
			}
		},
		new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes without any state change or analytics.
				SoundManager.getInstance().playSound(4);
				dialog.dismiss();
				
			}
		});
		dialog.show();
		}catch(Throwable t){
			Crashlytics.logException(t);
			t.printStackTrace();
		}
	}

	
	/**
	 * Yes/no variant for a single coupon. Yes stores state value 7 as a success and may start the
	 * URL service; no stores 8 as a failure and starts no service.
	 */
	private void showRedeemDialogForSingleCoupon(){
		DidItWorkDialog dialog = new DidItWorkDialog(this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		dialog.initButtonYup(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponVO coupon = getCouponFromId(couponId);
				ExternalAnalytics.trackDidItWorkForCoupon(coupon, null, null, true);
				if (mOpenedImmediatelyFromFastPreview) {
					ExternalAnalytics.trackRedeemViaCouponImageForCoupon(coupon);
				} else {
					ExternalAnalytics.trackRedeemViaCouponDetailsForCoupon(coupon);
				}
				
				if (coupon != null) {
					String spotzotUrl = coupon.getSpotzotUrl();
					if (!TextUtils.isEmpty(spotzotUrl)) {
						Intent intent = SpotzotIntentService.newInstanceIntent(CouponDetailsActivity.this, spotzotUrl);
						startService(intent);
					}
				}
				
				updateCouponState(couponId, 7, true);
				SoundManager.getInstance().playSound(3);
				dialog.dismiss();
			}
		});

		dialog.initButtonNope(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponVO coupon = getCouponFromId(couponId);
				ExternalAnalytics.trackDidItWorkForCoupon(coupon, null, null, false);
				updateCouponState(couponId, 8, false);
				SoundManager.getInstance().playSound(5);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void doSendRedeemEvent(String theCouponGuid, boolean theIsSuccess) {
		UpdatesService.getSerivce().sendUpdate(new CouponRedeem(theCouponGuid, theIsSuccess));
	}

	/**
	 * Updates only the first coupon whose id equals the given id. It sets the state, queues a
	 * redeem event, persists the state by guid (or by id when there is no guid) and records the
	 * redeem time. The adapter is refreshed even when nothing matched. couponList must be
	 * non-null.
	 */
	private void updateCouponState(Long theCouponId, int stateValue, boolean isSuccess) {
		SnipItStateEnum state = SnipItStateEnum.getState(stateValue);
		
		CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
		
		int listSize = couponList.size();
		for (int i = 0; i < listSize; i++) {
			CouponVO coupon = couponList.get(i);
			if ((coupon.getId() != null) && (coupon.getId().equals(theCouponId))) {
				coupon.setSnipState(state);
				doSendRedeemEvent(coupon.getGuid(), isSuccess);
				String couponGuid = coupon.getGuid();
				if (couponGuid != null) {
					proxy.updateCouponState(state, coupon.getGuid());
				} else {
					proxy.updateCouponStateById(state, coupon.getId().intValue());
				}
				updateRedeemStatus(coupon, isSuccess);
				break;
			}
		}
		
		detailsAdapter.notifyDataSetChanged();
	}
	
	public void updateRedeemStatus (final CouponVO theCoupon, final boolean theStatys) {
		CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
		// Whole seconds since the epoch, truncated by integer division; for example, 5999 ms gives
		// 5.
		Long currentTime = System.currentTimeMillis()/1000;
		// Status 2 marks success and 1 failure. It is persisted by guid, else by id, and kept only
		// in memory when the coupon has neither.
		int status = theStatys ? 2 : 1;
		theCoupon.setRedeemAt(currentTime.doubleValue());
		theCoupon.setRedeemStatus(status);
		if (theCoupon.getGuid() != null) {
			proxy.updateRedeemStatus(theCoupon.getGuid(), currentTime, status);
		} else if (theCoupon.getId() != null) {
			proxy.updateRedeemStatusById(theCoupon.getId().intValue(), currentTime, status);
		}
	}

	/**
	 * Activity.showDialog builds each id once through this method and reuses that dialog later.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ADD_TO:
				AlertDialog.Builder builder = ThemedDialog.createThemedAlertDialogBuilder(this);
				builder.setTitle(R.string.add_to_dialog_title)
				       .setItems(R.array.coupon_add_to_options, new DialogInterface.OnClickListener() {
				           @Override
				           public void onClick(DialogInterface dialog, int which) {
				        	   // The choice is matched by its label against string resources, not
				        	   // by its position in the array.
				        	   String selectedItem = getResources().getStringArray(R.array.coupon_add_to_options)[which];
								if (getString(R.string.add_to_dialog_bundle).equals(selectedItem)) {
					        	   startActivityForResult(mAddToBundleIntent, mAddToBundleRequestCode);
					           } else if (getString(R.string.add_to_dialog_samsung_wallet).equals(selectedItem)) {
									new AddCouponToSamsungWallet().execute(mAddToCouponGuid);
					        	} 
				           }
				    });
				dialog = builder.create();
				break;
			case DIALOG_LOADING:
				// Not cancelable, so it stays until the add-to-wallet request dismisses it.
				ProgressDialog progressDialog = ThemedDialog.createThemedProgressDialog(this);
				progressDialog.setMessage(getString(R.string.add_to_samsung_wallet_loading));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				dialog = progressDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Acts only on location-restricted coupons. Without a network location provider it shows a
	 * warning. When the coupon is still being checked, it asks for one network fix, sends the
	 * coordinates to LoadCouponTask and stores the approval returned.
	 */
	private void approveCouponForLocationRestrictions(final CouponVO coupon) {
		if (coupon.isLocationRestricted()) {
			if (!LocationMonitor.isNetworkProviderAvailable(this)) {
				LocationRestrictionWarningPrompt warningPrompt = new LocationRestrictionWarningPrompt(this, (LocationRestrictionWarningPrompt.LocationRestrictionWarningListener) null);
				warningPrompt.show(this);
			} else if (coupon.isLocationChecking()) { 
				LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// Removes any earlier listener so at most one single-shot request is outstanding.
				if (mCurrentLocationListener != null) {
					manager.removeUpdates(mCurrentLocationListener);
					mCurrentLocationListener = null;
				}
				mCurrentLocationListener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						new LoadCouponTask(coupon.getGuid(), location.getLatitude(), location.getLongitude()) {
							@Override
							protected void onResult(CouponVO result) {
								// Approval and the checking flag are written from the task
								// callback; only the adapter refresh is posted to the UI thread.
								// An error clears the checking flag without changing approval.
								coupon.setLocationApproved(result.isLocationApproved());
								coupon.setLocationChecking(false);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										detailsAdapter.notifyDataSetChanged();
									}
								});
							}
							@Override
							protected void onError(Exception ex) {
								coupon.setLocationChecking(false);
							}
						}.execute();
					}
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}
					@Override
					public void onProviderEnabled(String provider) {
					}
					@Override
					public void onProviderDisabled(String provider) {
					}
				};
				// A null looper means the fix is delivered on the calling thread's looper, here
				// the main thread.
				manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, mCurrentLocationListener, null);
			}
		}
	}	
	
	/**
	 * Scans the whole list and returns the last coupon with a matching id, or null when none
	 * matches or the list is null.
	 */
	private CouponVO getCouponFromId(long id) {
		CouponVO coupon = null;
		if (couponList != null) {
			for (CouponVO couponFromList : couponList) {
				if (couponFromList != null && couponFromList.getId() != null && id == couponFromList.getId()) {
					coupon = couponFromList;
				}
			}
		}
		return coupon;
	}
	
	/**
	 * A plain class whose execute runs on the caller's thread: it shows the loading dialog and
	 * asks the web API for a wallet ticket. An empty ticket id or an error dismisses the dialog
	 * and shows a failure toast; a ticket is handed to the wallet app for download.
	 */
	private class AddCouponToSamsungWallet {
		
		public void execute(String couponGuid) {
			showDialog(DIALOG_LOADING);
			
			try {
				BrireDorWebApiAccessor.addCouponToSamsungWallet(couponGuid, new BrireDorResultListener<AddToSamsungWalletResult>() {
					@Override
					public void onResult(final AddToSamsungWalletResult result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								safeDismissDialog(DIALOG_LOADING);
						
								if (result == null || TextUtils.isEmpty(result.ticket_id)) {
									Toast.makeText(CouponDetailsActivity.this, R.string.add_to_samsung_wallet_loading_failed, Toast.LENGTH_LONG).show();
									return;
								}
								mSamsungWalletApp.downloadTicketToWallet(CouponDetailsActivity.this, result.ticket_id, WALLET_RESULT_ACTION, REQUEST_CODE_DOWNLOAD_TO_WALLET);
							}
						});
					}
					@Override
					public void onError(BrireDorWebException error) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								safeDismissDialog(DIALOG_LOADING);
								Toast.makeText(CouponDetailsActivity.this, R.string.add_to_samsung_wallet_loading_failed, Toast.LENGTH_LONG).show();
							}
						});
					}
				});
			} catch (BrireDorWebException e) {
				// A synchronous failure is handled on the calling thread, the dialog click's UI
				// thread, so no posting is needed here.
				safeDismissDialog(DIALOG_LOADING);
				Toast.makeText(CouponDetailsActivity.this, R.string.add_to_samsung_wallet_loading_failed, Toast.LENGTH_LONG).show();
			}
		}
	}
}
