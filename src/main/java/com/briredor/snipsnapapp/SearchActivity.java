/*
 * Drives the coupon search screen, where a ViewFlipper switches between a category list, live
 * auto-complete suggestions, a loading page, paged results, and empty or error pages. Typing runs
 * a stores lookup that fills the suggestion list. Picking a suggestion or a category, the keyboard
 * action, or a push target runs a coupon search whose pages arrive through LoadSearchCouponsTask
 * and are appended as the results list scrolls to its end. Near-me searches send the last location
 * fix, which the Locator delivers by broadcast between onResume and onPause. A timer also advances
 * the savings and snipped-coupon tallies under the categories, starting from stored server
 * figures.
 */
package com.briredor.snipsnapapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.crashlytics.android.Crashlytics;
import com.ls.model.AppSettings;
import com.ls.model.Model;
import com.novoda.location.Locator;
import com.novoda.location.LocatorFactory;
import com.novoda.location.LocatorSettings;
import com.novoda.location.exception.NoProviderAvailable;
import com.briredor.adapters.AutoCompleteAdapter;
import com.briredor.adapters.SearchCategoryAdapter;
import com.briredor.adapters.SearchCouponAdapter;
import com.briredor.adapters.StoresAdapter;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.analytics.externalanalytics.ExternalAnalyticsProperties;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.netops.SearchCouponsNetworkOperation;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.SearchStatCollections;
import com.briredor.enums.CouponsViewStateEnum;
import com.briredor.interfaces.OnSelectionCountListener;
import com.briredor.model.PushInfoProxy;
import com.briredor.model.SearchCategory;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.coupons.CouponAutoCompleteVO;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.loader.LoadSearchCouponsTask;
import com.briredor.model.loader.LoadSearchStoresTask;
import com.briredor.model.search.SearchCouponVO;
import com.briredor.model.search.SearchNearMeResponse;
import com.briredor.model.search.SearchStatVO;
import com.briredor.model.store.StoreDisplayable;
import com.briredor.signup.BrireDor;
import com.briredor.utils.Log;
import com.briredor.utils.SystemUtils;
import com.briredor.view.TotalSavingsAndCouponsTallyView;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity listens to scrolling of its own results list so that it can request the next page.
 */
