/*
 * Shows one bundle of coupons as a header bar with publisher, counts and a follow toggle, above a
 * coupon list that an action-bar search field can filter. initModel reads intent extras to pick
 * the bundle's source: a position in the featured proxy's temporary list, the featured banner
 * item, or a URL fetched by LoadSingleBundleTask. initWidgets builds the header bar, and
 * initCouponList then fills it and binds a list adapter, so the header bar must exist before
 * initCouponList runs. The follow toggle sends updates through UpdatesService and sets
 * mUpdateState and mIsSaveBundle. onBackPressed reads those flags to delete or save the bundle in
 * the bundles proxy, and onResume resets them.
 */
package com.briredor.snipsnapapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.ls.model.Model;
import com.briredor.adapters.CouponsAdapter;
import com.briredor.adapters.SearchCouponAdapter;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.BundleFollow;
import com.briredor.api.webmodels.BundleUnFollow;
import com.briredor.enums.BundleStatus;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.bundles.BundlesProxy;
import com.briredor.model.coupons.CouponDisplayable;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.featured.FeaturedFollowingVO;
import com.briredor.model.featured.FeaturedProxy;
import com.briredor.model.featured.FeaturedVO;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.loader.LoadSingleBundleTask;
import com.briredor.utils.Log;
import com.briredor.view.BundlesHeaderBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BundlesActivity extends BaseActivity {

	/**
	 * getIntExtra returns this when an extra is absent, so -1 means "not given" for both the
	 * open-from and the discover-position extras.
	 */
	private static final int DEFAULT_VALUE = -1;

	/**
	 * Value of the "extra.featured.open.from" extra that selects the featured banner as the
	 * source; updateSelection compares against the literal 1, so the two must stay equal.
	 */
	public static final int OPEN_FROM_BUNNER = 1;

	private static final String TAG = BundlesActivity.class.getName();
	private ListView mListView;
	private ImagesLoader mImagesLoader;

	private CouponsAdapter mCouponAdapter;

	private SearchCouponAdapter mSearchCouponAdapter;

	private ProgressDialog mDialog;

	private BundleVO mBundle;

	/**
	 * Displayable coupons for the CouponsAdapter path; initModel replaces it with a new list on
	 * each call, so a refresh does not append duplicates.
	 */
	private List<CouponDisplayable> mList;

	private BundlesHeaderBar mHeaderBar;

	/**
	 * True while the search view is expanded; it lets onQueryTextChange filter and makes
	 * onPrepareOptionsMenu hide the refresh item.
	 */
	private boolean mIsSearchActionBarIconExpanded = false;

	/**
	 * Read from the intent in initModel; updateList uses it to choose which adapter and which
	 * source list to filter.
	 */
	private boolean mIsMyBundle;

	/**
	 * Set true by following through the header toggle and false by unfollowing; onBackPressed
	 * saves the bundle only when it is true.
	 */
	private boolean mIsSaveBundle;

	/**
	 * True once the follow toggle has changed since the last onResume; with an unfollowed bundle
	 * it makes onBackPressed delete the bundle locally.
	 */
	private boolean mUpdateState;

	private String mBundleUrl;

	@Override
	protected void onStop() {
		// Dismiss the progress dialog before stopping so it does not stay open while the activity
		// is stopped.
		hideDialog();
		super.onStop();
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		// Passing true skips the progress dialog; each load path ends by calling onRefreshComplete
		// to end the refresh.
		initModel(true);
	}

	@Override
	protected Integer getOptionMenuResId() {
		return (R.menu.bundles);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mi = menu.findItem(R.id.search);

		// toggleEmptyView makes the list INVISIBLE when the adapter is empty, and search is hidden
		// then because there is nothing to filter.
		if (mListView.getVisibility() == View.INVISIBLE) {
			mi.setVisible(false);
		}
		else {
			mi.setVisible(true);
		}
		MenuItem refreshMenuItem = menu.findItem(R.id.refresh);
		if (!mIsSearchActionBarIconExpanded) {
			refreshMenuItem.setVisible(true);
		} else {
			refreshMenuItem.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		bindToSearchView(menu.findItem(R.id.search));

		return (result);
	}

	private void bindToSearchView(MenuItem searchItem) {
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		MenuItemCompat.setActionView(searchItem, searchView);
		if (searchView != null) {
			searchView.setQueryHint(getString(R.string.search_coupons));
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {

					// Returning false leaves submission to the SearchView; filtering already
					// happens on each text change.
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					boolean result = true;

					if (mIsSearchActionBarIconExpanded) {
						result = false;

						// Trimmed and lower-cased with Locale.US to match the lower-cased fields
						// in the filter methods, e.g. "  Pizza " becomes "pizza".
						String inputText = newText.trim().toLowerCase(Locale.US);
						updateList(inputText);
					}

					return result;
				}
			});
			searchView.setOnSearchClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Keeps the old state so the menu is invalidated only on the first change to
					// expanded, not on repeated clicks.
					boolean mIsSearchActionBarIconExpandedOldState = mIsSearchActionBarIconExpanded;
					mIsSearchActionBarIconExpanded = true;
					View flipper = findViewById(R.id.viewFlipper);
					flipper.setVisibility(View.GONE);
					if (!mIsSearchActionBarIconExpandedOldState) {
						// Posted so the menu is rebuilt after this click is handled;
						// onPrepareOptionsMenu then hides refresh.
						mListView.post(new Runnable() {
							public void run() {
								supportInvalidateOptionsMenu();
							}
						});
					}
				}
			});
			searchView.setOnCloseListener(new SearchView.OnCloseListener() {
				@Override
				public boolean onClose() {
					mIsSearchActionBarIconExpanded = false;
					View flipper = findViewById(R.id.viewFlipper);
					if (flipper != null) {
						flipper.setVisibility(View.VISIBLE);
					}

					// Rebinding from mBundle replaces the filtered list with the full one.
					initCouponList(mBundle);
					
					mListView.post(new Runnable() {
						public void run() {
							supportInvalidateOptionsMenu();
						}
					});

					return true;
				}
			});
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
			actionBar.setTitle(R.string.my_bundles);
			actionBar.setIcon(R.drawable.ic_menu_launcher);
			actionBar.setDisplayHomeAsUpEnabled(true);

		}
		// Follow flags start clear; only the follow toggle sets them.
		mIsSaveBundle = false;
		mUpdateState = false;
		mImagesLoader = ImagesLoader.shared(this);
		mListView = (ListView) findViewById(R.id.listViewFeatured);

		// The URL path does not create the header bar itself; onBundleLoaded uses the one created
		// by initWidgets here.
		initModel(false);
		initWidgets();
	}
	
	@Override
	public int getContentView() {
		return R.layout.featured_bundles;
	}

	private void initModel(boolean silent) {
		mList = new ArrayList<CouponDisplayable>();
		mIsMyBundle = getIntent().getBooleanExtra("extra.is.bunle.my", false);
		// With no open-from extra, the source is a discover position or a URL; with
		// OPEN_FROM_BUNNER it is the featured banner; any other value loads nothing.
		final int openFrom = getIntent().getIntExtra("extra.featured.open.from", DEFAULT_VALUE);

		if (openFrom == DEFAULT_VALUE) {
			final int bundlePosition = getIntent().getIntExtra("extra_from_discover", DEFAULT_VALUE);

			if (bundlePosition == -1) {
				// Neither extra is present, so the bundle is fetched from the URL in the intent.
				mBundleUrl = getIntent().getStringExtra("extra.bunle.url"); // neither from featured nor from discover: load by URL

				if (!silent) {
					showDialog();
				}

				// Both callbacks call completeRefreshing so the refresh ends on success and on
				// failure; onBundleLoaded hides the dialog itself.
				LoadSingleBundleTask loadBundle = new LoadSingleBundleTask() {
					@Override
					public void onResult(final BundleVO result) {
						onBundleLoaded(result);
						completeRefreshing();
					}

					@Override
					protected void onError(Exception ex) {
						Log.e(TAG, "Failed to load bundle: " + ex);
						hideDialog();
						completeRefreshing();
					}
				};

				loadBundle.setUrl(mBundleUrl);
				loadBundle.execute();
			}
			else {
				// The discover path builds the bundle from proxy data and binds it at once, with
				// no dialog.
				mBundle = getBundleFromFeaturedProxy(bundlePosition);
				initWidgets();
				initCouponList(mBundle);
				completeRefreshing();
			}
		} else if (openFrom == OPEN_FROM_BUNNER) {
			mBundle = getBundleFromBunner();

			if (mBundle != null) {
				initWidgets();
				initCouponList(mBundle);
				completeRefreshing();
			} else {
				// No featured item in the proxy means nothing to show, so the activity closes.
				Log.e(TAG, "Tried to open bundle without passing in bundle to open");
				finish();
			}
		}
	}

	private void completeRefreshing() {
		// Posted to the UI thread because this is also called from the loader's callbacks.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				onRefreshComplete();
			}
		});
	}

	/**
	 * Copies the featured proxy's current featured item into a new BundleVO, or returns null when
	 * there is none.
	 */
	private BundleVO getBundleFromBunner() {
		BundleVO bundle = null;

		FeaturedProxy featuredProxy = (FeaturedProxy) Model.instance().getProxy("featured.proxy");

		FeaturedVO featured = featuredProxy.getFeatured();

		if (featured != null) {
			bundle = new BundleVO();

			bundle.setId(featured.getId());
			// Uses the banner at index 1, so the featured item needs at least two banners.
			bundle.setBannerUrl(featured.getBannerList().get(1));
			bundle.setTitle(featured.getName());
			bundle.setMyBundle(false);
			bundle.setCoupons(featured.getCouponList());
			bundle.setFollowed(featured.isFollowed());
			bundle.setNumCoupons(featured.getNumCoupons());
			bundle.setNumFollowed(featured.getNumFollowers());
			bundle.setPublisherIcon(featured.getUserAvatar());
			// The featured info string fills both publisher and subtitle.
			bundle.setPublisher(featured.getInfo());
			bundle.setSubtitle(featured.getInfo());
			// The server id is the featured id narrowed to int.
			bundle.setServerId((int) featured.getId());
			bundle.setThumbUrl(featured.getThumbnail());
			bundle.setMyBundle(false);
		}

		return bundle;

	}

	/**
	 * this method get bundle from featured proxy
	 * 
	 * @param bundlePosition
	 *            is the position in list of featured bundles in featured proxy
	 * 
	 * @return {@link BundleVO}
	 */
	private BundleVO getBundleFromFeaturedProxy(int bundlePosition) {
		FeaturedProxy featuredProxy = (FeaturedProxy) Model.instance()
				.getProxy("featured.proxy");
		BundleVO bundle;
		List<CouponVO> coupon = featuredProxy.getTempList().get(bundlePosition)
				.getObjectCoupon();

		// adding necessary IDs which is not in use for featured bundles
		for (int i = 0, size = coupon.size(); i < size; i++) {
			// Each coupon's id becomes its index, e.g. three coupons get 0, 1 and 2, and each is
			// also wrapped into mList.
			CouponVO couponVO = coupon.get(i);
			couponVO.setId(i);
			mList.add(CouponDisplayable.create((couponVO)));
		}
		bundle = new BundleVO();

		FeaturedFollowingVO profile = featuredProxy.getTempList().get(
				bundlePosition);

		bundle.setId(featuredProxy.getTempList().get(bundlePosition)
				.getObjectId());
		bundle.setTitle(featuredProxy.getTempList().get(bundlePosition)
				.getObjectName());
		bundle.setMyBundle(false);
		bundle.setCoupons(coupon);
		bundle.setPublisherIcon(profile.getAvatarImageURL());

		// Produces "First Last | N followers" from the same proxy entry.
		bundle.setOwnerText(getOwonetTest(bundlePosition));

		bundle.setFollowed(featuredProxy.getTempList().get(bundlePosition)
				.isObjectIsFollowed());
		bundle.setNumCoupons(featuredProxy.getTempList().get(bundlePosition)
				.getObjectNumCoupons());
		bundle.setNumFollowed(featuredProxy.getTempList().get(bundlePosition)
				.getObjectNumFollowers());
		bundle.setServerId(featuredProxy.getTempList().get(bundlePosition)
				.getObjectId().intValue());
		bundle.setThumbUrl(featuredProxy.getTempList().get(bundlePosition)
				.getObjectThumbnailURL());
		bundle.setMyBundle(false);
		FeaturedFollowingVO couponVO = featuredProxy.getTempList().get(
				bundlePosition);
		bundle.setPublisher(couponVO.getFirstName() + " "
				+ couponVO.getLastName());
		// A null banner URL makes initCouponList insert a placeholder header row.
		bundle.setBannerUrl(null);
		bundle.setPublisherIcon(profile.getAvatarImageURL());

		return bundle;
	}

	/**
	 * Writes the toggled follow state back into the featured source picked by the same extras as
	 * initModel; URL-loaded bundles have no source here to update.
	 */
	private void updateSelection(boolean selection) {

		final int openFrom = getIntent().getIntExtra(
				"extra.featured.open.from", DEFAULT_VALUE);

		if (openFrom == DEFAULT_VALUE) {
			final int bundlePosition = getIntent().getIntExtra(
					"extra_from_discover", DEFAULT_VALUE);
			if (bundlePosition != -1) {
				FeaturedProxy featuredProxy = (FeaturedProxy) Model.instance()
						.getProxy("featured.proxy");
				featuredProxy.getTempList().get(bundlePosition)
						.setObjectIsFollowed(selection);
			}
		} else if (openFrom == 1) {

			FeaturedProxy featuredProxy = (FeaturedProxy) Model.instance()
					.getProxy("featured.proxy");

			FeaturedVO featured = featuredProxy.getFeatured();
			featured.setFollowed(selection);

		}
	}

	private void onBundleLoaded(BundleVO result) {
		// A null result only hides the dialog; the list stays unbound.
		if (result == null) {
			hideDialog();
		} else {
			Log.d(TAG, result.toString());
			mBundle = result;
			mBundle.setMyBundle(false);
			mBundle.setOwnerText(getOwnerTextFromBundle(mBundle));
			mBundle.setMyBundle(false);

			// Banner index 1 is used only when there are at least two banners; otherwise the
			// loaded banner URL is kept.
			if ((result.getBanners() != null) && (result.getBanners().size() > 1)) {
				mBundle.setBannerUrl(result.getBanners().get(1));
			}

			List<CouponVO> listCoupons = result.getCoupons();

			for (int i = 0, size = listCoupons.size(); i < size; i++) {
				CouponVO cuponVo = listCoupons.get(i);
				// Every coupon here gets id 0, unlike the index ids of the discover path.
				cuponVo.setId(0);

				mList.add(CouponDisplayable.create(cuponVo));
			}

			// View changes are posted to the UI thread, where the header bar from initWidgets is
			// updated and the list is bound.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					hideDialog();
					mHeaderBar.setTitleFeaturedBy(mBundle.getInfo());
					String imageUrl = mBundle.getAvatarUrl();
					mHeaderBar.setImageIcon(BundlesActivity.this, imageUrl);
					mHeaderBar.setFollowState(mBundle.isFollowed());
					initCouponList(mBundle);
					onRefreshComplete();
				}
			});
			
			
			
		}
	}

	/*
	 * this method returns a string like: "First Last | 1234 followers"
	 */
	private String getOwonetTest(int thePosition) {
		FeaturedProxy featuredProxy = (FeaturedProxy) Model.instance()
				.getProxy("featured.proxy");
		FeaturedFollowingVO coupon = featuredProxy.getTempList().get(
				thePosition);

		return coupon.getFirstName() + " " + coupon.getLastName() + " | "
				+ coupon.getNumFollowers() + " followers";
	}

	private String getOwnerTextFromBundle(BundleVO theBundle) {
		// For info "Shop" with 12 followers this gives "Shop  | 12 followers", with two spaces
		// before the bar.
		return theBundle.getInfo() + "  | " + theBundle.getNumFollowed() + " followers";
	}

	private void initWidgets() {
		ViewFlipper flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		// Each call makes a new header bar over the same flipper, replacing the previous one.
		mHeaderBar = new BundlesHeaderBar(flipper);
	}

	/**
	 * Fills the header bar from the bundle and binds the list: CouponsAdapter over mList for a
	 * bundle marked as the user's own, otherwise SearchCouponAdapter over the bundle's coupon list
	 * after its first row is set up as a banner row.
	 */
	public void initCouponList(BundleVO theBundleVO) {

		if (theBundleVO != null) {
			boolean isMyBundle = theBundleVO.isMyBundle();
			setActionbarTitle(theBundleVO.getTitle());

			mHeaderBar.initButtonBackground(isMyBundle, new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The listener reads mBundle, not the parameter, when it builds the update.
					mUpdateState= true; 
					long bundleId = mBundle.getId();
					UpdatesService service = UpdatesService.getSerivce();

		            if (isChecked) {
		                // The id is sent as a decimal string, e.g. id 42 sends "42".
		                service.sendUpdate(new BundleFollow(String.valueOf(bundleId)));
		                mIsSaveBundle = true;
		            } else {
		            	service.sendUpdate(new BundleUnFollow(String.valueOf(bundleId)));
		                mIsSaveBundle = false;
		                isChecked = false;
		            }
		            mBundle.setFollowed(isChecked);
		            // Mirrors the new state into the featured proxy so it matches the toggle.
		            updateSelection(isChecked);
				}
			});

			String publisher = theBundleVO.getPublisher();
			// For example "5 coupons, 12 followers".
			String bottomLine =theBundleVO.getNumCoupons() + " coupons, " + theBundleVO.getNumFollowed() + " followers";
			mHeaderBar.initActionBarDefault(publisher, bottomLine);

			if (isMyBundle) {
				mCouponAdapter = new CouponsAdapter(this, mList, null, null, null,
						mImagesLoader, findViewById(android.R.id.content));
				mListView.setOnScrollListener(mCouponAdapter);
				mListView.setAdapter(mCouponAdapter);
				toggleEmptyView(mCouponAdapter.isEmpty());
			} else {
				List<CouponVO> result = theBundleVO.getCoupons();

				// the first item may be a banner placeholder rather than a coupon
				if ((result != null) && (result.size() > 0)
						&& (!result.get(0).isCoupon())) {
					result.remove(0);
				}

				// With no banner URL, a non-coupon row with empty face value is put first;
				// removing the old placeholder first keeps one placeholder when this runs again,
				// e.g. after search closes. With a banner URL, the first remaining row gets that
				// URL.
				if (mBundle.getBannerUrl() == null) {
					CouponVO couponTitle = new CouponVO();
					couponTitle.setCoupon(false);
					couponTitle.setFaceValue("");
					couponTitle.setBannerUrl(theBundleVO.getBannerUrl());
					if (result != null) {
						result.add(0, couponTitle);
					}

				} else if ((result != null) && (result.size() >= 1)) {
					CouponVO couponTitle = result.get(0);
					couponTitle.setBannerUrl(theBundleVO.getBannerUrl());
				}

				// The adapter gets the list just changed above, placeholder included.
				mSearchCouponAdapter = new SearchCouponAdapter(this, theBundleVO.getCoupons(),
						mImagesLoader, findViewById(android.R.id.content));

				mSearchCouponAdapter.setSourceType("bundle");
				mSearchCouponAdapter
						.setSnipFromState(SearchCouponAdapter.SNIP_FROM.BUNDLE);

				// A null id leaves the adapter without a source bundle and the header bar without
				// an id.
				if (theBundleVO.getId() != null) {
					mSearchCouponAdapter.setSourceDataBundle(theBundleVO.getId().intValue());
				}

				mSearchCouponAdapter.setCouponDetailsTitle(theBundleVO.getTitle());

				mListView.setAdapter(mSearchCouponAdapter);
				toggleEmptyView(mSearchCouponAdapter.isEmpty());
			}

			if (theBundleVO.getId() != null) {
				mHeaderBar.setBunldeIdToOpen(theBundleVO.getId());
			}

			String imageUrl = theBundleVO.getAvatarUrl();
			mHeaderBar.setImageIcon(this, imageUrl);
			
			mHeaderBar.setFollowState(theBundleVO.isFollowed());
		}
	}

	private void toggleEmptyView(boolean empty) {
		
		// An empty adapter makes the list INVISIBLE and the empty view VISIBLE;
		// onPrepareOptionsMenu reads this visibility to hide search.
		mListView.setVisibility(empty? View.INVISIBLE : View.VISIBLE);
		View view = findViewById(R.id.discover_screen_empty);
		if (view != null) {
			view.setVisibility(empty? View.VISIBLE : View.INVISIBLE);
		} 
		
	}

	/**
	 * Gives the current adapter a newly filtered list and updates the empty view; nothing happens
	 * if that adapter is not yet bound.
	 */
	private void updateList(String theSearchValue) {

		if (mIsMyBundle) {
			if (mCouponAdapter != null) {
				mCouponAdapter.setList(filterCouponDislpauableList(theSearchValue));
				mCouponAdapter.notifyDataSetChanged();
				toggleEmptyView(mCouponAdapter.isEmpty());
			}
		} else {
			if (mSearchCouponAdapter != null) {
				mSearchCouponAdapter.setList(filterCouponList(theSearchValue));
				mSearchCouponAdapter.notifyDataSetChanged();
				toggleEmptyView(mSearchCouponAdapter.isEmpty());
			}
		}

	}

	/**
	 * Keeps coupons whose face value, offer details, product or store contain the text. An empty
	 * query matches any coupon with at least one of these non-null, so the placeholder row with
	 * face value "" matches "" but not "pizza".
	 */
	private List<CouponVO> filterCouponList(String theSearchValue) {

		List<CouponVO> filteredList = new ArrayList<CouponVO>();

		if ((mBundle != null) && (mBundle.getCoupons() != null)) {
			List<CouponVO> couponsList = mBundle.getCoupons();
			boolean isTitleValid = false;
			boolean isDescrValid = false;
			boolean isProduct = false;
			boolean isStore = false;

			for (CouponVO vo : couponsList) {

				isTitleValid = (vo.getFaceValue() != null) && vo.getFaceValue().toLowerCase(Locale.US).contains(theSearchValue);
				isDescrValid = (vo.getOfferDetails() != null) && vo.getOfferDetails().toLowerCase(Locale.US).contains(theSearchValue);
				isProduct = (vo.getProduct() != null) && vo.getProduct().toLowerCase(Locale.US).contains(theSearchValue);
				isStore = (vo.getStore() != null) && vo.getStore().toLowerCase(Locale.US).contains(theSearchValue);

				if (isTitleValid || isDescrValid || isProduct || isStore) {
					filteredList.add(vo);
				}
			}

		}

		return filteredList;
	}

	/**
	 * Filters the coupons proxy's list, not mList, matching the text against title or description
	 * only.
	 */
	private List<CouponDisplayable> filterCouponDislpauableList(String theSearchValue) {
		CouponsProxy couponsProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
		List<CouponDisplayable> couponsList = couponsProxy.getCouponsList();

		List<CouponDisplayable> filteredList = new ArrayList<CouponDisplayable>();

		boolean isTitleValid = false;
		boolean isDescrValid = false;

		for (CouponDisplayable vo : couponsList) {

			isTitleValid = (vo.getTitle() != null) && vo.getTitle().toLowerCase(Locale.US).contains(theSearchValue);
			isDescrValid = (vo.getDescription() != null) && vo.getDescription().toLowerCase(Locale.US).contains(theSearchValue);

			if (isTitleValid || isDescrValid) {
				filteredList.add(vo);
			}
		}

		return filteredList;
	}

	/**
	 * Any earlier dialog is dismissed first so only one shows, and nothing is shown once the
	 * activity is finishing.
	 */
	private void showDialog() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (!isFinishing()) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					mDialog = new ProgressDialog(BundlesActivity.this);
					mDialog.setMessage("Loading...");
					mDialog.show();
					mDialog.setCancelable(true);
				}
			}
		});
		
	}

	private void hideDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (!isFinishing() && mDialog != null) {
					mDialog.dismiss();
				}
		}
		});
	}

	@Override
	public void onBackPressed() {

		// Nothing is persisted when no bundle was loaded or no header bar was built.
		if ((mHeaderBar != null) && (mBundle != null)) {
			BundlesProxy proxy = (BundlesProxy) Model.instance().getProxy("bundles.proxy");

			Log.d(TAG, "bundle.isFollowed(): " + mBundle.isFollowed());

			// Unfollowed after a toggle deletes the bundle by id, e.g. follow then unfollow gives
			// mUpdateState true with followed false. A follow through the toggle saves it with
			// UNDEFINED status, and no toggle leaves the proxy untouched.
			if  (!mBundle.isFollowed() && mUpdateState) {
				proxy.deleteBundleByServerId(mBundle.getId());
			} else {
				Log.d(TAG, "isSaveBundle: " + mIsSaveBundle);
				if (mIsSaveBundle) {
					mBundle.setStatus(BundleStatus.UNDEFINED);
					proxy.saveOrUpdate(mBundle);
				}

			}
		}

		super.onBackPressed();
	}

	@Override
    protected void onResume() {
		// A pending display list in the coupons proxy replaces the list adapter once and is then
		// cleared, so the next resume does not reuse it.
		CouponsProxy couponsProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");

		List<CouponVO> tempList = couponsProxy.getTempListForDisplay();
		mIsSaveBundle = false;
		mUpdateState  = false;

		if ((tempList != null) &&  (tempList.size() > 0) && (mBundle != null)) {
			
			CouponVO resultItem =  tempList.get(0);
			
			if (!resultItem.isCoupon()) {
				// A non-coupon first entry is swapped for a blank placeholder with no banner URL.
				tempList.remove(0);
				CouponVO couponTitle = new CouponVO();
				couponTitle.setCoupon(false);
				tempList.add(0, couponTitle);
				
			}
			
			SearchCouponAdapter adapter = new SearchCouponAdapter(this, tempList, mImagesLoader,
                  findViewById(android.R.id.content));
			adapter.setSourceType("bundle");
			adapter.setSnipFromState(SearchCouponAdapter.SNIP_FROM.BUNDLE);

			if (mBundle.getId() != null) {
				adapter.setSourceDataBundle(mBundle.getId().intValue());
			}

			// This SEARCH state replaces the BUNDLE state set above.
			adapter.setSnipFromState(SearchCouponAdapter.SNIP_FROM.SEARCH);
			mListView.setAdapter(adapter);

			couponsProxy.setTempListForDisplay(null);
		}
        super.onResume();
        BrireDorUsersStateUtils.addScreenViewed("Bundle");
    }
}
