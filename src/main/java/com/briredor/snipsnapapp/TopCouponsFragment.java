/*
 * Shows a paged, ranked list of top coupons. The base class runs the load and hands each response
 * to onPageLoaded, which appends its results to two lists kept in the same order. mCouponsListFull
 * holds the raw results and mCouponsList holds their displayable forms, so one position indexes
 * both. isThereMorePages compares the response's next_page with the current page. A click turns
 * every raw result into a CouponVO, hands the list to the coupons proxy and opens the details
 * activity at the clicked position.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ls.model.Model;
import com.briredor.adapters.CouponsAdapter;
import com.briredor.adapters.SearchCouponAdapter;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.TopCouponsResponse;
import com.briredor.model.coupons.CouponDisplayable;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen which loads top coupons from the BrireDor api.
 *
 */
public final class TopCouponsFragment extends TopScreenBaseFragment {
    /* Constants */
    private static final String TAG = TopCouponsFragment.class.getName();

    /* Members */
    private List<CouponDisplayable> mCouponsList = new ArrayList<CouponDisplayable>();
    // TopCouponsResponse is broken down to CouponDisplayable, this holds the raw data.
    private List<TopCouponsResponse.Result> mCouponsListFull = new ArrayList<TopCouponsResponse.Result>();
    /**
     * Latest response, or null until the first page arrives; while it is null isThereMorePages
     * returns true.
     */
    private TopCouponsResponse mLastResponse;
    private CouponsAdapter mAdapter;

    /* Instantiation */
    public static TopCouponsFragment create() {
        return new TopCouponsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Both lists are cleared together so that a recreated view starts empty and the two lists
        // stay equal in length and order.
        mCouponsList.clear();
        mCouponsListFull.clear();
        // The adapter reads mCouponsList, so later adds and clears to that list reach the screen
        // through notifyDataSetChanged.
        mAdapter = new CouponsAdapter(getActivity(), mCouponsList, null, null, null, ImagesLoader.shared(getActivity()), container);
        mAdapter.setDisableWaves(true);
        mAdapter.setLoadImagesFromWeb(true);
        mAdapter.setCouponActionCallback(mCouponActionCallback);
        mAdapter.setShowRatingBanners(false);
        // The adapter must be bound and mAdapter set before getFirstPage, because a finished load
        // calls notifyDataSetChanged on it.
        createHeaderAndBindAdapterToListView(mAdapter);
        getFirstPage();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        BrireDorUsersStateUtils.addScreenViewed("Top Coupons");
    }

    @Override
    protected void onPageLoaded(Object file) {
        // Any other object, null included, is only logged; the lists and mLastResponse keep their
        // values.
        if (file instanceof TopCouponsResponse) {
            mLastResponse = (TopCouponsResponse) file;
            addApiDataToModel(mLastResponse);
        }
        else{
            Log.e(TAG, "Error loading top coupons");
        }
    }

    @Override
    protected boolean isThereMorePages() {
        // With the current page at 2, next_page 3 gives true and next_page 2 gives false.
        return mLastResponse == null || mLastResponse.next_page > getCurrentPage();
    }

    @Override
    protected void performApiCall(int page, BrireDorResultListener listener) throws BrireDorWebException {
        BrireDorWebApiAccessor.getTopCoupons(page, listener);
    }

    @Override
    protected void prepareForFreshLoad() {
        // Refresh calls this before getFirstPage, so rankings restart at 1; mLastResponse keeps
        // its value until the new response replaces it.
        mCouponsList.clear();
        mCouponsListFull.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void addApiDataToModel(TopCouponsResponse apiData) {
        loadBannerImage(apiData.banner_url);
        // Raw results are appended in the same order as the loop below, so index i in both lists
        // is the same coupon.
        mCouponsListFull.addAll(apiData.results); // full data
        for (final TopCouponsResponse.Result coupon : apiData.results) {
            CouponDisplayable couponDisplayable = CouponDisplayable.create(coupon);
            // The rank is a 1-based position across every page loaded so far: after 20 coupons
            // from page 1, the first coupon of page 2 gets rank 21.
            couponDisplayable.setCouponRanking(mCouponsList.size() + 1);
            mCouponsList.add(couponDisplayable);
        }

        mAdapter.notifyDataSetChanged();
    }
    private CouponsAdapter.CouponActionCallback mCouponActionCallback = new CouponsAdapter.CouponActionCallback() {
        @Override
        public void onCouponClicked(int couponPosition) {
            // send coupon details to next activity
           final CouponsProxy couponsProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
            // The list is rebuilt from all raw results on each click, so the details screen
            // receives every loaded coupon in display order.
            final List <CouponVO> tempList = new ArrayList<CouponVO>(mCouponsListFull.size());
            for(TopCouponsResponse.Result result:mCouponsListFull){
                tempList.add(CouponVO.create(result));
            }
            // The list goes to the details screen through the shared model proxy, not through the
            // intent.
            couponsProxy.setTempListForDisplay(tempList);

            final Intent couponDetailsIntent = new Intent(getActivity(), CouponDetailsActivity.class);
            couponDetailsIntent.putExtra("coupon_index", 109);
            couponDetailsIntent.putExtra("extra.current.coupon.id", (long) couponPosition); // this is the index in "tempList", not a real coupon id.
            couponDetailsIntent.putExtra("extra.coupon.details.open.from", SearchCouponAdapter.SNIP_FROM.DEFAULT_LIST);

            getActivity().startActivity(couponDetailsIntent);

        }
    };

}
