/*
 * Shows the sign-up coupons one per page and lets the user snip or skip each one, then opens
 * ReviewSettingsActivity and closes the current activity. Once the activity exists, the coupons
 * are fetched through CouponClient. The result hides the loading view and builds a CouponAdapter
 * that also receives this fragment, while onClick handles the skip and snip button ids.
 * onPageSelected keeps itemIndex in step with the pager, and both buttons read it to pick the
 * coupon and to decide whether another page is left. A snip saves the coupon and sends an update
 * in the background while the current card animates away.
 */
package com.briredor.snipsnapapp.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ls.model.Model;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.CouponSnipBundles;
import com.briredor.api.webmodels.CouponsCollection;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.coupons.CouponClient;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.signup.CouponAdapter;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.ReviewSettingsActivity;

import java.util.List;

public final class SnippingFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = SnippingFragment.class.getName();

    private ViewPagerCustomDuration viewPager;
    private CouponAdapter couponAdapter;
    /**
     * Position of the last selected page, written only by onPageSelected. It starts at 0, which
     * matches the pager's first page.
     */
    private int itemIndex;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_snipping, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager must be found before loading starts, because initView uses it when the
        // asynchronous result arrives.
        viewPager = (ViewPagerCustomDuration) getView().findViewById(R.id.view_pager);
        startCouponLoadingTask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_skip:
                next();
                break;
            case R.id.button_snip:
                // The adapter is needed to resolve the coupon at itemIndex for analytics; the snip
                // itself runs after this check either way.
                if (couponAdapter != null) {
                    CouponVO coupon = couponAdapter.getCouponByPosition(itemIndex);
                    ExternalAnalytics.trackSnipForCouponFromOnBoarding(coupon);
                }
                snip();
                break;
            default:
                //do nothing
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Touch is blocked, so this fires only from setCurrentItem in next() and in the snip
        // animation's end callback.
        itemIndex = arg0;
    }

    @Override
    public int getTitle() {
        return R.string.navigation_bar_text_snipping;
    }

    private void startCouponLoadingTask(){
        CouponClient couponClient = new CouponClient();
        couponClient.loadSignUpCoupons(new BrireDorResultListener<CouponsCollection>() {

            @Override
            public void onResult(CouponsCollection data) {
                // The result can arrive after the user has left, so views are only touched while
                // the activity exists and is not finishing.
                if(getActivity() != null && !getActivity().isFinishing()) {
                    hideLoadingView();
                    initView(data);
                }
            }

            @Override
            public void onError(BrireDorWebException error) {
                // Only the loading view is hidden here; the pager is made visible solely by
                // initView, so after an error no coupons are shown.
                if(getActivity() != null && !getActivity().isFinishing()) {
                    hideLoadingView();
                }
            }
        });
    }

    private void hideLoadingView() {
        // Both the fragment's view and the loading view are checked, since either may be absent
        // when the callback runs.
        if(getView() != null && getView().findViewById(R.id.loadingView) != null) {
            getView().findViewById(R.id.loadingView).setVisibility(View.GONE);
        }
    }

    private void initView(List<CouponVO> signUpCouponList) {
        // The CouponsCollection from the loader is passed in here as the coupon list.
        couponAdapter = new CouponAdapter(getActivity(), signUpCouponList, this);
        viewPager.setAdapter(couponAdapter);
        viewPager.setOnPageChangeListener(this);
        // Slows the page transition used after a snip; next() sets it to 5, and it stays 5
        // afterwards because snip never sets it.
        viewPager.setScrollDurationFactor(7);
        // Swiping is disabled; pages change only through the buttons
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        viewPager.setVisibility(View.VISIBLE);
    }

    private void snip() {
        // Copied to a final local so the background task works on the coupon that was shown at
        // click time, even if itemIndex changes before the task runs.
        final int index = itemIndex;
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(final Void... params) {
                if (index > couponAdapter.getCouponList().size()) {
                    startSettingsActivity();
                    getActivity().finish();
                }
                else {
                    // The coupon is stamped and saved through the proxy, then announced through
                    // UpdatesService with its guid, the literal "user" and its owner id.
                    CouponsProxy couponProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
                   // createdAt holds whole seconds as a double: integer division drops the
                   // milliseconds, so 12,345 ms becomes 12.0.
                   couponAdapter.getCouponByPosition(index).setCreatedAt(Long.valueOf(System.currentTimeMillis() / 1000).doubleValue());
                    couponProxy.saveCoupon(couponAdapter.getCouponByPosition(index));

                    UpdatesService updateService = UpdatesService.getSerivce();
                    updateService.sendUpdate(new CouponSnipBundles(couponAdapter.getCouponByPosition(index).getGuid(),
                            "user", couponAdapter.getCouponByPosition(index).getOwnerId()));
                }
                return null;
            }


        }.execute();
        // Animates only while at least two pages follow this one. With 5 coupons, indexes 0 to 2
        // fly down and advance, while indexes 3 and 4 open settings and finish.
        if(itemIndex < couponAdapter.getCount()-2){
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fly_down);
            // Keeps the card at its flown-down position until the pager moves, so it doesn't snap
            // back before the page change.
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Advancing in the end callback, not right away, lets the fly-down finish on
                    // the current card first.
                    viewPager.setCurrentItem((viewPager.getCurrentItem() + 1), true);
                }
            });
            couponAdapter.getCurrentView().startAnimation(animation);
        }
        else {
            startSettingsActivity();
            getActivity().finish();
        }
    }

    private void startSettingsActivity() {
        Intent startIntent = new Intent(getActivity(), ReviewSettingsActivity.class);
        startActivity(startIntent);
    }

    private void next() {
        viewPager.setScrollDurationFactor(5);
        // With 5 coupons, skip advances from indexes 0 to 3; on index 4, the last, it opens
        // settings and finishes.
        if (itemIndex < couponAdapter.getCount()-1) {
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1), true);
        }
        else {
            startSettingsActivity();
            getActivity().finish();
        }
    }

}
