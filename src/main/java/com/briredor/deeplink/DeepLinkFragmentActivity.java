/*
 * Hosts a single page chosen by a DeepLinkPageName stored in the launching intent:
 * newInstanceIntent packs the name, and onCreate turns it into a fragment and title through
 * getFragmentAndSetTitleWithPageName, finishing at once when no fragment results. The continue
 * button goes through onClick to saveUpdatesAndClosePage, which simply closes unless the container
 * holds a CategoryFragment. For categories it flips the ViewFlipper to its saving child and sends
 * the selected category names from a background thread. On failure it returns to the normal child
 * and shows a toast. Flipper states are located by child view id, not by fixed position.
 */
package com.briredor.deeplink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.signup.Category;
import com.briredor.snipsnapapp.BaseFragmentActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.fragments.BaseFragment;
import com.briredor.snipsnapapp.fragments.CategoryFragment;
import com.briredor.snipsnapapp.fragments.FriendsFragment;
import com.briredor.snipsnapapp.fragments.SnippingFragment;

import java.util.ArrayList;
import java.util.List;

public class DeepLinkFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = DeepLinkFragmentActivity.class.getName();

    /**
     * Each state maps to one child view id of the ViewFlipper in updateViewFlipper.
     */
    private enum ViewState {
        NORMAL,
        SAVING,
    }

    /**
     * UNKNOWN, like a null name, maps to no fragment, so the activity finishes right after
     * creation.
     */
    public enum DeepLinkPageName {
        CATEGORIES,
        FIND_FRIENDS,
        START_SNIPPING,
        UNKNOWN,
    }

    /**
     * Extra key under which newInstanceIntent stores the page name as a Serializable and onCreate
     * reads it back.
     */
    private static final String KEY_ARG_PAGE_NAME = "KEY_ARG_PAGE_NAME";

    private Button mContinueButton;
    private ViewFlipper mViewFlipper;

    /**
     * pageName may be null; onCreate then treats it as UNKNOWN and finishes.
     */
    public static Intent newInstanceIntent(Context context, DeepLinkPageName pageName) {
        Intent intent = new Intent(context, DeepLinkFragmentActivity.class);
        Bundle args = new Bundle();
        args.putSerializable(KEY_ARG_PAGE_NAME, pageName);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the arguments
        Bundle args = getIntent().getExtras();
        // Missing extras, a missing name or an unknown name all yield a null fragment; the title
        // is set as a side effect only for the three known pages.
        Fragment fragment = (args == null) ? null :
                getFragmentAndSetTitleWithPageName((DeepLinkPageName) args.getSerializable(KEY_ARG_PAGE_NAME));

        if (fragment == null) {
            // If there was an issue and the page name is not valid, just finish
            // so the user is not stuck without a back button...that would create
            // a bad user experience.
            finish();
        } else {
            setContentView(R.layout.fragment_activity_deep_link);

            // Update the UI
            mContinueButton = (Button) findViewById(R.id.fragment_activity_deep_link_continue_button);
            mViewFlipper = (ViewFlipper) findViewById(R.id.fragment_activity_deep_link_view_flipper);

            mContinueButton.setOnClickListener(this);

            // Show the normal view state
            updateViewFlipper(ViewState.NORMAL);

            // On recreation the fragment manager restores the earlier fragment itself, so adding
            // again would stack a duplicate; the freshly built fragment is then simply dropped.
            // The class name serves as the fragment tag.
            if (savedInstanceState == null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_activity_deep_link_fragment_container, fragment, fragment.getClass().getName());
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Layout of this fragment activity.
     */
    @Override
    public int getContentView() {
        // Same layout id that onCreate passes to setContentView.
        return R.layout.fragment_activity_deep_link;
    }

    @Override
    public void onClick(View v) {
        // Only the continue button is handled; clicks from any other view are ignored.
        switch (v.getId()) {
        case R.id.fragment_activity_deep_link_continue_button: {
            saveUpdatesAndClosePage();
            break;
        }
        }
    }

    /**
     * Maps a page name to a new fragment and sets the activity title as a side effect. Null is
     * replaced with UNKNOWN first because switching on a null enum throws a NullPointerException.
     */
    private Fragment getFragmentAndSetTitleWithPageName(DeepLinkPageName pageName) {
        BaseFragment fragment = null;
        pageName = (pageName == null) ? DeepLinkPageName.UNKNOWN : pageName;
        switch (pageName) {
        case CATEGORIES: {
            setTitle(R.string.fragment_activity_deep_link_page_title_categories);
            fragment = new CategoryFragment();
            break;
        }
        case FIND_FRIENDS: {
            setTitle(R.string.fragment_activity_deep_link_page_title_find_friends);
            fragment = new FriendsFragment();
            break;
        }
        case START_SNIPPING: {
            setTitle(R.string.fragment_activity_deep_link_page_title_start_snipping);
            fragment = new SnippingFragment();
            break;
        }
        // UNKNOWN lands here; the null return makes onCreate finish.
        default: {
            fragment = null;
            break;
        }
        }
        return fragment;
    }

    /**
     * Set the state of the view flipper and update the view
     * on the page to reflect the state.
     * @param viewState
     */
    private void updateViewFlipper(final ViewState viewState) {
        // Kept as Integer so that a state without a mapped id stays null, which the index lookup
        // passes through and which leaves the flipper unchanged.
        Integer childViewResId = null;
        switch (viewState) {
        case NORMAL: {
            childViewResId = R.id.fragment_activity_deep_link_view_state_normal;
            break;
        }
        case SAVING: {
            childViewResId = R.id.fragment_activity_deep_link_view_state_saving;
            break;
        }
        }

        // Resolving the index by id keeps this correct whatever order the children have in the
        // layout.
        Integer viewFlipperChildIndex = getViewFlipperChildIndexFromResId(childViewResId);
        if (viewFlipperChildIndex != null) {
            mViewFlipper.setDisplayedChild(viewFlipperChildIndex);
        }
    }

    /**
     * Linear scan over the flipper's children, returning the position of the first child whose id
     * matches, or null when the id is null or no child matches; for example, if the saving child
     * is the second child the result is 1.
     */
    private Integer getViewFlipperChildIndexFromResId(Integer childViewResId) {
        Integer viewFlipperChildIndex = null;
        if (childViewResId != null) {
            for (int indexer = 0; indexer < mViewFlipper.getChildCount(); indexer++) {
                View childView = mViewFlipper.getChildAt(indexer);
                // The Integer is unboxed here, so ids are compared by value, not by object
                // identity.
                if (childViewResId == childView.getId()) {
                    viewFlipperChildIndex = indexer;
                    break;
                }
            }
        }
        return viewFlipperChildIndex;
    }

    private void saveUpdatesAndClosePage() {
        // Reads whatever fragment occupies the container, whether added in onCreate or restored
        // after recreation.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_activity_deep_link_fragment_container);

        // Only the category page has updates to save; any other page just closes.
        if (fragment == null || !(fragment instanceof CategoryFragment)) {
            finish();
        } else {
            // Shows the saving child for as long as the request is in flight.
            updateViewFlipper(ViewState.SAVING);

            // The selection is read on the UI thread before the worker starts; each Category name
            // is an int string resource id, resolved with getString inside the worker.
            final List<Category> selectedCategories = ((CategoryFragment) fragment).getSelectedCategories();
            // The network call runs off the main thread; every view change it triggers is posted
            // back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> selectedCategoryName = new ArrayList<String>();
                    for (Category obj : selectedCategories) {
                        String name = getString(obj.getName());
                        selectedCategoryName.add(name);
                    }
                    try {
                        // Failure has two paths, an error passed to the listener and an exception
                        // thrown by the call itself; both restore NORMAL and show the same toast,
                        // but only the thrown one is reported to analytics.
                        BrireDorWebApiAccessor.sendInterests(selectedCategoryName, new BrireDorResultListener<String>() {
                            @Override
                            public void onResult(String data) {
                                // On success the page closes without leaving the saving state.
                                finish();
                            }

                            @Override
                            public void onError(BrireDorWebException error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateViewFlipper(ViewState.NORMAL);
                                        Toast.makeText(DeepLinkFragmentActivity.this, "The internet connection appears to be offline", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
                    } catch (BrireDorWebException e) {
                        ExternalAnalytics.trackError(TAG, e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateViewFlipper(ViewState.NORMAL);
                                Toast.makeText(DeepLinkFragmentActivity.this, "The internet connection appears to be offline", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }).start();
        }

    }

}
