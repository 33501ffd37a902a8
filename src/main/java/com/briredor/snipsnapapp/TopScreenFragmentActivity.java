/*
 * Hosts one top-screen fragment, chosen by a FragmentToOpen value in the intent extras.
 * createIntent builds the intent with that value; onCreate reads it, sets the action bar title and
 * adds the matching fragment. setFragment reuses a fragment already restored under the tag, so
 * recreating the activity does not stack a second copy. isTopScreen and onHomePressed hand the
 * decision to the hosted fragment.
 */
package com.briredor.snipsnapapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.briredor.model.store.StoreDisplayable;

/**
 *  An activity which hosts a single top screen fragment, chosen by the FRAGMENT_TO_OPEN extra.
 *
 */
public class TopScreenFragmentActivity extends BaseFragmentActivity {
    /* Constants */


    public enum FragmentToOpen {
        /**
         * Each value picks one fragment in onCreate; enums are Serializable, so the value travels
         * in the intent as is.
         */
        TOP_COUPONS, TOP_BUNDLES, TOP_STORES, TOP_USERS, TOP_STORE_COUPONS;

    }
    public static final String FRAGMENT_TO_OPEN = "com.briredor.snipsnapapp.SimpleSingleFragmentActivity";
    /**
     * Read only for TOP_STORE_COUPONS, and createIntent does not set it, so callers must add the
     * store themselves.
     */
    public static final String STORE_TO_OPEN = "TopScreenFragmentActivity.StoreToOpen";
    private static final String TAG = TopScreenFragmentActivity.class.getName();

    /* Members */
    private TopScreenBaseFragment mFragment;

    public static Intent createIntent(Context context, FragmentToOpen fragmentToOpen) {
        final Intent intent = new Intent(context, TopScreenFragmentActivity.class);
        intent.putExtra(FRAGMENT_TO_OPEN, fragmentToOpen);
        return intent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras or with no FRAGMENT_TO_OPEN value, no fragment is added and mFragment
        // stays null.
        if((getIntent() != null) && (getIntent().getExtras() != null)){
            final FragmentToOpen fragmentToOpen = (FragmentToOpen) getIntent().getExtras().getSerializable(FRAGMENT_TO_OPEN);
            if (fragmentToOpen != null) {
                switch (fragmentToOpen) {
                    case TOP_USERS:
                        setActionbarTitle(getString(R.string.top_users));
                        setFragment(TopUsersFragment.create());
                        break;
                    case TOP_BUNDLES:
                        setActionbarTitle(getString(R.string.top_bundles));
                        setFragment(TopBundlesFragment.create());
                        break;
                    case TOP_COUPONS:
                        setActionbarTitle(getString(R.string.top_coupons));
                        setFragment(TopCouponsFragment.create());
                        break;
                    case TOP_STORES:
                        setActionbarTitle(getString(R.string.top_stores));
                        setFragment(TopStoresFragment.create());
                        break;
                    case TOP_STORE_COUPONS:
                        // This case opens a single store's coupons but uses the top stores title.
                        final StoreDisplayable store = getIntent().getParcelableExtra(STORE_TO_OPEN);
                        setActionbarTitle(getString(R.string.top_stores));
                        setFragment(StoreCouponsFragment.create(store));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private boolean isForcingNotTopScreenFeature(){
        final FragmentToOpen fragmentToOpen = (FragmentToOpen) getIntent().getExtras().getSerializable(FRAGMENT_TO_OPEN);
        // do not treat TopScreenFragmentActivity as a top screen if you want it to feature as a regular screen.
        return fragmentToOpen == FragmentToOpen.TOP_STORE_COUPONS;

    }

    protected boolean isTopScreen() {
        // False when there is no fragment, when the fragment says it is not a top screen, or when
        // the screen is a single store's coupons.
        return (mFragment!=null) && (mFragment.isTopScreen()) && !isForcingNotTopScreenFeature();
    }

    protected boolean onHomePressed() {
        // The fragment decides; for example, TopStoresFragment pops its back stack when a store's
        // coupons are showing.
        return mFragment.onHomePressed();
    }

    private void setFragment(Fragment fragment) {
        final FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment under TAG; it is
        // reused and the new fragment is dropped.
        final Fragment existing = fm.findFragmentByTag(TAG);
        if (existing != null) {
            mFragment = (TopScreenBaseFragment) existing;
            return;
        }
        mFragment = (TopScreenBaseFragment) fragment;
        final FragmentTransaction ft = fm.beginTransaction();
        // The fragment goes into the rootView container under TAG, which is what later lookups
        // find.
        ft.add(R.id.rootView, fragment, TAG);
        ft.commit();
    }

    @Override
    public int getContentView() {
        return R.layout.blank_screen;
    }

}
