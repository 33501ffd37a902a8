/*
 * Shows a paged list of coupons for one store, found by a text search on the store's name.
 * TopScreenBaseFragment drives the paging: performApiCall requests a page, onPageLoaded appends
 * its coupons to mStoreCoupons, which the adapter displays, prepareForFreshLoad empties that list,
 * and isThereMorePages compares the last response with the current page. The store name comes from
 * the live store object or, after recreation, from the arguments.
 */
package com.briredor.snipsnapapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briredor.adapters.SearchCouponAdapter;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.netops.SearchCouponsNetworkOperation;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.search.SearchCouponVO;
import com.briredor.model.store.StoreDisplayable;
import com.briredor.utils.Log;
import com.briredor.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public final class StoreCouponsFragment extends TopScreenBaseFragment {

	private static final String TAG = StoreCouponsFragment.class.getName();

	private static final String ARG_STORE_NAME = "store_name";

	private SearchCouponAdapter mAdapter;

	/**
	 * Latest successful page; only isThereMorePages reads it.
	 */
	private SearchCouponVO mLastResponse;

	private StoreDisplayable mStore;
	/**
	 * The same list instance is handed to the adapter, so every add or clear is followed by
	 * notifyDataSetChanged.
	 */
	private List<CouponVO> mStoreCoupons = new ArrayList<CouponVO>();

	/**
	 * The store's name is also kept in the arguments Bundle, so an instance the system
	 * recreates still searches for that store.
	 */
	public static StoreCouponsFragment create(StoreDisplayable store) {
		StoreCouponsFragment frag = new StoreCouponsFragment();
		frag.mStore = store;
		Bundle args = new Bundle();
		args.putString(ARG_STORE_NAME, store != null ? store.getName() : null);
		frag.setArguments(args);

		return frag;
	}

	/**
	 * Prefers the live store, falls back to the saved argument, and returns null when the fragment
	 * was created with a null store.
	 */
	private String getStoreName() {
		if (mStore != null) {
			return mStore.getName();
		}
		Bundle args = getArguments();
		return args != null ? args.getString(ARG_STORE_NAME) : null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		mAdapter = new SearchCouponAdapter(getActivity(), mStoreCoupons,
				ImagesLoader.shared(getActivity()), container);

		mAdapter.setSnipFromState(SearchCouponAdapter.SNIP_FROM.STORE);
		
		createHeaderAndBindAdapterToListView(mAdapter);

		String storeName = getStoreName();
		if (storeName != null) {
			setActionbarTitle(storeName);
		}

		getFirstPage();

		BrireDorUsersStateUtils.addScreenViewed("Store");

		return view; // important, return super view and not the one returned
						// from layout!
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows every time the fragment resumes.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPageLoaded(Object data) {
		// Any other data is only logged; the list and mLastResponse keep their previous values.
		if (data instanceof SearchCouponVO) {
			mLastResponse = (SearchCouponVO) data;
			addApiDataToModel((SearchCouponVO) data);
		} else {
			Log.e(TAG, "Error loading store coupons");
		}
	}

	@Override
	protected void performApiCall(int page, BrireDorResultListener listener)
			throws BrireDorWebException {
		String storeName = getStoreName();
		if (storeName != null) {
			// The name is URL-encoded before the search; with no name, an empty query is sent.
			BrireDorWebApiAccessor.searchCoupons(
					TextUtil.urlEncode(storeName), page,
					SearchCouponsNetworkOperation.QueryMode.TEXT_QUERY, null,
					listener);
		} else {
			BrireDorWebApiAccessor.searchCoupons("", page,
					SearchCouponsNetworkOperation.QueryMode.TEXT_QUERY, null,
					listener);
		}
	}

	private void addApiDataToModel(SearchCouponVO searchCouponVO) {
		if (mStoreCoupons != null && searchCouponVO != null
				&& searchCouponVO.getCoupons() != null) {
			mStoreCoupons.addAll(searchCouponVO.getCoupons());
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void prepareForFreshLoad() {
		mStoreCoupons.clear();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected boolean shouldAddHeader() {
		return false;
	}

	@Override
	protected boolean isThereMorePages() {
		// Before any response it assumes more pages exist. After one, it continues while next_page
		// exceeds the current page: next_page 3 at page 2 gives true, and 2 at page 2 gives false.
		return mLastResponse == null || mLastResponse.getNext_page() > getCurrentPage();
	}

}
