/*
 * Shows a paged, ranked list of users fetched from the web API by supplying the hooks that
 * TopScreenBaseFragment's paging flow calls. onCreateView resets the list, wraps it in a
 * TopUsersAdapter and requests the first page. Each TopUsersResponse that loads sets the banner
 * and appends ranked rows, and the last response decides whether more pages exist. Follow changes
 * returned from another screen are written back into the matching row.
 */
package com.briredor.snipsnapapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briredor.adapters.TopUsersAdapter;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.TopUsersResponse;
import com.briredor.utils.Log;

import java.util.ArrayList;
import java.util.List;

public final class TopUsersFragment extends TopScreenBaseFragment {

    private static final String TAG = TopUsersFragment.class.getName();

    private TopUsersAdapter mAdapter;
    /**
     * Backing list handed to the adapter; every change is made in place and followed by
     * notifyDataSetChanged so the list view stays in step.
     */
    private List<TopUsersAdapter.TopUserModel> mTopUsers = new ArrayList<TopUsersAdapter.TopUserModel> ();
    private TopUsersResponse mLastResponse;

    public static TopUsersFragment create() {
        return new TopUsersFragment();
    }

    @Override
    protected boolean shouldHideWaves() {
        return true;
    }

    public TopUsersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Cleared before the adapter is built because the fragment instance, and so this list, can
        // outlive its view; without this a recreated view would repeat rows.
        mTopUsers.clear();
        mAdapter = new TopUsersAdapter(this, mTopUsers);
        createHeaderAndBindAdapterToListView(mAdapter);

        getFirstPage();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        BrireDorUsersStateUtils.addScreenViewed("Top Users");
    }

    @Override
    protected void onPageLoaded(Object data) {
        if(data instanceof TopUsersResponse){
            // Kept so isThereMorePages can compare its next_page with the current page.
            mLastResponse = (TopUsersResponse)data;
            addApiDataToModel(mLastResponse);
        } else {
            Log.e(TAG, "Error loading top coupons");
        }
    }

    private void addApiDataToModel(TopUsersResponse resp) {
        loadBannerImage(resp.banner_url);

        for(TopUsersResponse.Result r : resp.results) {
            TopUsersAdapter.TopUserModel model = TopUsersAdapter.TopUserModel.create(r);
            // Ranks continue across pages from the list size: with 20 rows already loaded, the
            // first row of the next page becomes rank 21; after prepareForFreshLoad empties the
            // list, ranks restart at 1.
            model.ranking = mTopUsers.size() + 1;
            mTopUsers.add(model);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isThereMorePages() {
        // Before any response arrives, more pages are assumed; afterwards next_page 3 on page 2
        // gives true, while next_page 2 on page 2 gives false.
        return mLastResponse == null || mLastResponse.next_page > getCurrentPage();

    }

    @Override
    protected void performApiCall(int page, BrireDorResultListener listener) throws BrireDorWebException {
        BrireDorWebApiAccessor.getTopUsers(page, listener);
    }

    @Override
    protected void prepareForFreshLoad() {
        mTopUsers.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 123:
                    if(data != null && data.getExtras() != null) {
                        Bundle extras = data.getExtras();
                        // Bundle.getLong yields 0 when the key is missing, so such a result
                        // matches only a user whose id is 0.
                        long id = extras.getLong("extra.profile.id");
                        boolean isFollowing = extras.getBoolean("extra.profile.is_following");

                        // update current follow status in list
                        for(TopUsersAdapter.TopUserModel user : mTopUsers) {
                            if(user.userId == id) {
                                user.isFollowing = isFollowing;
                                // Only the first row with this id is updated.
                                break;
                            }
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
