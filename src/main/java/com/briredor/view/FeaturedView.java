/*
 * Shows the coupons of one bundle in a list and switches between a normal mode and an edit mode
 * where coupons can be checked, then deleted or moved to another bundle. The list can also be
 * filtered by a search query. The initCouponList overloads record the bundle's identity in
 * mBundleID, isMyBundle and mTempBundle. Refresh, delete, move and search collapse all go back
 * through initCouponList(int, boolean), which refills mList from the coupons proxy. An owned
 * bundle gets a CouponsAdapter over mList; any other bundle is fetched from the web API and shown
 * through a SearchCouponAdapter.
 */
package com.briredor.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.ViewFlipper;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.adapters.CouponsAdapter;
import com.briredor.adapters.SearchCouponAdapter;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.CouponBundleRemove;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.CouponsViewStateEnum;
import com.briredor.interfaces.OnItemLongClickedListener;
import com.briredor.interfaces.OnSelectionCountListener;
import com.briredor.model.CouponsRegister;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.bundles.BundlesProxy;
import com.briredor.model.coupons.CouponDisplayable;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.signup.BrireDor;
import com.briredor.snipsnapapp.CouponsActivity;
import com.briredor.snipsnapapp.MoveToBundleActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.Refreshable;
import com.briredor.utils.RefreshableHelper;
import com.briredor.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the selection-count listener of its own adapter and forwards counts outward; as
 * Refreshable it reloads the current bundle, and as a CouponsSelectionAction it runs delete and
 * move-to-bundle requests from the activity.
 */
