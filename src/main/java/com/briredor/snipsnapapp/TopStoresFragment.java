/*
 * Shows a single-page, ranked list of top stores. The first view creation loads the list; later
 * ones, such as returning from the back stack, reuse mStoresList and only reload the banner from
 * the saved response. Choosing a store puts a StoreCouponsFragment for it into rootView on the
 * back stack. isTopScreen and onHomePressed check which fragment holds rootView, so Home pops back
 * to the stores list.
 */
package com.briredor.snipsnapapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briredor.adapters.StoresAdapter;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.TopStoresResponse;
import com.briredor.enums.CouponsViewStateEnum;
import com.briredor.interfaces.OnSelectionCountListener;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.store.StoreDisplayable;
import com.briredor.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen which loads top stores from the BrireDor api.
 *
 *
 *
 */
public final class TopStoresFragment extends TopScreenBaseFragment {
    private static final String TAG = TopStoresFragment.class.getName();


    /**
     * This list belongs to the fragment instance, so it keeps its stores when the view is
     * destroyed and created again.
     */
    private List<StoreDisplayable> mStoresList = new ArrayList<StoreDisplayable>();
    /**
     * Last response, kept so that a recreated view can reload the banner without another API call.
     */
    private TopStoresResponse mTopStoresResponse;
    private boolean mIsFirstCreate = true;
    private StoresAdapter mAdapter;

    /* Initialization */
    public static TopStoresFragment create() {
        return new TopStoresFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        mAdapter = new StoresAdapter(getActivity(), mStoresList, ImagesLoader.shared(getActivity()), mStoreSelectionListener);
        mAdapter.setDisableWaves(true);
        createHeaderAndBindAdapterToListView(mAdapter);
        // The data loads only once, because addApiDataToModel appends, and a second load into the
        // kept list would add every store again.
        if (mIsFirstCreate) {
            getFirstPage();
            mIsFirstCreate = false;
        } else if(mTopStoresResponse != null) {
            // onStop clears the banner flag in the base class, so the banner must be requested
            // again here.
            loadBannerImage(mTopStoresResponse.banner_url);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume, after returning from a store's coupons.
        setActionbarTitle(getString(R.string.top_stores));
        BrireDorUsersStateUtils.addScreenViewed("Top Stores");
    }

    @Override
    protected void onPageLoaded(Object file) {
        if (file instanceof TopStoresResponse) {
            addApiDataToModel((TopStoresResponse) file);
        }
        else{
            Log.e(TAG, "Error loading top coupons");
        }
    }

    @Override
    protected boolean isThereMorePages() {
        // With this false, the pager never calls getNextPage, so only page 1 is requested.
        return false; // stores do not have pages
    }

    @Override
    protected void performApiCall(int currentPage, BrireDorResultListener listener) throws BrireDorWebException {
        BrireDorWebApiAccessor.getTopStores(currentPage, listener);
    }

    @Override
    protected void prepareForFreshLoad() {
        // Called on refresh; the list is emptied before page 1 is loaded again.
        mStoresList.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void addApiDataToModel(TopStoresResponse apiData) {
        mTopStoresResponse = apiData;
        loadBannerImage(apiData.banner_url);
        for (final TopStoresResponse.Result store : apiData.results) {
            StoreDisplayable storeDisplayable = StoreDisplayable.create(store);
            // The rank is the 1-based position in the list: the third store gets rank 3.
            storeDisplayable.setStoreRanking(mStoresList.size() + 1);
            mStoresList.add(storeDisplayable);
        }
        mAdapter.notifyDataSetChanged();
    }

    private OnSelectionCountListener mStoreSelectionListener = new OnSelectionCountListener() {

        @Override
        public void onSelectionCountChanged(int selectedCount) {

        }

        @Override
        public void openBundleById(BundleVO aBundleVO) {
        }

        @Override
        public void openStorePosition(int thePosition) {
            // Positions past the end of the list are ignored.
            if(thePosition < mStoresList.size()){
                final StoreDisplayable store = mStoresList.get(thePosition);
                if(store != null){
                    final FragmentManager fm = getFragmentManager();
                    final FragmentTransaction ft = fm.beginTransaction();
                    // The store fragment replaces this one in rootView, and the back stack entry
                    // lets Back return to the list.
                    ft.replace(R.id.rootView, StoreCouponsFragment.create(store));
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        }

        @Override
        public void onCouponsStateChanged(CouponsViewStateEnum aCouponsState) {
        }
    };

    @Override
    protected boolean isTopScreen() {
        // The screen counts as top only while this fragment is the one in rootView, not a store's
        // coupons.
        final Fragment f = getFragmentManager().findFragmentById(R.id.rootView);
        return (f instanceof TopStoresFragment);
    }

    @Override
    protected boolean onHomePressed() {
        if(!isTopScreen()){
            // Pops the store coupons fragment and returns true, so the activity does nothing else
            // with Home.
            getFragmentManager().popBackStack();
            return true;
        }
        else{
            return false;
        }
    }
}
