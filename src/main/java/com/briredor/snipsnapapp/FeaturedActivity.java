/*
 * Shows the featured item from FeaturedProxy as a list of its coupons under a banner header.
 * onCreate sets the title, and init reads the featured item and wraps the view flipper in a header
 * bar. initCouponList then adds the header and the adapter. init must run first because
 * initCouponList and initListHeader both read the featured field.
 */
package com.briredor.snipsnapapp;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.ls.model.Model;
import com.briredor.adapters.FeaturedCouponAdapter;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.model.coupons.CouponDisplayable;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.featured.FeaturedProxy;
import com.briredor.model.featured.FeaturedVO;
import com.briredor.view.BundlesHeaderBar;
import com.briredor.view.URIImageView;

import java.util.ArrayList;
import java.util.List;

public class FeaturedActivity extends BaseActivity {

    private static final String TAG = FeaturedActivity.class.getName();

    private FeaturedVO featured;
    private ListView listView;
    private BundlesHeaderBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionbarTitle(getString(R.string.featured));
        init();
        initCouponList();
    }

    @Override
    protected void onResume(){
        super.onResume();
        BrireDorUsersStateUtils.addScreenViewed("Featured");
    }

    @Override
    public int getContentView() {
        return R.layout.featured_view;
    }

    /**
     * Initializes screen elements
     */
    private void init() {

        FeaturedProxy proxy =
                (FeaturedProxy) Model.instance().getProxy("featured.proxy");
        featured = proxy.getFeatured();

        ViewFlipper flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        actionBar = new BundlesHeaderBar(flipper);
    }

    /**
     * Initializes coupon list
     */
    private void initCouponList() {
        listView = (ListView) findViewById(android.R.id.list);
        initListHeader();
        List<CouponDisplayable> couponsList =
            couponListToCouponDisplayable(featured.getCouponList());
        // Only entries whose isCoupon is true are kept for the adapter.
        int listSize = couponsList.size();
        List<CouponDisplayable> list = new ArrayList<CouponDisplayable>();
        for (int index = 0; index < listSize; index++) {
            CouponDisplayable obj = couponsList.get(index);
            if (obj.isCoupon()) {
                list.add(obj);
            }
        }

        FeaturedCouponAdapter couponAdapter =
            new FeaturedCouponAdapter(getApplicationContext(),
                list,
                null);
        listView.setAdapter(couponAdapter);
    }

    /**
     * Gives each CouponVO a sequential id in list order before wrapping it, so three coupons get
     * ids 0, 1 and 2. The ids are set on the passed objects themselves.
     */
    private List<CouponDisplayable> couponListToCouponDisplayable(List<CouponVO> theCouponList) {
        List<CouponDisplayable> result = new ArrayList<CouponDisplayable>();
        Long id = 0L;
        for (CouponVO couponDisplayable : theCouponList) {
            couponDisplayable.setId(id);
            result.add(CouponDisplayable.create(couponDisplayable));
            id++;
        }
        return result;
    }

    private void initListHeader() {
        LayoutInflater layoutInflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView =
                layoutInflater.inflate(R.layout.featured_bundles_list_header, null, false);
        listView.removeHeaderView(headerView);
        // The header is added as not selectable.
        listView.addHeaderView(headerView, null, false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long l) {
            }
        });
        URIImageView imageHader = (URIImageView) headerView.findViewById(R.id.imageView1);
        // A square half as wide as the system display; a width of 1080 px gives 540 x 540.
        int size = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
        // Only the first banner is shown, so the banner list must have at least one entry.
        imageHader.setImageFromURI(featured.getBannerList().get(0), size, size);
    }

}
