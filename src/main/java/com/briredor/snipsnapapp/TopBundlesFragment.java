/*
 * Shows a single page of top bundles. The base fragment triggers the load, performApiCall fetches
 * the top bundles, and onPageLoaded turns each result into a BundleVO numbered by its position,
 * shows the response's banner and refreshes the adapter, which shares mBundlesList. Tapping a
 * bundle opens BundlesActivity with that bundle's URL.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briredor.adapters.CouponBundlesAdapter;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.TopBundlesResponse;
import com.briredor.enums.CouponsViewStateEnum;
import com.briredor.interfaces.OnSelectionCountListener;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.signup.BrireDor;
import com.briredor.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * shows top bundles list
 *
 */
public final class TopBundlesFragment extends TopScreenBaseFragment {

	private static final String TAG = TopBundlesFragment.class.getName();

	private CouponBundlesAdapter mAdapter;

	/**
	 * Shared by reference with the adapter, so changes must be followed by notifyDataSetChanged.
	 */
	private List<BundleVO> mBundlesList = new ArrayList<BundleVO>();

	public static TopBundlesFragment create() {
		return new TopBundlesFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The list belongs to the fragment instance, so clearing it keeps a recreated view from
		// showing bundles twice.
		mBundlesList.clear();
		mAdapter = new CouponBundlesAdapter(getActivity(), mBundlesList, mBundlesEventListener, ImagesLoader.shared(getActivity()), null);
		mAdapter.setDisableWaves(true);

		createHeaderAndBindAdapterToListView(mAdapter);

		getFirstPage();

		return view; // important, return super view and not the one returned
		// from layout!
	}

	@Override
	public void onResume() {
		super.onResume();
		BrireDorUsersStateUtils.addScreenViewed("Top Bundles");
	}

	/**
	 * cb on page receive, attach it to model, update views
	 */
	@Override
	protected void onPageLoaded(Object data) {
		if (data instanceof TopBundlesResponse) {
			addApiDataToModel((TopBundlesResponse) data);
		} else {
			Log.e(TAG, "Error loading top bundles");
		}
	}

	@Override
	protected void performApiCall(int page, BrireDorResultListener listener)
			throws BrireDorWebException {
		BrireDorWebApiAccessor.getTopBundles(page, listener);
	}

	private void addApiDataToModel(TopBundlesResponse data) {

		loadBannerImage(data.banner_url);

		for (TopBundlesResponse.Result bundle : data.results) {
			BundleVO createdBundle = BundleVO.create(bundle);
			// The rank is the 1-based position in the list: the first bundle gets 1 and the third
			// gets 3. Because the list is cleared before a fresh load, ranks restart at 1.
			createdBundle.setBundleRanking(mBundlesList.size() + 1);
			mBundlesList.add(createdBundle);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected boolean isThereMorePages() {
		// no pages
		return false;
	}

	@Override
	protected void prepareForFreshLoad() {
		mBundlesList.clear();
		mAdapter.notifyDataSetChanged();
	}

	private OnSelectionCountListener mBundlesEventListener = new OnSelectionCountListener() {

		@Override
		public void openBundleById(final BundleVO theBundleVO) {
			if (theBundleVO != null) {
				Intent intent = new Intent(getActivity(),
						BundlesActivity.class);
				intent.putExtra("extra.is.bunle.my", false);

				StringBuilder serverUrl = new StringBuilder(
						BrireDor.URL.COUPON_FROM_USER_BUNDLE);
				serverUrl.append(theBundleVO.getServerId());
				intent.putExtra("extra.bunle.url",
						serverUrl.toString());

				startActivityForResult(intent,
						122);
			}
		}

		@Override
		public void onSelectionCountChanged(int thePreviousSelectionCount) {
		}

		@Override
		public void openStorePosition(int thePosition) {
		}

		@Override
		public void onCouponsStateChanged(CouponsViewStateEnum theNewState) {
		}
	};
}
