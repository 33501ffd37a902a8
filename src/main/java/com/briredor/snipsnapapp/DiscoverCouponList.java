/*
 * Shows the coupons of one entry from the featured proxy's temporary list, picked by an index
 * passed in the starting intent. On create it records the screen view, sets the title and takes
 * the shared image loader before building the list. The list is filled only when the extras carry
 * the marker 108 and the index falls inside the temporary list. An index outside the list shows a
 * toast and closes the screen.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.ls.model.Model;
import com.briredor.adapters.SearchCouponAdapter;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.featured.FeaturedFollowingVO;
import com.briredor.model.featured.FeaturedProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.utils.Log;

import java.util.List;

public class DiscoverCouponList extends BaseActivity {

    /**
     * Extras key for the start marker; senders must use this exact constant, since the lookup
     * compares the whole key string.
     */
    public final static String COUPON_TEMP = " coupon_index";
    /**
     * Returned when the key is absent; it is not 108, so nothing is loaded.
     */
    public final static int DEFAULT_LOAD_COUPON = -1;

    private static final String TAG = DiscoverCouponList.class.getName();

    private ImagesLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BrireDorUsersStateUtils
                .addScreenViewed("Discover Coupons");

        setActionbarTitle(getString(R.string.discover));

        mImageLoader = ImagesLoader.shared(this);

        initCouponsList();
    }

    @Override
    public int getContentView() {
        return R.layout.discover_coupon_view;
    }

    /**
     * Initializes list of coupons
     */
    private void initCouponsList() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "bundle: " + (bundle == null));
        if (bundle != null) {
            // No extras, or any marker other than 108, leaves the list without an adapter while
            // the screen stays open.
            int startFrom = bundle.getInt(COUPON_TEMP, DEFAULT_LOAD_COUPON);
            Log.d(TAG, "startFrom: " + startFrom);
            if (startFrom == 108) {
                // Read without a default, so a missing position reads as 0, the first entry.
                int position = bundle.getInt("extra.position");

                FeaturedProxy proxyFeatured = (FeaturedProxy) Model.instance().getProxy(
                        "featured.proxy");
                List<FeaturedFollowingVO> featuredList = proxyFeatured.getTempList();
                // With three entries, position 2 passes and position 3 fails, which leads to the
                // toast and finish.
                if (featuredList != null && featuredList.size() > position) {
                    List<CouponVO> couponsList = proxyFeatured.getTempList().get(position)
                            .getObjectCoupon();
                    ListView listView = (ListView) findViewById(android.R.id.list);

                    SearchCouponAdapter searchCouponAdapter = new SearchCouponAdapter(this,
                            couponsList, mImageLoader, findViewById(android.R.id.content));
                    // Labels passed to the adapter: source type "bundle", empty source data and
                    // title, and the coupon-list origin.
                    searchCouponAdapter.setSourceType("bundle");
                    searchCouponAdapter.setSourceData("");
                    searchCouponAdapter.setCouponDetailsTitle("");
                    searchCouponAdapter.setSnipFromState(SearchCouponAdapter.SNIP_FROM.COUPON_LIST);
                    listView.setAdapter(searchCouponAdapter);
                } else {
                    showToastMessage(getString(R.string.unable_to_find_coupons_please_try_refreshing_the_screen));
                    finish();
                }

            }
        }
    }
}