public final class FeaturedView implements OnSelectionCountListener,
		Refreshable, CouponsActivity.CouponsSelectionAction {

	private ListView mListView;

	private CouponsAdapter mCouponAdapter;

	private SearchCouponAdapter mSearchCouponAdapter;

	/**
	 * Filled in place, so the CouponsAdapter built over it sees the same object; the checked flags
	 * on its items decide what doDelete and openMoveToBunlde act on.
	 */
	private List<CouponDisplayable> mList;

	/**
	 * Null until the first changeState call.
	 */
	private CouponsViewStateEnum mState;

	private View mView;

	private Activity mActivity;

	private OnSelectionCountListener mSelectionListener;

	private ImagesLoader mImagesLoader;

	/**
	 * Set only by initCouponList(BundleVO); while null, loadBundles and updateActionTitle do
	 * nothing.
	 */
	private BundleVO mTempBundle;

	private BundlesHeaderBar mActionBar;
	private Context mContext;

	/**
	 * Normally the bundle's server id, used for proxy lookups, unregistering and remove updates;
	 * initCouponListByLocalID stores a local id here briefly until the delegated call replaces it
	 * with the server id.
	 */
	private int mBundleID;
	public boolean isMyBundle;
	private OnRefreshCompleteListener mOnRefreshCompleteListener;

	@Override
	public void onRefresh(OnRefreshCompleteListener onRefreshCompleteListener) {
		// Stored before the reload so that the synchronous owned-bundle branch or the later web
		// callbacks can complete this refresh.
		mOnRefreshCompleteListener = onRefreshCompleteListener;
		initCouponList(mBundleID, isMyBundle);

	}

	public FeaturedView(View theView, Activity theActivity,
			ImagesLoader imagesLoader) {
		mImagesLoader = imagesLoader;
		mContext = theView.getContext();
		mView = theView;
		mActivity = theActivity;
		mList = new ArrayList<CouponDisplayable>();
		init();
		mListView = (ListView) mView.findViewById(R.id.listViewFeatured);
	}

	public CouponsViewStateEnum getActualState() {
		return mState;
	}

	public void enterSelectionMode() {
		changeState(CouponsViewStateEnum.EDIT_MODE);
	}

	/**
	 * The header bar wraps the same view flipper that changeState hides in edit mode.
	 */
	private void init() {
		ViewFlipper flipper = (ViewFlipper) mView
				.findViewById(R.id.viewFlipper);
		mActionBar = new BundlesHeaderBar(flipper);

	}

	@Override
	public void delete() {
		// doDelete has already built a new adapter, so the mode change below is applied to that
		// new adapter.
		doDelete();
		changeState(CouponsViewStateEnum.NORMAL_MODE);
	}

	@Override
	public void addToBundle() {
		openMoveToBunlde();
	}

	public void movetoBundle() {
		initCouponList(mBundleID, isMyBundle);
	}

	/**
	 * Collects the guids of every checked coupon first, then for each one unregisters it from this
	 * bundle and queues a CouponBundleRemove carrying the bundle id as a string; with two of five
	 * coupons checked, two remove updates are sent.
	 */
	private void doDelete() {

		List<String> listId = new ArrayList<>();
		int size = mList.size();
		int i = 0;
		for (i = 0; i < size; i++) {
			CouponDisplayable coupon = mList.get(i);
			if (coupon.isChecked()) {
				listId.add(coupon.getGuid());
			}

		}

		String guid = null;
		size = listId.size();
		for (i = 0; i < size; i++) {
			guid = listId.get(i);
			CouponsRegister.unregister(guid, mBundleID);
			UpdatesService.getSerivce().sendUpdate(
					new CouponBundleRemove(guid, String.valueOf(mBundleID)));
		}

		// Reloads from the proxy so the unregistered coupons drop out of the list.
		initCouponList(mBundleID, isMyBundle);

		if (mSelectionListener != null) {
			mSelectionListener
					.onCouponsStateChanged(CouponsViewStateEnum.NORMAL_MODE);
		}
	}

	public void setSelectionChangedListener(OnSelectionCountListener theListener) {
		mSelectionListener = theListener;
	}

	/**
	 * Requires mCouponAdapter, which only initCouponList(int, boolean) creates, and only for an
	 * owned bundle.
	 */
	public void changeState(CouponsViewStateEnum theState) {
		mState = theState;
		ViewFlipper flipper = (ViewFlipper) mView
				.findViewById(R.id.viewFlipper);

		switch (theState) {
		case NORMAL_MODE:
			flipper.setVisibility(View.VISIBLE);
			break;
		case EDIT_MODE:
			// Entering edit mode clears every checked flag, so each selection starts empty.
			updateListSelections();
			flipper.setVisibility(View.GONE);
			break;
		}

		mCouponAdapter.setState(mState);
		mCouponAdapter.notifyDataSetChanged();
		toggleEmptyView(mCouponAdapter.isEmpty());

	}

	/**
	 * Shows the list or the empty placeholder, never both.
	 */
	private void toggleEmptyView(boolean empty) {
		mListView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
		mView.findViewById(R.id.discover_screen_empty).setVisibility(
				empty ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Unlike initCouponList(BundleVO), which shows the bundle's stored coupon count, this recounts
	 * the coupons the proxy holds for mBundleID.
	 */
	public void updateActionTitle() {
		if (mTempBundle != null && mActionBar != null) {
			CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy(
					"coupons.proxy");

			List<CouponDisplayable> couponsList = proxy
					.getCouponByBundleServerId(mBundleID);
			ProfileProxy proxyProfile = (ProfileProxy) Model.instance()
					.getProxy("profile.proxy");

			// The title is the initials of the profile's first and last names joined by a space,
			// shown after "By ".
			String title = TextUtil.getInitials(proxyProfile.getProfile()
					.getFirst_name()
					+ " "
					+ proxyProfile.getProfile().getLast_name());

			String subtitle = couponsList.size() + " coupons, "
					+ mTempBundle.getNumFollowed() + " followers";
			mActionBar.initActionBarDefault("By " + title, subtitle);
		}
	}

	/**
	 * Fills the header from the bundle and the current profile, picks the avatar for an owned
	 * bundle or the publisher icon otherwise, then loads coupons by the bundle's server id.
	 */
	public void initCouponList(BundleVO theBundleVO) {
		mTempBundle = theBundleVO;

		/*
		 * PROFILE
		 */
		ProfileProxy proxyProfile = (ProfileProxy) Model.instance().getProxy(
				"profile.proxy");

		String title = TextUtil.getInitials(proxyProfile.getProfile()
				.getFirst_name()
				+ " "
				+ proxyProfile.getProfile().getLast_name());

		String subtitle = mTempBundle.getNumCoupons() + " coupons, "
				+ mTempBundle.getNumFollowed() + " followers";

		mActionBar.initActionBarDefault("By " + title, subtitle);

		// Set from getId here, then overwritten with the server id at the end of
		// initCouponList(int, boolean).
		mActionBar.setBunldeIdToOpen(theBundleVO.getId());

		// This local hides the field; the field is set by the delegated call below.
		boolean isMyBundle = theBundleVO.isMyBundle();
		if (isMyBundle) {
			mActionBar.setImageIcon(mContext, proxyProfile.getProfile()
					.getAvatar_image_url());
		} else {
			mActionBar.setImageIcon(mContext, mTempBundle.getPublisherIcon());
		}

		mActionBar.initButtonBackground(isMyBundle,
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});

		initCouponList(theBundleVO.getServerId(), isMyBundle);
	}

	public void updateCouponList() {
		initCouponList(mBundleID, isMyBundle);
	}

	/**
	 * Core reload: records the bundle, refills mList and installs the adapter that matches the
	 * bundle kind.
	 */
	public void initCouponList(int theBundleId, boolean isMyBundle) {
		this.isMyBundle = isMyBundle;
		mBundleID = theBundleId;
		CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy(
				"coupons.proxy");

		List<CouponDisplayable> couponsList = proxy
				.getCouponByBundleServerId(theBundleId);

		mList.clear();

		mList.addAll(couponsList);

		// A new adapter is built on every reload and also serves as the scroll listener; the
		// refresh completes right here because no network call is involved.
		if (isMyBundle) {
			mCouponAdapter = new CouponsAdapter(mActivity, mList, this, null,
					mOnItemLongClickedListener, mImagesLoader, theBundleId,
					mView);
			mCouponAdapter.setAction(124);

			mListView.setOnScrollListener(mCouponAdapter);
			mListView.setAdapter(mCouponAdapter);
			toggleEmptyView(mCouponAdapter.isEmpty());
			RefreshableHelper.onRefreshCompleteSafe(mOnRefreshCompleteListener);

		} else {
			// mList is still refilled above, but the list shows what loadBundles fetches.
			loadBundles();
		}

		mActionBar.setBunldeIdToOpen(theBundleId);
	}

	/**
	 * Looks up the bundle by local id in the bundles proxy, then defers to
	 * initCouponList(BundleVO).
	 */
	public void initCouponListByLocalID(int theBundleId, boolean isMyBundle) {
		this.isMyBundle = isMyBundle;
		mBundleID = theBundleId;
		BundlesProxy proxy = (BundlesProxy) Model.instance().getProxy(
				"bundles.proxy");

		BundleVO couponsList = proxy.getBundle(theBundleId);

		mList.clear();

		initCouponList(couponsList);
	}

	public void initCouponList(boolean isMyBundle) {
		initCouponList(mBundleID, isMyBundle);
	}

	/**
	 * Requests the coupons at COUPON_FROM_USER_BUNDLE plus the bundle id. Both callbacks post
	 * their work to the list view, since they change views, and every outcome, including a thrown
	 * exception, completes the pending refresh.
	 */
	private void loadBundles() {
		if (mTempBundle != null) {
			try {
				BrireDorWebApiAccessor
						.loadCouponsFromBundle(
								BrireDor.URL.COUPON_FROM_USER_BUNDLE
										+ String.valueOf(mTempBundle.getId()),
								new BrireDorResultListener<BundleVO>() {

									@Override
									public void onResult(final BundleVO data) {

										mListView.post(new Runnable() {

											@Override
											public void run() {
												// A null result leaves the current adapter in place.
												if (data == null) {
													RefreshableHelper
															.onRefreshCompleteSafe(mOnRefreshCompleteListener);
												} else {
													mSearchCouponAdapter = new SearchCouponAdapter(
															mActivity,
															data.getCoupons(),
															mImagesLoader, mView);
													mListView
															.setAdapter(mSearchCouponAdapter);
													RefreshableHelper
															.onRefreshCompleteSafe(mOnRefreshCompleteListener);

												}
											}
										});

									}

									@Override
									public void onError(
											BrireDorWebException error) {

										mListView.post(new Runnable() {

											@Override
											public void run() {
												RefreshableHelper
														.onRefreshCompleteSafe(mOnRefreshCompleteListener);
											}
										});

									}
								});
			} catch (BrireDorWebException e) {
				// When the call throws, the error is logged and the refresh is completed.
				Crashlytics.logException(e);
				RefreshableHelper.onRefreshCompleteSafe(mOnRefreshCompleteListener);
			}
		}
	}

	/**
	 * Stores the guids of the checked coupons in the proxy's temporary list, leaves edit mode and
	 * opens MoveToBundleActivity with request code 103; movetoBundle reloads this list afterwards.
	 */
	private void openMoveToBunlde() {

		if (mList.isEmpty()) {
			return;
		}
		List<String> listId = new ArrayList<>();

		int size = mList.size();
		for (int i = 0; i < size; i++) {
			CouponDisplayable coupon = mList.get(i);
			if (coupon.isChecked()) {
				listId.add(coupon.getGuid());
			}

		}

		// With nothing checked, the mode is left unchanged and no screen opens.
		if (listId.isEmpty()) {
			return;
		}

		changeState(CouponsViewStateEnum.NORMAL_MODE);

		CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy(
				"coupons.proxy");

		proxy.setTempListCouponId(listId);
		Intent intent = new Intent(mView.getContext(),
				MoveToBundleActivity.class);
		((Activity) mView.getContext()).startActivityForResult(intent, 103);
	}

	private void updateButtonsTitles(int theCount) {

		if (mSelectionListener != null) {
			mSelectionListener.onSelectionCountChanged(theCount);
		}
	}

	@Override
	public void onSelectionCountChanged(int count) {
		updateButtonsTitles(count);
	}

	/**
	 * State changes from the adapter are ignored here; mode switches arrive through
	 * enterSelectionMode and changeState.
	 */
	@Override
	public void onCouponsStateChanged(CouponsViewStateEnum state) {

	}

	@Override
	public void openBundleById(BundleVO theBundleVO) {
		// Do nothing this is bundle view
	}

	/**
	 * A long press does not switch modes itself; it asks the outside listener to move to edit
	 * mode.
	 */
	private OnItemLongClickedListener mOnItemLongClickedListener = new OnItemLongClickedListener() {

		@Override
		public void onItemLongClick(int position) {
			if (mSelectionListener != null) {
				mSelectionListener
						.onCouponsStateChanged(CouponsViewStateEnum.EDIT_MODE);
			}

		}
	};

	private void updateListSelections() {
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			CouponDisplayable coupon = mList.get(i);
			coupon.setChecked(false);
		}
	}

	/**
	 * A query of "  Pizza " becomes "pizza" before filtering, so matching ignores case and
	 * surrounding spaces; returning false leaves SearchView's default handling in place.
	 */
	public SearchView.OnQueryTextListener searchOnQueryTextListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			String inputText = newText.trim().toLowerCase(Locale.US);
			updateList(inputText);
			return false;
		}
	};

	/**
	 * Filters the adapter for the current bundle kind; only the owned-bundle branch updates the
	 * empty placeholder.
	 */
	private void updateList(String theSearchValue) {

		// Nothing is filtered until the adapter for the current bundle kind has been built.
		if (isMyBundle ? mCouponAdapter != null : mSearchCouponAdapter != null) {
			if (isMyBundle) {
				mCouponAdapter
						.setList(filterCouponDislpauableList(theSearchValue));
				mCouponAdapter.notifyDataSetChanged();
				toggleEmptyView(mCouponAdapter.isEmpty());

			} else {
				// This branch searches every coupon in the proxy, not only the coupons of this
				// bundle.
				mSearchCouponAdapter.setList(filterCouponList(theSearchValue));
				mSearchCouponAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Collapsing the search view rebuilds the unfiltered list through a reload.
	 */
	public MenuItem.OnActionExpandListener searchOnActionExpandListener = new MenuItem.OnActionExpandListener() {
		@Override
		public boolean onMenuItemActionExpand(MenuItem item) {
			return true; // Return true to expand action view
		}

		@Override
		public boolean onMenuItemActionCollapse(MenuItem item) {
			initCouponList(mBundleID, isMyBundle);
			return true;
		}
	};

	/**
	 * Keeps coupons whose face value or offer details contain the query, compared in lower case; a
	 * null field never matches. With query "off", a coupon whose details read "20% OFF" is kept.
	 */
	private List<CouponVO> filterCouponList(final String inputText) {
		CouponsProxy couponsProxy = (CouponsProxy) Model.instance().getProxy(
				"coupons.proxy");
		List<CouponVO> couponsList = couponsProxy.getAllCoupons();
		List<CouponVO> filteredList = new ArrayList<CouponVO>();

		for (CouponVO coupon : couponsList) {
			boolean isTitleValid = coupon.getFaceValue() != null
					&& coupon.getFaceValue().toLowerCase(Locale.US)
							.contains(inputText);
			boolean isDescriptionValid = coupon.getOfferDetails() != null
					&& coupon.getOfferDetails().toLowerCase(Locale.US)
							.contains(inputText);

			if (isTitleValid || isDescriptionValid) {
				filteredList.add(coupon);
			}
		}

		return filteredList;
	}

	/**
	 * Same substring test on title and description for this bundle's coupons; an empty query keeps
	 * every coupon with a non-null title or description.
	 */
	private List<CouponDisplayable> filterCouponDislpauableList(
			final String inputText) {
		CouponsProxy couponsProxy = (CouponsProxy) Model.instance().getProxy(
				"coupons.proxy");
		List<CouponDisplayable> couponsList = couponsProxy
				.getCouponByBundleServerId(mBundleID);

		List<CouponDisplayable> filteredList = new ArrayList<CouponDisplayable>();

		for (CouponDisplayable coupon : couponsList) {
			boolean isTitleValid = coupon.getTitle() != null
					&& coupon.getTitle().toLowerCase(Locale.US)
							.contains(inputText);
			boolean isDescriptionValid = coupon.getDescription() != null
					&& coupon.getDescription().toLowerCase(Locale.US)
							.contains(inputText);

			if (isTitleValid || isDescriptionValid) {
				filteredList.add(coupon);
			}
		}

		return filteredList;
	}

	/**
	 * An id of -1 is skipped; otherwise the bundle is read from the bundles proxy and its title is
	 * shown in the header.
	 */
	public void updateTitle(long theBundleId) {
		if (theBundleId != -1) {
			BundlesProxy bundlesProxy = (BundlesProxy) Model.instance()
					.getProxy("bundles.proxy");
			BundleVO bundleObj = bundlesProxy.getBundle(theBundleId);
			mActionBar.updateTitle(bundleObj.getTitle());
		}
	}

	@Override
	public void openStorePosition(int thePosition) {
		// DO nothing
	}
}