public class SearchActivity extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * Passed to the Locator as the update distance, in meters.
	 */
	private static final int LOCATION_ACCURACY_IN_METERS = 50;
	/**
	 * Broadcast action the Locator is set up to send; mFreshLocationReceiver is registered for it
	 * in onResume.
	 */
	private static final String LOCATION_UPDATE_ACTION = "com.briredor.snipsnapapp.SearchActivity.action.ACTION_FRESH_LOCATION";
	private ViewFlipper mContentsViewFlipper;
	private ListView mLstSearchAutoComplete;
	private ListView mSearchedCouponsListView;
	private ListView mLstSearchCategories;
	private EditText mSearchText;
	private ImageView mSearchIcon;
	/**
	 * Backs mSearchCouponsResultsAdapter; once results exist, its first entry is a non-coupon
	 * header row built in onCouponsLoaded.
	 */
	private List<CouponVO> mSearchResultList;
	/**
	 * Backs mSearchNearMeStoresAdapter, which replaces the coupons adapter on the same ListView
	 * when near-me results arrive.
	 */
	private List<StoreDisplayable> mSearchNearMeResultList;
	/**
	 * Backs the auto-complete adapter; whenever it has entries, entry 0 is the "All results for"
	 * row from getFirstItem.
	 */
	private List<CouponAutoCompleteVO> mAutoCompleteCouponList;
	/**
	 * Footer of the results list whose progressBarLoading spinner stays visible while more pages
	 * remain.
	 */
	private View mLoadFooter;
	private AutoCompleteAdapter mAutoCompleteAdapter;
	private SearchCouponAdapter mSearchCouponsResultsAdapter;
	private StoresAdapter mSearchNearMeStoresAdapter;

	/**
	 * The tally values and their per-tick increments are restored from stored SearchStatVO
	 * records, and the timer adds each rate to its value once per tick.
	 */
	private double mTotalSavingValue;
	private double mTotalCouponsSnipped;
	private double mTotalSavingValueRate;
	private double mTotalCouponsSnippedRate;
	private TotalSavingsAndCouponsTallyView mStatsView;

	private LoadSearchCouponsTask mLoadCouponsTask;
	private LoadSearchStoresTask<List<CouponAutoCompleteVO>> mLoadStoresTask;

	private ImagesLoader mImagesLoader;

	private Timer mCounterTimer;

	/**
	 * Cleared while code writes into mSearchText itself, so that afterTextChanged does not start a
	 * suggestion lookup for that text.
	 */
	private boolean mFireTextChangeEvent = true;
	/**
	 * Set when onScroll requests another page and cleared when that page's result or error is
	 * applied.
	 */
	private boolean mIsDownloadingMoreData;
	/**
	 * Second guard that onScroll checks along with mIsDownloadingMoreData before requesting a
	 * page.
	 */
	private boolean mIsCouponLoad;
	/**
	 * Page sent with the next coupon request: LOAD_DEFAULT_PAGE for a new search, then the
	 * next_page value of the latest response.
	 */
	private int mLoadSearchPage;
	private static final String TAG = SearchActivity.class.getName();

	/**
	 * Holds the unencoded query and the mode of the current search; retry and paging reuse it and
	 * encode it again.
	 */
	private SearchInfo mCurrentSearchInfo = new SearchInfo();
	private View mSearchBar;

	/**
	 * Latest fix from the Locator, null until one arrives; each coupon request carries it.
	 */
	private Location mLastKnownLocation;
	private Locator mLocator;
	/**
	 * True from registering mFreshLocationReceiver until it is unregistered, so
	 * stopLocationUpdates unregisters at most once.
	 */
	private boolean mIsListeningForLocation = false;

	private final static class Const {
		public static final String UTF_FORMAT = "utf-8";
		/**
		 * Marks a fresh search when sent as the page; as a response's next_page, it means no
		 * further pages exist.
		 */
		public static final int LOAD_DEFAULT_PAGE = -1;
		/**
		 * Delay and period of the tally timer, in milliseconds.
		 */
		public static final long TIME_TO_UPDATE_COUNTER = 1000;

		/**
		 * id for pages displayed by ViewFlipper
		 */
		public static final int TRY_AGAIN = 4;
		public static final int NO_RESULT = 3;
		public static final int LOADING_VIEW = 2;
		public static final int RESULT_VIEW = 1;
		public static final int SEARCH_CATEGORIES_VIEW = 0;
		public static final String SEARCH_RESULT = " result";
		public static final String SEARCH_RESULTS = " results";
		/**
		 * Like the other view ids here, this is a child index for setDisplayedChild, so it must
		 * match the order of the ViewFlipper's children in the layout.
		 */
		public static final int AUTO_COMPLETE_VIEW = 5;
		public static final int COULDN_T_FIND = 6;
	}

	@Override
	protected boolean isTopScreen() {
		return true;
	}

	@Override
	public int getContentView() {
		return R.layout.search_screen;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before init because init reaches onPushReceived, whose near-me branch reads
		// mLocator.
		setupLocation();
		BrireDorUsersStateUtils.addScreenViewed("Search All Coupons");
		setActionbarTitle(getString(R.string.search_all_coupons));
		mContentsViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		mLoadSearchPage = Const.LOAD_DEFAULT_PAGE;
		mIsCouponLoad = false;
		// Creates the views, adapters, mImagesLoader and mStatsView that init and initModel then
		// use, so it must come first.
		initListView();
		init();
		// a pending search push prefills the auto-complete list
		PushInfoProxy proxy = (PushInfoProxy) Model.instance().getProxy("push.info.proxy");
		// By this point init() has already passed the same proxy through onPushReceived; this
		// later check acts only on the SEARCH type, and it fills suggestions instead of loading
		// coupons.
		if (proxy.isPushReceived()) {
			ScreenTypes type = proxy.getType();
			String target = type.getTarget();
			switch (type) {
			case SEARCH:
				if (!TextUtils.isEmpty(target)) {
					loadStores(target, true);
				}
				proxy.release();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Configures the shared Locator to broadcast LOCATION_UPDATE_ACTION, with an update interval
	 * of 180000 ms and a distance of LOCATION_ACCURACY_IN_METERS; updates only start in onResume.
	 */
	private void setupLocation() {
		LocatorSettings settings = new LocatorSettings(null, LOCATION_UPDATE_ACTION);
		settings.setUpdatesInterval(180000L);
		settings.setUpdatesDistance(LOCATION_ACCURACY_IN_METERS);

		mLocator = LocatorFactory.getInstance();
		mLocator.prepare(getApplicationContext(), settings);
	}

	@Override
	public void onBackPressed() {
		showSearchBar(mSearchBar, true);
		setActionbarTitle(getString(R.string.search_all_coupons));
		if (mContentsViewFlipper != null) {
			int displayedChild = mContentsViewFlipper.getDisplayedChild();
			if (displayedChild != Const.RESULT_VIEW && displayedChild != Const.NO_RESULT
					&& displayedChild != Const.TRY_AGAIN && displayedChild != Const.AUTO_COMPLETE_VIEW) {
				super.onBackPressed();
			} else {
				setDisplayedContents(Const.SEARCH_CATEGORIES_VIEW);
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Binds the search field and category list, then sets up the shared results ListView with its
	 * loading footer and both result adapters. Only the coupons adapter is attached here; the
	 * stores adapter is attached when near-me results arrive.
	 */
	private void initListView() {
		mSearchIcon = (ImageView) findViewById(R.id.imgSearchIcon);
		mSearchText = (EditText) findViewById(R.id.txtSearch);
		mSearchBar = findViewById(R.id.searchBar);
		mLstSearchAutoComplete = (ListView) findViewById(R.id.lstSearchAutoComplete);
		mLstSearchCategories = (ListView) findViewById(R.id.lstSearchCategories);
		setupSearchField();
		setupSearchCategoriesGrid();

		mSearchedCouponsListView = (ListView) findViewById(android.R.id.list);
		mLoadFooter = View.inflate(this, R.layout.dicover_footer, null);

		mSearchedCouponsListView.setOnScrollListener(this);
		mSearchedCouponsListView.setItemsCanFocus(true);
		mSearchedCouponsListView.setClickable(true);

		mImagesLoader = ImagesLoader.shared(this);
		mSearchCouponsResultsAdapter = new SearchCouponAdapter(this,
				mSearchResultList = new ArrayList<CouponVO>(), mImagesLoader, findViewById(android.R.id.content));
		mSearchCouponsResultsAdapter.setSourceType("search");
		// At creation mCurrentSearchInfo still holds its default TEXT_QUERY mode, so this picks
		// SEARCH; getCoupons sets the state again for each new search.
		if (mCurrentSearchInfo != null && mCurrentSearchInfo.queryMode.equals(SearchCouponsNetworkOperation.QueryMode.CATEGORY)) {
			mSearchCouponsResultsAdapter.setSnipFromState(SearchCouponAdapter.SNIP_FROM.CATEGORY);
		} else {
			mSearchCouponsResultsAdapter.setSnipFromState(SearchCouponAdapter.SNIP_FROM.SEARCH);
		}
		// Added before setAdapter, which ListView required for footers before API level 19.
		mSearchedCouponsListView.addFooterView(mLoadFooter);
		mSearchedCouponsListView.setAdapter(mSearchCouponsResultsAdapter);
		
		
		mSearchNearMeStoresAdapter = new StoresAdapter(this, 
				mSearchNearMeResultList = new ArrayList<StoreDisplayable>(), mImagesLoader, mStoreSelectionListener);
		mSearchNearMeStoresAdapter.setDisableWaves(true);
	}

	/**
	 * Only openStorePosition acts; it ignores positions past the end of the near-me list and null
	 * entries.
	 */
	private OnSelectionCountListener mStoreSelectionListener = new OnSelectionCountListener() {
		@Override
		public void openStorePosition(final int thePosition) {
			if (thePosition < mSearchNearMeResultList.size()) {
				StoreDisplayable store = mSearchNearMeResultList.get(thePosition);
				if (store != null) {
					openStoreCouponsActivity(store);
				}
			}
		}

		@Override
		public void onSelectionCountChanged(int theCount) {
		}

		@Override
		public void onCouponsStateChanged(CouponsViewStateEnum theState) {
		}

		@Override
		public void openBundleById(BundleVO theBundleVO) {
		}
	};
	
	/**
	 * Opens TopScreenFragmentActivity on its store-coupons fragment and passes the chosen store as
	 * an extra.
	 */
	private void openStoreCouponsActivity(StoreDisplayable store) {
		Intent intent = new Intent(this, TopScreenFragmentActivity.class);
		intent.putExtra("com.briredor.snipsnapapp.SimpleSingleFragmentActivity",
				TopScreenFragmentActivity.FragmentToOpen.TOP_STORE_COUPONS);
		intent.putExtra("TopScreenFragmentActivity.StoreToOpen", store);
		startActivity(intent);
	}

	/**
	 * Builds the fixed category list, with a non-selectable footer holding the tally view. A
	 * Recommended entry leads the list only when the recommended_enabled setting is true, and that
	 * setting defaults to false.
	 */
	private void setupSearchCategoriesGrid() {
		final View footerView = View.inflate(this, R.layout.search_categories_footer, null);
		mStatsView = (TotalSavingsAndCouponsTallyView) footerView
				.findViewById(R.id.totalSavingsAndCouponsTally);
		mLstSearchCategories.addFooterView(footerView, null, false);

		SearchCategoryAdapter.SearchCategoryEventCallback eventCallback = new SearchCategoryAdapter.SearchCategoryEventCallback() {

			@Override
			public void onCategoryClicked(SearchCategory searchCategory) {
				if (null != searchCategory) {
					// The query sent is the category's display string from resources, so it
					// follows the app's localized strings.
					String cat = getString(searchCategory.getNameResId());
					showSearchBar(mSearchBar, false);
					setActionbarTitle(cat);
					getCoupons(cat, SearchCouponsNetworkOperation.QueryMode.CATEGORY);
				}
				ExternalAnalyticsProperties.setLastSearchedCategory(getString(searchCategory
						.getNameResId()));
				ExternalAnalytics.trackSearchStarted();
			}
		};

		ArrayList<SearchCategory> searchCategories = new ArrayList<SearchCategory>();

		boolean isRecommendedEnabled = AppSettings.getBoolean("recommended_enabled", this, false);
		if (isRecommendedEnabled) {
			searchCategories.add(new SearchCategory(R.string.text_category_recommended,
				R.drawable.ic_cat_rec));
		}
		
        searchCategories.add(new SearchCategory(R.string.text_category_arts_crafts,
                R.drawable.bg_cat_arts_crafts));
		searchCategories.add(new SearchCategory(R.string.text_category_auto,
				R.drawable.bg_cat_auto));
		searchCategories.add(new SearchCategory(R.string.text_category_baby,
				R.drawable.bg_cat_baby));
		searchCategories.add(new SearchCategory(R.string.text_category_beauty,
				R.drawable.bg_cat_beauty));
        searchCategories.add(new SearchCategory(R.string.text_category_books,
                R.drawable.bg_cat_books));
		searchCategories.add(new SearchCategory(R.string.text_category_decor,
				R.drawable.bg_cat_decor));
		searchCategories.add(new SearchCategory(R.string.text_category_electronics,
				R.drawable.bg_cat_electronics));
        searchCategories.add(new SearchCategory(R.string.text_category_entertainment,
                R.drawable.bg_cat_entertainment));
		searchCategories.add(new SearchCategory(R.string.text_category_kids,
				R.drawable.bg_cat_kids));
		searchCategories.add(new SearchCategory(R.string.text_category_fashion,
				R.drawable.bg_cat_fashion));
		searchCategories.add(new SearchCategory(R.string.text_category_food,
				R.drawable.bg_cat_dining));
        searchCategories.add(new SearchCategory(R.string.text_category_garden,
                R.drawable.bg_cat_garden));
		searchCategories.add(new SearchCategory(R.string.text_category_grocery,
				R.drawable.bg_cat_grocery));
		searchCategories.add(new SearchCategory(R.string.text_category_health,
				R.drawable.bg_cat_health));
		searchCategories.add(new SearchCategory(R.string.text_category_home_improvement,
				R.drawable.bg_cat_home_improvement));
		searchCategories.add(new SearchCategory(R.string.text_category_jewelry,
				R.drawable.bg_cat_jewelry));
        searchCategories.add(new SearchCategory(R.string.text_category_music,
                R.drawable.bg_cat_music));
        searchCategories.add(new SearchCategory(R.string.text_category_office,
				R.drawable.bg_cat_office));
		searchCategories.add(new SearchCategory(R.string.text_category_outdoors,
				R.drawable.bg_cat_outdoor));
		searchCategories.add(new SearchCategory(R.string.text_category_pets,
				R.drawable.bg_cat_pets));
        searchCategories.add(new SearchCategory(R.string.text_category_services,
                R.drawable.bg_cat_services));
		searchCategories.add(new SearchCategory(R.string.text_category_sports,
				R.drawable.bg_cat_sports));
		searchCategories.add(new SearchCategory(R.string.text_category_toys_games,
				R.drawable.bg_cat_toys_games));
		searchCategories.add(new SearchCategory(R.string.text_category_travel,
				R.drawable.bg_cat_travel));
		
		SearchCategoryAdapter catAdapter = new SearchCategoryAdapter(this, 0, searchCategories,
				eventCallback);
		mLstSearchCategories.setAdapter(catAdapter);
	}

	/**
	 * Does nothing for a null view; hiding uses GONE, so the bar gives up its space.
	 */
	private void showSearchBar(View view, boolean show) {
		if (view != null) {
			view.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Wires up three inputs. Text changes switch between the categories and suggestions and fetch
	 * suggestions, the keyboard action runs a full text search, and the icon clears the field.
	 */
	private void setupSearchField() {
		mSearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, including writes made while mFireTextChangeEvent is false,
				// so code that sets the text has to choose the displayed page again afterwards.
				if (TextUtils.isEmpty(mSearchText.getText().toString())) {
					mSearchIcon.setImageResource(R.drawable.ic_action_search_dark);
					setDisplayedContents(Const.SEARCH_CATEGORIES_VIEW);
				} else {
					mSearchIcon.setImageResource(R.drawable.ic_action_cancel);
					setDisplayedContents(Const.AUTO_COMPLETE_VIEW);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the flag is false the text came from code, and no suggestion lookup is
				// made.
				if (mFireTextChangeEvent) {
					final String enterText = getSearchQuery();
					// getSearchQuery trims, so a field holding only spaces takes the empty branch
					// and returns to the categories.
					if (!enterText.isEmpty()) {
						// This already runs on the UI thread, so runOnUiThread runs the lookup at
						// once.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadStores(enterText, true);
							}
						});
					} else {
						mAutoCompleteCouponList.clear();
						mAutoCompleteAdapter.notifyDataSetChanged();
						setDisplayedContents(Const.SEARCH_CATEGORIES_VIEW);
					}
				}
			}
		});

		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action runs the search, whatever its actionId; returning true
				// consumes the event.
				getCoupons(getSearchQuery(), SearchCouponsNetworkOperation.QueryMode.TEXT_QUERY);
				ExternalAnalyticsProperties.setLastSearchedCategory(getSearchQuery());
				ExternalAnalytics.trackSearchStarted();
				return true;
			}

		});

		mSearchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon doubles as a clear button; clearing the field makes the watcher show
				// the categories page.
				if (!TextUtils.isEmpty(getSearchQuery())) {
					mSearchText.setText("");
				}
			}
		});
	}

	/**
	 * Sets up the suggestion list and adapter, then initModel restores the tallies and handles any
	 * pending push.
	 */
	private void init() {
		mAutoCompleteCouponList = new ArrayList<CouponAutoCompleteVO>();
		mAutoCompleteAdapter = new AutoCompleteAdapter(this, R.layout.search_auto_complete,
				mAutoCompleteCouponList, mImagesLoader);
		mLstSearchAutoComplete.setAdapter(mAutoCompleteAdapter);
		initWidgets();
		initModel();
	}

	private void setTextToSearchField(EditText editText, String text) {
		// Moves the cursor to the end of the new text; a null text leaves the selection alone.
		editText.setText(text);
		if (text != null) {
			editText.setSelection(text.length(), text.length());
		}
	}

	private void initWidgets() {
		// Position 0 is the "All results for" row, whose coupon name holds the raw typed query, so
		// it runs a full text search. Any other row searches by that suggestion's store name.
		mLstSearchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Resets results and paging the same way getCoupons does, because the store branch
				// calls loadCoupons directly.
				mSearchedCouponsListView.setSelection(0);
				mSearchResultList.clear();
				mSearchNearMeResultList.clear();
				mSearchCouponsResultsAdapter.notifyDataSetChanged();
				mLoadSearchPage = Const.LOAD_DEFAULT_PAGE;
				// Suppresses the suggestion lookup that writing the chosen text into the field
				// would otherwise start.
				mFireTextChangeEvent = false;
				String searchAllValue = ((CouponAutoCompleteVO) arg0.getItemAtPosition(position))
						.getCouponName();
				if (position == 0) {
					setTextToSearchField(mSearchText, searchAllValue);
					getCoupons(getSearchQuery(), SearchCouponsNetworkOperation.QueryMode.TEXT_QUERY);
					mFireTextChangeEvent = true;
				} else {
					String storeName = ((CouponAutoCompleteVO) arg0.getItemAtPosition(position))
							.getStoreName();
					setTextToSearchField(mSearchText, storeName);
					// SearchInfo keeps the unencoded name, and only the encoded copy is sent; if
					// encoding fails, the raw name is sent.
					mCurrentSearchInfo.set(storeName,
							SearchCouponsNetworkOperation.QueryMode.TEXT_QUERY);
					try {
						storeName = URLEncoder.encode(storeName, Const.UTF_FORMAT);
					} catch (UnsupportedEncodingException e) {
						Crashlytics.logException(e);
						e.printStackTrace();
					}
					// Set after setTextToSearchField, whose watcher had switched to the
					// auto-complete page.
					setDisplayedContents(Const.LOADING_VIEW);
					loadCoupons(storeName, false, true,
							SearchCouponsNetworkOperation.QueryMode.TEXT_QUERY);
					mSearchText.requestFocus();
					SystemUtils.hideKeyboard(mSearchText);
					mFireTextChangeEvent = true;
					ExternalAnalyticsProperties.setLastSearchedCategory(mCurrentSearchInfo.query);
					ExternalAnalytics.trackSearchStarted();
					if (mSearchCouponsResultsAdapter != null) {
						mSearchCouponsResultsAdapter.setSearchText(mCurrentSearchInfo.query);
					}
				}
			}
		});
	}

	/**
	 * Starts a fresh search. It records the search in mCurrentSearchInfo, empties both result
	 * lists, resets paging and encodes the query once, so loadCoupons is told not to encode again.
	 * Example: "baby food" is sent as "baby+food". Nothing loads when the mode is not NEAR_ME and
	 * the query is null or cannot be encoded.
	 */
	private void getCoupons(String query, SearchCouponsNetworkOperation.QueryMode queryMode) {

		mCurrentSearchInfo.set(query, queryMode);
		mSearchedCouponsListView.setSelection(0);
		mSearchResultList.clear();
		mSearchNearMeResultList.clear();
		mSearchCouponsResultsAdapter.notifyDataSetChanged();
		mLoadSearchPage = Const.LOAD_DEFAULT_PAGE;

		if (mSearchCouponsResultsAdapter != null) {
			mSearchCouponsResultsAdapter.setSearchText(query);
			if (queryMode != null && queryMode.equals(SearchCouponsNetworkOperation.QueryMode.CATEGORY)) {
				mSearchCouponsResultsAdapter.setSnipFromState(SearchCouponAdapter.SNIP_FROM.CATEGORY);
			} else {
				mSearchCouponsResultsAdapter.setSnipFromState(SearchCouponAdapter.SNIP_FROM.SEARCH);
			}
		}
		String encodedQuery = null;
		if (queryMode != SearchCouponsNetworkOperation.QueryMode.NEAR_ME && query != null) {
			try {
				encodedQuery = URLEncoder.encode(query, Const.UTF_FORMAT);
			} catch (UnsupportedEncodingException e) {
				Crashlytics.logException(e);
				Log.e(TAG, e.getMessage());
			}
		}
		if (queryMode == SearchCouponsNetworkOperation.QueryMode.NEAR_ME || encodedQuery != null) {
			setDisplayedContents(Const.LOADING_VIEW);
			loadCoupons(encodedQuery, false, true, queryMode);
			mSearchText.requestFocus();
			SystemUtils.hideKeyboard(mSearchText);
		}
	}

	/**
	 * The counter starts from the stored figures so the tally shows at once. loadStats then
	 * refreshes those figures from the server, and the timer keeps them moving.
	 */
	private void initModel() {
		restoreStats();
		mStatsView.initCounter((int) mTotalSavingValue, (int) mTotalCouponsSnipped);
		initCounterTime();
		loadStats();
		onPushReceived();
	}

	/**
	 * The server's figures are stored under the same keys restoreStats reads ("$" marks the
	 * savings), and the counters jump to them.
	 */
	private void loadStats() {
		try {
			BrireDorWebApiAccessor.searchInfo(new BrireDorResultListener<SearchStatCollections>() {
				@Override
				public void onResult(SearchStatCollections stats) {
					for (SearchStatVO stat : stats) {
						stat.save(SearchActivity.this, "$".equals(stat.getPrefix()) ? SearchStatVO.SEATCH_STAT_LAST_VALUE_SAVING
								: SearchStatVO.SEATCH_STAT_LAST_VALUE_COUPONS);
					}
					restoreStats();
					mStatsView.updateCounter((int) mTotalSavingValue, (int) mTotalCouponsSnipped);
				}

				@Override
				public void onError(BrireDorWebException error) {
					Log.e(TAG, "stats: " + error.getMessage());
				}
			});
		} catch (BrireDorWebException e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Loads both records from storage and copies their values, rates and titles; the coupons
	 * record supplies the top title and the savings record the bottom one.
	 */
	private void restoreStats() {
		SearchStatVO searchStateCoupons = new SearchStatVO();
		searchStateCoupons.restore(this, "search_stat_last_value");

		SearchStatVO searchStateSavings = new SearchStatVO();
		searchStateSavings.restore(this, "search_stat_last_value_saving");

		mTotalSavingValue = searchStateSavings.getValue();
		mTotalCouponsSnipped = searchStateCoupons.getValue();

		mTotalSavingValueRate = searchStateSavings.getRate();
		mTotalCouponsSnippedRate = searchStateCoupons.getRate();

		mStatsView.setTopTitle(searchStateCoupons.getTitle());
		mStatsView.setBottonTitle(searchStateSavings.getTitle());
	}

	/**
	 * After an initial delay of TIME_TO_UPDATE_COUNTER ms, and then every TIME_TO_UPDATE_COUNTER
	 * ms, adds each rate to its value and shows the rounded result. Example: value 1000.0 with
	 * rate 0.4 gives 1000.4, 1000.8 and 1001.2, shown as 1000, 1001 and 1001. onDestroy cancels
	 * the timer.
	 */
	private void initCounterTime() {
		mCounterTimer = new Timer();
		mCounterTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the timer's own thread, so the fields and the view are
				// changed only inside this UI-thread runnable.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTotalSavingValue = mTotalSavingValue + mTotalSavingValueRate;
						mTotalCouponsSnipped = mTotalCouponsSnipped + mTotalCouponsSnippedRate;
						mStatsView.setTotal((int) Math.round(mTotalSavingValue));
						mStatsView.setSnipped((int) Math.round(mTotalCouponsSnipped));
					}
				});
			}
		}, Const.TIME_TO_UPDATE_COUNTER, Const.TIME_TO_UPDATE_COUNTER);

	}

	/**
	 * Holds the raw query and its mode; near-me searches store a null query.
	 */
	public static class SearchInfo {

		public String query = "";
		public SearchCouponsNetworkOperation.QueryMode queryMode = SearchCouponsNetworkOperation.QueryMode.TEXT_QUERY;

		public void set(String query, SearchCouponsNetworkOperation.QueryMode queryMode) {
			this.query = query;
			this.queryMode = queryMode;
		}

	}

	/**
	 * Starts loading a page of search results; near-me searches send no query.
	 */
	private void loadCoupons(final String theQuery, boolean theNeedEncode,
			final boolean theIsShowFirstItemAfterUpdate, SearchCouponsNetworkOperation.QueryMode queryMode) {
		Log.d(TAG, "loadCoupons");
		// A null query loads nothing unless the mode is NEAR_ME; any running coupons task is
		// cancelled before the new one starts.
		if (queryMode == SearchCouponsNetworkOperation.QueryMode.NEAR_ME || theQuery != null) {
			cancelLoadingCoupons();
			try {
				String query = null;
				if (queryMode != SearchCouponsNetworkOperation.QueryMode.NEAR_ME) {
					// Callers that already encoded pass false; retry and paging pass the raw
					// SearchInfo query with true.
					if (theNeedEncode) {
						query = URLEncoder.encode(theQuery, Const.UTF_FORMAT);
					} else {
						query = theQuery;
					}
				}
				// The task receives mLoadSearchPage and mLastKnownLocation as they stand now, and
				// the location may still be null.
				mLoadCouponsTask = new LoadSearchCouponsTask(query, mLoadSearchPage, queryMode, mLastKnownLocation) {

					@Override
					protected void onResult(final Object result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Results are dropped when isActivityInForeground() is false or
								// the result is null.
								if (isActivityInForeground() && result != null) {
									if (result instanceof SearchCouponVO) {
										SearchCouponVO realResult = (SearchCouponVO) result;
										// onCouponsLoaded runs before mLoadSearchPage takes
										// next_page. On a search's first page it therefore still
										// sees LOAD_DEFAULT_PAGE and attaches the adapter; on
										// later pages it only notifies it.
										onCouponsLoaded(realResult, theQuery);
										mLoadSearchPage = realResult.getNext_page();
										// False for paging loads, so appending a page does not
										// jump the list back to the top.
										if (theIsShowFirstItemAfterUpdate) {
											mSearchedCouponsListView.setSelection(0);
										}
									} else if (result instanceof SearchNearMeResponse) {
										SearchNearMeResponse realResult = (SearchNearMeResponse) result;
										onNearMeStoresLoaded(realResult);
										mLoadSearchPage = realResult.next_page;
									}
									mIsDownloadingMoreData = false;
								} else {
									Log.d(TAG, "Activity already destroyed, Skiping update.");
								}
							}
						});
					}

					@Override
					protected void onError(final Exception ex) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isActivityInForeground()) {
									// Shows the try-again page and hides the footer spinner.
									onCouponsConnectionError(ex.getMessage());
									mIsCouponLoad = false;
									mLoadFooter.findViewById(R.id.progressBarLoading).setVisibility(
											View.GONE);
									mIsDownloadingMoreData = false;
								} else {
									Log.d(TAG, "Activity already destroyed, Skiping update.");
								}
							}
						});
					}

				};
				mLoadCouponsTask.execute();
			} catch (UnsupportedEncodingException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing when the flipper or the try-again button is missing. Retry reloads the current
	 * SearchInfo with mLoadSearchPage as it stands, encoding its raw query again.
	 */
	private void onCouponsConnectionError(String theMessage) {
		Button btnTryAgain = (Button) findViewById(R.id.buttonTryAgain);
		if (mContentsViewFlipper != null && btnTryAgain != null) {
			btnTryAgain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					loadCoupons(mCurrentSearchInfo.query, true, true, mCurrentSearchInfo.queryMode);
					setDisplayedContents(Const.LOADING_VIEW);
					mSearchText.requestFocus();
					SystemUtils.hideKeyboard(mSearchText);
				}
			});

			TextView textError = (TextView) mContentsViewFlipper.findViewById(R.id.textErrorMessage);
			textError.setText(theMessage);
			setDisplayedContents(Const.TRY_AGAIN);
		}
	}
	
	/**
	 * Ignored once the categories page is showing. Each store is converted and appended, the
	 * footer spinner shows while next_page is not LOAD_DEFAULT_PAGE, and the page switches to
	 * no-result or results.
	 */
	private void onNearMeStoresLoaded(SearchNearMeResponse storesResponse) {
		if (mContentsViewFlipper.getDisplayedChild() != Const.SEARCH_CATEGORIES_VIEW) {
			
			List<StoreDisplayable> stores = new ArrayList<StoreDisplayable>(storesResponse.results.size());
			for (SearchNearMeResponse.SearchNearMeStore store : storesResponse.results) {
				stores.add(StoreDisplayable.create(store));
			}
			
			mSearchNearMeResultList.addAll(stores);

			if (storesResponse.next_page == Const.LOAD_DEFAULT_PAGE) {
				mLoadFooter.findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
			} else {
				mLoadFooter.findViewById(R.id.progressBarLoading).setVisibility(View.VISIBLE);
			}

			if (mSearchNearMeResultList.isEmpty()) {
				mSearchedCouponsListView.setVisibility(View.GONE);
				setDisplayedContents(Const.NO_RESULT);
			} else {
				setDisplayedContents(Const.RESULT_VIEW);
				mSearchedCouponsListView.setVisibility(View.VISIBLE);
				// Drops the first entry when the list has more than one and that entry's
				// isStoren() is false; no header row is added for stores.
				if (mSearchNearMeResultList.size() > 1 && !mSearchNearMeResultList.get(0).isStoren()) {
					mSearchNearMeResultList.remove(0);
				}
				
				mIsCouponLoad = false;
			}

			// Still LOAD_DEFAULT_PAGE on a search's first page (see loadCoupons), which puts the
			// stores adapter onto the shared ListView.
			if (mLoadSearchPage != Const.LOAD_DEFAULT_PAGE) {
				mSearchNearMeStoresAdapter.notifyDataSetChanged();
			} else {
				mSearchedCouponsListView.setAdapter(mSearchNearMeStoresAdapter);
			}
		}
		
	}

	/**
	 * Ignored once the categories page is showing. A null coupon list shows the not-found page;
	 * otherwise the page is appended and the list gets a single header row at index 0.
	 */
	private void onCouponsLoaded(SearchCouponVO theCoupons, String theQuery) {
		if (mContentsViewFlipper.getDisplayedChild() != Const.SEARCH_CATEGORIES_VIEW) {
			final List<CouponVO> coupons = theCoupons.getCoupons();

			if (coupons == null) {
				mLoadFooter.findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
				setDisplayedContents(Const.COULDN_T_FIND);
			} else {
				mSearchResultList.addAll(coupons);

				if (theCoupons.getNext_page() == Const.LOAD_DEFAULT_PAGE) {
					mLoadFooter.findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
				} else {
					mLoadFooter.findViewById(R.id.progressBarLoading).setVisibility(View.VISIBLE);
				}

				if (mSearchResultList.isEmpty()) {
					mSearchedCouponsListView.setVisibility(View.GONE);
					setDisplayedContents(Const.NO_RESULT);
				} else {
					setDisplayedContents(Const.RESULT_VIEW);
					mSearchedCouponsListView.setVisibility(View.VISIBLE);
					String coupondetailsTitle = mCurrentSearchInfo.query;

					// Removes the previous page's header, the non-coupon entry at index 0, before
					// the header with the updated total is inserted, so only one header exists.
					if (mSearchResultList.size() > 1 && !mSearchResultList.get(0).isCoupon()) {
						mSearchResultList.remove(0);
					}
					CouponVO coupon = new CouponVO();
					coupon.setCoupon(false);
					// Example: a total of 1 for shoes gives a bold "1 result for" line with the
					// query in curly quotes; any other total uses " results".
					String resultValue = theCoupons.getTotalCoupons() == 1 ? Const.SEARCH_RESULT
							: Const.SEARCH_RESULTS;
					String faceValue = "<b>" + theCoupons.getTotalCoupons() + resultValue
							+ " for &#8220;" + coupondetailsTitle + "&#8221; </b>";
					coupon.setFaceValue(faceValue);
					mSearchResultList.add(0, coupon);
					
					mSearchCouponsResultsAdapter.setSourceData(coupondetailsTitle);
					mSearchCouponsResultsAdapter.setCouponDetailsTitle(coupondetailsTitle);
					mSearchCouponsResultsAdapter.notifyDataSetChanged();
					mIsCouponLoad = false;

					// On the first page this attaches the coupons adapter again, which also
					// replaces a stores adapter left from an earlier near-me search.
					if (mLoadSearchPage != Const.LOAD_DEFAULT_PAGE) {
						mSearchCouponsResultsAdapter.notifyDataSetChanged();
					} else {
						mSearchedCouponsListView.setAdapter(mSearchCouponsResultsAdapter);
					}
				}
			}
		}
	}

	/**
	 * Fetches store suggestions for the typed text, skipping queries that start with "com.snip".
	 * Row 0 is created or updated at once, so it shows the latest text before the lookup replies.
	 * The reply then rebuilds the list as that row followed by the returned suggestions.
	 */
	private void loadStores(final String theQuery, boolean theNeedEncode) {
		// Cancelled first, so a lookup for earlier text is stopped before the new one starts.
		cancelLoadingStores();
		if (!theQuery.startsWith("com.snip")) {
			URI uri;
			try {
				String query;
				if (theNeedEncode) {
					query = URLEncoder.encode(theQuery, Const.UTF_FORMAT);
				} else {
					query = theQuery;
				}
				uri = new URI(BrireDor.URL.URL_BASE_SEARCH_STORES + query);
			} catch (URISyntaxException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				// On a URI or encoding failure the suggestions stay as they were.
				return;
			} catch (UnsupportedEncodingException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				return;
			}
			if (mAutoCompleteCouponList.isEmpty()) {
				mAutoCompleteCouponList.clear();
				mAutoCompleteCouponList.add(getFirstItem(theQuery));
			} else {
				mAutoCompleteCouponList.get(0).setStoreName("All results for " + theQuery);
				mAutoCompleteCouponList.get(0).setCouponName(theQuery);
			}
			if (!isFinishing()) {
				mLoadStoresTask = new LoadSearchStoresTask<List<CouponAutoCompleteVO>>() {
					@Override
					public void onResult(final List<CouponAutoCompleteVO> result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mAutoCompleteCouponList.clear();
								mAutoCompleteCouponList.add(getFirstItem(theQuery));
								mAutoCompleteCouponList.addAll(result);
								mAutoCompleteAdapter.notifyDataSetChanged();
							}
						});
					}
				};
				mLoadStoresTask.setUri(uri);
				mLoadStoresTask.execute();
			}
		}
	}

	private void cancelLoadingStores() {
		if (mLoadStoresTask != null) {
			mLoadStoresTask.cancel();
		}
	}

	private void cancelLoadingCoupons() {
		if (mLoadCouponsTask != null) {
			mLoadCouponsTask.cancel();
		}
	}

	/**
	 * Keeps the raw query as the coupon name, which the position-0 click then uses as the search
	 * text.
	 */
	private CouponAutoCompleteVO getFirstItem(String query) {
		CouponAutoCompleteVO resultForItem = new CouponAutoCompleteVO();
		resultForItem.setStoreName("All results for " + query);
		resultForItem.setCouponName(query);
		resultForItem.setDefaultIcon(R.drawable.ic_action_search_dark);
		resultForItem.setStore(false);
		return resultForItem;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for request code 10001 redraws the coupon rows, whatever the resultCode.
		if (requestCode == 10001) {
			if (mSearchCouponsResultsAdapter != null) {
				mSearchCouponsResultsAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		// Shows the current tally, then registers for location broadcasts and starts updates. The
		// flag is set even when no provider is available, because the receiver is registered
		// either way and stopLocationUpdates must still unregister it.
		mStatsView.updateCounter((int) mTotalSavingValue, (int) mTotalCouponsSnipped);
		super.onResume();
		
		IntentFilter f = new IntentFilter();
		f.addAction(LOCATION_UPDATE_ACTION);
		registerReceiver(mFreshLocationReceiver, f);
		try {
			mLocator.startLocationUpdates();
		} catch (NoProviderAvailable np) {
			Crashlytics.logException(np);
		}
		mIsListeningForLocation  = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopLocationUpdates();
	}
	
	/**
	 * Unregisters only while registered, since unregisterReceiver throws for a receiver that is
	 * not registered. The receiver calls this after the first fix, so a later onPause does
	 * nothing.
	 */
	private void stopLocationUpdates() {
		if (mIsListeningForLocation) {
			unregisterReceiver(mFreshLocationReceiver);
			mLocator.stopLocationUpdates();
		}
		mIsListeningForLocation = false;
	}
	
	public BroadcastReceiver mFreshLocationReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			mLastKnownLocation = mLocator.getLocation();
			stopLocationUpdates();
		}
	};

	/**
	 * Acts on a pending push, releasing each one it handles. A CATEGORY push searches that
	 * category with the search bar hidden, SEARCH and QUERY pushes run a text search for their
	 * target, and NEAR_ME searches by location. A push title is set first when present, but a
	 * CATEGORY push then replaces it with the target.
	 */
	private void onPushReceived() {
		PushInfoProxy proxy = (PushInfoProxy) Model.instance().getProxy("push.info.proxy");
		if (proxy.isPushReceived()) {
			ScreenTypes type = proxy.getType();
			String target = type.getTarget();
			String pushTitle = type.getTitle();
			if (pushTitle != null) {
				setActionbarTitle(pushTitle);
			}
			if (type.equals(ScreenTypes.CATEGORY)) {
				showSearchBar(mSearchBar, false);
				setActionbarTitle(target);
				getCoupons(target, SearchCouponsNetworkOperation.QueryMode.CATEGORY);
				proxy.release();
			} else if (type.equals(ScreenTypes.SEARCH) || type.equals(ScreenTypes.QUERY)) {
				if (target != null) {
					// The target is written into the field below without starting a suggestion
					// lookup.
					mFireTextChangeEvent = false;
					mCurrentSearchInfo.set(target, SearchCouponsNetworkOperation.QueryMode.TEXT_QUERY);
					try {
						target = URLEncoder.encode(target, Const.UTF_FORMAT);
					} catch (UnsupportedEncodingException e) {
						Crashlytics.logException(e);
						e.printStackTrace();
					}
					loadCoupons(target, false, true, SearchCouponsNetworkOperation.QueryMode.TEXT_QUERY);
					try {
						// Decoded back so the field shows the original text; SearchInfo already
						// holds it unencoded.
						target = URLDecoder.decode(target, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						ExternalAnalytics.trackError(TAG, e);
					}
					setTextToSearchField(mSearchText, target);
					// Set after the text, whose watcher had switched to the auto-complete page.
					setDisplayedContents(Const.LOADING_VIEW);
					mSearchText.requestFocus();
					SystemUtils.hideKeyboard(mSearchText);
					mFireTextChangeEvent = true;
					proxy.release();
					if (mSearchCouponsResultsAdapter != null) {
						mSearchCouponsResultsAdapter.setSearchText(target);
					}
				}
			} else if (type.equals(ScreenTypes.NEAR_ME)) {
				// near me sends the locator's latest fix, when there is one
				mLastKnownLocation = mLocator.getLocation();
				getCoupons(null, SearchCouponsNetworkOperation.QueryMode.NEAR_ME);
				proxy.release();
			}
		}
	}

	@Override
	protected void onDestroy() {
		cancelLoadingStores();
		if (mCounterTimer != null) {
			mCounterTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Requests the next page when the last item, footer included, is visible, the list is not
		// at its top, more pages exist, and no page load is running. Example: 22 items with first
		// visible 16 and 6 visible gives 22 >= 22, so a page loads. The top check keeps a short
		// list that fits on screen from paging.
		boolean shouldLoadMore = firstVisibleItem != 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& mLoadSearchPage != Const.LOAD_DEFAULT_PAGE;
		if (!mIsDownloadingMoreData && shouldLoadMore && !mIsCouponLoad) {
			mIsDownloadingMoreData = true;
			mIsCouponLoad = true;
			loadCoupons(mCurrentSearchInfo.query, true, false, mCurrentSearchInfo.queryMode);
			Log.v(TAG, "start load");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Returns trimmed text, or an empty string when the field is not bound yet.
	 */
	private String getSearchQuery() {
		return mSearchText != null ? mSearchText.getText().toString().trim()
				: "";
	}

	/**
	 * Showing the categories page also clears leftover text. That setText("") re-enters the
	 * watcher, which asks for the categories page again but finds the field empty, so the
	 * recursion stops there.
	 */
	private void setDisplayedContents(int childIndexToDisplay) {
		mContentsViewFlipper.setDisplayedChild(childIndexToDisplay);
		if (childIndexToDisplay == Const.SEARCH_CATEGORIES_VIEW
				&& !TextUtils.isEmpty(getSearchQuery())) {
			mSearchText.setText("");
		}
	}
}
