/*
 * Shows the signed-in user's profile as a header (name, location, bio, counts, avatar and an
 * optional featured cover) above a paged list of recent stream items fetched from the network.
 * onCreate builds the list with header, footer and an empty adapter, fills the header from the
 * cached profile, and then asks for the first page. Scrolling to the end asks for more pages,
 * using the cursor saved in lastUpdate from the previous page. The flags isItemsLoad,
 * isDownloadingMoreData and canLoadMore are set before a request and cleared in its UI-thread
 * callback, so only one load runs at a time. Results from the follow, edit and settings screens
 * either reset and reload the list or sign the user out.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.adapters.DiscoverAdapter;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.netops.DiscoverStreamNetworkOperation;
import com.briredor.enums.FollowType;
import com.briredor.interfaces.OnOpenBundle;
import com.briredor.model.PushInfoProxy;
import com.briredor.model.featured.FeaturedFollowingVO;
import com.briredor.model.featured.FeaturedProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.loader.LoadDiscoverStreamTask;
import com.briredor.model.loader.LoginTask;
import com.briredor.model.profile.Profile;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.profile.navigation.Navigation;
import com.briredor.profile.navigation.NavigationHolderProxy;
import com.briredor.profile.navigation.NavigationProfile;
import com.briredor.profile.navigation.ScreenType;
import com.briredor.signup.AccountActivity;
import com.briredor.signup.SignUpFlowActivity;
import com.briredor.signup.BrireDor;
import com.briredor.utils.ImageUtils;
import com.briredor.utils.Log;
import com.briredor.utils.SlidingView;
import com.briredor.view.ProfileThumbnail;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as its own touch, scroll and observer listener, so the fields isFirstItem,
 * isSlidingViewVisible and slideViewPrevY can tie list position to the sliding cover header.
 */
public class ProfileActivity extends BaseActivity implements View.OnTouchListener, AbsListView.OnScrollListener, Observer {
    private static final String TAG = ProfileActivity.class.getName();
    private List<FeaturedFollowingVO> activityList;
    private DiscoverAdapter adapter;
    private Profile profile;
    private View headerView;
    private ListView listView;
    /**
     * Only fillUserInfo assigns this, and only for a featured profile with a cover, so it stays
     * null otherwise; onScrollStateChanged checks for null before using it.
     */
    private SlidingView sliedingView;
    /**
     * True while the list sits at its very top, so downward drags move the sliding header instead
     * of the list; onScroll clears it once row 0 leaves the top, and onTouch recomputes it on each
     * event.
     */
    private boolean isSlidingViewVisible = true;
    /**
     * Y coordinate of the previous touch event while the header is slidable; a larger current Y
     * means the finger is dragging down.
     */
    private float slideViewPrevY;
    /**
     * Set by onScroll while position 0, the header row, is the first visible row.
     */
    private boolean isFirstItem = true;
    private View footerView;
    /**
     * Paging cursor handed to LoadDiscoverStreamTask; Const.DEFAULT_LOAD_ITEM (-1) fetches from
     * the newest item, and after each non-empty page it takes the first result's cursorBefore.
     */
    private int lastUpdate;
    /**
     * True from the moment initRecentList starts a request until loadData's onResult or onError
     * runnable clears it, so overlapping requests are refused.
     */
    private boolean isItemsLoad;
    /**
     * canLoadMore follows the footer spinner through showLoadingFooter and turns false once a page
     * signals the end of the stream; isDownloadingMoreData marks a load that scrolling started.
     */
    private boolean canLoadMore, isDownloadingMoreData;
    private ImagesLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrireDorUsersStateUtils.addScreenViewed("Profile");
        setActionbarTitle(getString(R.string.profile));
        // With the default cursor, the first request returns the newest page.
        lastUpdate = Const.DEFAULT_LOAD_ITEM;
        isItemsLoad = false;
        canLoadMore = true;
        // initListView must run first: it reads profile and creates headerView, and both
        // initWidgets and initRecentList rely on them; with a null profile those two do nothing.
        initListView();
        initWidgets();
        initRecentList();
    }


    @Override
    public int getContentView() {
        return R.layout.profile_screen;
    }


    @Override
    protected Integer getOptionMenuResId() {
        return R.menu.profile;
    }

    @Override
    protected boolean isTopScreen() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two menu items handled here; any other item goes to the base class,
        // whose answer is returned.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.add_user:
                openAddFriends();
                break;
            case R.id.settings:
                openSettings();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Adds this screen to the app-wide observable; onStart calls it and onStop removes it, so
     * update only fires while the activity is started.
     */
    private void initObserver() {
        BrireDorObservable obsevable = ((BrireDorApp) getApplication()).getBrireDorObservable();
        obsevable.addObserver(this);
    }

    private void destroyObserver() {
        BrireDorObservable obsevable = ((BrireDorApp) getApplication()).getBrireDorObservable();
        obsevable.deleteObserver(this);
    }

    private void initListView() {
        imageLoader = ImagesLoader.shared(this);
        headerView = getLayoutInflater().inflate(R.layout.profile_screen_header, null, false);
        footerView = getLayoutInflater().inflate(R.layout.dicover_footer, null);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnScrollListener(this);
        // The header becomes list position 0, which onScroll and onTouch treat as the top of the
        // list.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        // The profile may be null here, in which case the adapter gets owner id 0.
        ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        profile = profileProxy.getProfile();
        int id = 0;
        if (profile != null) {
            id = profile.getUser_id();
        }
        // The adapter starts with an empty list that loadData fills later. When an item is tapped,
        // an item whose owner id matches the signed-in user goes through the shared observable
        // (bundle id first, then value 102); any other item opens BundlesActivity by URL.
        adapter = new DiscoverAdapter(this, new OnOpenBundle() {

            @Override
            public void openBundle(int theId, FeaturedFollowingVO vo) {
                Log.d(TAG, "open bundle: " + theId);
                ProfileProxy profile = (ProfileProxy) Model.instance().getProxy(
                        "profile.proxy");
                long myProfile = profile.getUserId();
                if (myProfile == theId) {
                    // The long object id is cast to int for setBundleId.
                    long id1 = vo.getObjectId();
                    ((BrireDorApp) getApplication()).getBrireDorObservable().setBundleId((int) id1);
                    ((BrireDorApp) getApplication()).getBrireDorObservable().setValue(102);
                } else {
                    openBundleByUrl(BrireDor.URL.COUPON_FROM_USER_BUNDLE + vo.getObjectId());
                }
            }
        }, new ArrayList<FeaturedFollowingVO>(), imageLoader, id);
        adapter.setOpenFrom(DiscoverAdapter.OPEN_FROM.PROFILE);
        listView.setAdapter(adapter);
        listView.invalidateViews();
        listView.invalidate();
        // Shows the spinner and sets canLoadMore to true before the first page arrives.
        showLoadingFooter(true);
    }


    /**
     * Holds the sentinel cursor that means no page has been loaded yet, so loading starts from the
     * newest item.
     */
    class Const {
        public static final int DEFAULT_LOAD_ITEM = -1;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (firstVisibleItem == 0) {
            isFirstItem = true;
        } else {
            isSlidingViewVisible = false;
            isFirstItem = false;
        }
        // True for any cursor other than -1 once the last row is on screen and the header is
        // scrolled away. For example, firstVisibleItem 5, visibleItemCount 4 and totalItemCount 9
        // give 5 + 4 >= 9, so a cursor of 1234 triggers a load. The check firstVisibleItem != 0
        // stops a short list that fits on screen from loading.
        boolean loadMore = (lastUpdate != Const.DEFAULT_LOAD_ITEM || lastUpdate == 0)
                && firstVisibleItem + visibleItemCount >= totalItemCount
                && firstVisibleItem != 0;
        // isDownloadingMoreData is set before initRecentList runs. It and isItemsLoad are cleared
        // only in loadData's callbacks, so repeated onScroll calls during one fetch start nothing.
        if (!isDownloadingMoreData && loadMore && !isItemsLoad && canLoadMore) {
            isDownloadingMoreData = true;
            initRecentList();
        }

    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When a finger-driven scroll begins, the sliding header view is asked to lay itself out
        // again.
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) { 
            if (sliedingView != null) {
                sliedingView.getView().requestLayout();
            }
        }
    }
    

    /**
     * initRecentList attaches this listener only for a featured profile with a cover. Each event
     * first decides whether the list is at its top: child 0's top edge is at 0 and the header is
     * the first row. If it is not, the header slides up.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        Log.d(TAG, "move");
        boolean result = false;
        if (listView.getChildCount() > 0) {
            if (listView.getChildAt(0) != null) {
                if (listView.getChildAt(0).getTop() == 0 && isFirstItem) {
                    Log.d(TAG, "isSlidingViewVisible  true ");
                    isSlidingViewVisible = true;
                } else {
                    Log.d(TAG, "isSlidingViewVisible  false ");
                    isSlidingViewVisible = false;
                    sliedingView.slideUp();
                }
            }
        }
        if (isSlidingViewVisible) {
            float y = e.getY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    Log.d(TAG, "y > slideViewPrevY: " + (y > slideViewPrevY ? true : false));
                    // Only downward drags are forwarded and consumed. For example, a previous Y of
                    // 300 and a current Y of 320 pass the event to the sliding view and return
                    // true, so the list does not scroll. An upward move returns false and the list
                    // scrolls.
                    if (y > slideViewPrevY) {
                        sliedingView.onTouch(v, e);
                        result =  true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The release always reaches the sliding view so it can settle, but it is not
                    // consumed, so the list still receives it.
                    sliedingView.onTouch(v, e);
                    break;
                default:
                    break;
            }
            // Saved on every event while the header is slidable, so the next ACTION_MOVE compares
            // against this one.
            slideViewPrevY = y;
        }
        return result;
    }

    /**
     * Loads the next stream page for the current profile; nothing happens while profile is null or
     * a stream request is still in flight. A
     * whitespace-only cover URL counts as no cover, which hides the featured header parts instead
     * of enabling slide touch handling.
     */
    private void initRecentList() {
        boolean hasFeaturedImage = false;
        if (profile != null && !isItemsLoad) {
            // Cleared only by loadData's UI-thread callbacks, whether the request succeeds or
            // fails.
            isItemsLoad = true;
            hasFeaturedImage = !(profile.getCover_image_url() == null || profile
                    .getCover_image_url().trim().equals(""));
            if (profile.getIsFeatured() && hasFeaturedImage) {
                listView.setOnTouchListener(this);
            } else {
                View view = headerView.findViewById(R.id.imageSly);
                view.setVisibility(View.GONE);
                View viewFeatured = headerView.findViewById(R.id.status_holder_layout);
                viewFeatured.setVisibility(View.GONE);
            }
            loadData();
        }

    }
    
    /**
     * canLoadMore is updated at once on the calling thread, while the spinner's visibility is
     * posted with runOnUiThread. onResult also calls this method, and it posts its own view work
     * the same way.
     */
    private void showLoadingFooter(final boolean show) {
        canLoadMore = show;
        final View loading = footerView.findViewById(R.id.progressBarLoading);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    loading.setVisibility(View.VISIBLE);
                } else {
                    loading.setVisibility(View.GONE);
                }                
            }
        });
    }


    /**
     * userId is captured as final so the anonymous adapter callback below can compare against it.
     * Each call fetches one RECENT page starting at the current lastUpdate cursor.
     */
    private void loadData() {
        final long userId = profile.getUser_id();
        LoadDiscoverStreamTask loadFollowingTask = new LoadDiscoverStreamTask(userId,
                DiscoverStreamNetworkOperation.DiscoveryPeriod.RECENT, lastUpdate) {

            @Override
            protected void onResult(final List<FeaturedFollowingVO> result) {
                Log.d(TAG, "load data: " + result.size());
                // Created on the first result; pages build up in this list until onActivityResult
                // clears it.
                if (activityList == null) {
                    activityList = new ArrayList<FeaturedFollowingVO>();
                }
                // Reset to true first; the branches below set it back to false through
                // showLoadingFooter when no further page exists.
                canLoadMore = true;
                if (result.size() > 0) {
                    // The first item's cursorBefore becomes the next cursor. A value of -1 or 0,
                    // or an empty page, hides the spinner and sets canLoadMore to false, so
                    // onScroll stops paging.
                    lastUpdate = result.get(0).getCursorBefore();
                    if (lastUpdate == Const.DEFAULT_LOAD_ITEM || lastUpdate == 0) {
                        showLoadingFooter(false);
                    }
                } else {
                showLoadingFooter(false);
                }
                // The whole list built so far, not just this page, is published to FeaturedProxy;
                // onResume publishes it again.
                activityList.addAll(result);
                FeaturedProxy proxy = (FeaturedProxy) Model.instance().getProxy("featured.proxy");
                proxy.setTempList(activityList);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // initListView has already set adapter, so this branch only runs if it is
                        // null. That adapter's callback compares the signed-in id with the loaded
                        // profile's userId rather than the tapped item's id.
                        if (adapter == null) {
                            adapter = new DiscoverAdapter(ProfileActivity.this, new OnOpenBundle() {

                                @Override
                                public void openBundle(int theId, FeaturedFollowingVO vo) {
                                    Log.d(TAG, "open bundle: " + theId);
                                    ProfileProxy profile = (ProfileProxy) Model.instance()
                                            .getProxy("profile.proxy");
                                    long myProfile = profile.getUserId();
                                    if (myProfile == userId) {
                                        long id = vo.getObjectId();
                                        ((BrireDorApp) getApplication()).getBrireDorObservable()
                                                .setBundleId((int) id);
                                        ((BrireDorApp) getApplication()).getBrireDorObservable()
                                                .setValue(102);
                                    } else {
                                        openBundleByUrl(BrireDor.URL.COUPON_FROM_USER_BUNDLE
                                                + vo.getObjectId());
                                    }
                                }
                            }, activityList, imageLoader, userId);
                            adapter.notifyDataSetChanged();
                            adapter.setOpenFrom(DiscoverAdapter.OPEN_FROM.PROFILE);
                            listView.setAdapter(adapter);
                        } else {
                            // The same list reference is handed over each time, followed by a
                            // change notification so the new rows appear.
                            adapter.setFeaturedList(activityList);
                            adapter.notifyDataSetChanged();
                        }
                        // Both flags are cleared only after the adapter update, which lets
                        // scrolling start the next page.
                        isItemsLoad = false;
                        isDownloadingMoreData = false;
                    }
                });
            }

            @Override
            protected void onError(Exception ex) {
                // Only the two flags are reset; lastUpdate and the list stay as they were, so the
                // next scroll to the end retries the same cursor.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showToastMessage("No connection");
                        isItemsLoad = false;
                        isDownloadingMoreData = false;
                    }
                });
            }
        };
        loadFollowingTask.execute();
    }

    private void openBundleByUrl(String theBundleUrl) {
        Intent intent = new Intent(this, BundlesActivity.class);
        intent.putExtra("extra.is.bunle.my", false);
        intent.putExtra("extra.bunle.url", theBundleUrl);
        // onActivityResult has no case for request code 122, so returning from the bundle screen
        // triggers nothing here.
        startActivityForResult(intent, 122);
    }

    /**
     * Does nothing when no cached profile exists.
     */
    private void initWidgets() {
        if (profile != null) {
            setActionbarTitle(profile.getFirst_name());
            Button buttonEditProfile = (Button) headerView.findViewById(R.id.buttonEditProfile);
            buttonEditProfile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openProfileEdit();
                }
            });
            fillUserInfo(headerView, profile);
            headerView.findViewById(R.id.profileCoupons).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openCoupons();
                }
            });
            View followers = headerView.findViewById(R.id.profileBundles);
            followers.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openFollowers();
                }
            });
            View following = headerView.findViewById(R.id.profileStores);
            following.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openFollowing();
                }
            });
            // setOnClickListener makes a view clickable, so these calls must come after it; rows
            // with a count of 0 then ignore taps.
            if (profile.getNum_followers() > 0) {
                followers.setClickable(true);
            } else {
                followers.setClickable(false);
            }
            if (profile.getNum_following() > 0) {
                following.setClickable(true);
            } else {
                following.setClickable(false);
            }
        }
    }

    /**
     * Called with the cached profile from initWidgets and with the refreshed one from
     * doRefreshUserInfo. A null first or last name becomes an empty string, so a null last name
     * with first name "Sam" shows "Sam " and never the text "null". An empty location or bio hides
     * its view.
     */
    private void fillUserInfo(View theView, Profile theProfile) {
        TextView tvName = (TextView) theView.findViewById(R.id.tvName);
        if (theProfile != null) {
            String firstName;
            if (theProfile.getFirst_name() != null) {
                firstName = theProfile.getFirst_name();
            } else {
                firstName = "";
            }
            String lastName;
            if (theProfile.getLast_name() != null) {
                lastName = theProfile.getLast_name();
            } else {
                lastName = "";
            }
            String name = firstName + " " + lastName;
            tvName.setText(name);
            TextView tvLocation = (TextView) theView.findViewById(R.id.tvLocation);
            String location = theProfile.getLocation();
            if (TextUtils.isEmpty(location)) {
                tvLocation.setVisibility(View.GONE);
            } else {
                tvLocation.setVisibility(View.VISIBLE);
                tvLocation.setText(theProfile.getLocation());
            }
            TextView tvDescription = (TextView) theView.findViewById(R.id.textDescription);
            String desc = theProfile.getBio();
            if (TextUtils.isEmpty(desc)) {
                tvDescription.setVisibility(View.GONE);
            } else {
                tvDescription.setVisibility(View.VISIBLE);
                tvDescription.setText(theProfile.getBio());
            }
           
            TextView tvNumCoupons = (TextView) theView.findViewById(R.id.tvNumCoupons);
            tvNumCoupons.setText(String.valueOf(theProfile.getNum_coupons()));

            TextView tvNumFollowers = (TextView) theView.findViewById(R.id.tvNumFollowers);
            tvNumFollowers.setText(String.valueOf(theProfile.getNum_followers()));

            TextView tvNumFollowing = (TextView) theView.findViewById(R.id.tvNumFollowing);
            tvNumFollowing.setText(String.valueOf(theProfile.getNum_following()));

            // Clickability is set again because a refresh may change the counts.
            View followers = headerView.findViewById(R.id.profileBundles);
            if (theProfile.getNum_followers() > 0) {
                followers.setClickable(true);
            } else {
                followers.setClickable(false);
            }
            View following = headerView.findViewById(R.id.profileStores);
            if (theProfile.getNum_following() > 0) {
                following.setClickable(true);
            } else {
                following.setClickable(false);
            }
            ImageView imageViewAvatar = (ImageView) headerView.findViewById(R.id.imageView3Avatar);
            String urlAvatar = theProfile.getAvatar_image_url();
            ImageUtils.setImageFromUrl(urlAvatar, imageViewAvatar);
            // Applies the same rule as initRecentList: a null or whitespace-only cover URL counts
            // as no cover.
            boolean hasFeaturedImage = false;
            if (theProfile.getCover_image_url() != null
                    && !theProfile.getCover_image_url().trim().isEmpty()) {
                hasFeaturedImage = true;
            }
            if (theProfile.getIsFeatured() && hasFeaturedImage) {
                // Each call for a featured profile with a cover creates a new SlidingView, which
                // replaces the one onTouch and onScrollStateChanged use.
                sliedingView = new SlidingView(headerView);
                View view = headerView.findViewById(R.id.imageSly);
                view.setVisibility(View.VISIBLE);
                headerView.findViewById(R.id.status_holder_layout).setVisibility(View.VISIBLE);
                ProfileThumbnail imageViewThubmail = (ProfileThumbnail) headerView
                        .findViewById(R.id.imageViewThubmail);
                imageViewThubmail.setProgress(headerView.findViewById(android.R.id.progress));
                // The cover is fetched only if the thumbnail has not already loaded successfully,
                // so later refreshes do not download it again.
                if (!imageViewThubmail.isLoadedSuccessful()) {
                    imageViewThubmail.setImageFromURI(theProfile.getCover_image_url());
                }
            } else {
                View view = headerView.findViewById(R.id.imageSly);
                view.setVisibility(View.GONE);
                headerView.findViewById(R.id.status_holder_layout).setVisibility(View.GONE);
            }
            
        }
    }

    private void openSettings() {
        // Opened with request code 113, whose result onActivityResult passes to signOut.
        Intent intent = SettingsActivity.createIntent(this, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 113);
    }

    private void openProfileEdit() {
        Intent intent = new Intent(this, ProfileEditActivity.class);
        // Request code 111: on return the header is refreshed and loading resumes.
        startActivityForResult(intent, 111);
    }

    private void openAddFriends() {
        Intent intent = new Intent(this, SignUpFlowActivity.class);
        intent.putExtra("open_constacts", 1);
        startActivity(intent);
    }

    private void openCoupons() {
        Intent intent = new Intent(this, CouponsActivity.class);
       startActivity(intent);
    }

    /**
     * Pushes this profile onto the navigation stack before opening the followers list with request
     * code 110, then clears the proxy's last screen type.
     */
    private void openFollowers() {
        boolean result = addValueToStackNavigation();
        Intent intent = new Intent(this, MyFollowActivity.class);
        intent.putExtra("extra.follow.type", FollowType.FOLLOWERS);
        intent.putExtra("extra.profile.id", -2L);
       startActivityForResult(intent, 110);
        ((NavigationHolderProxy) Model.instance().getProxy("navigation.holder.proxy"))
                .setLastScreenType(null);
        
        // leave this screen when the navigation stack already held entries
        if (!result) {
            finish();
    }
    }

    private void openFollowing() {
        boolean result = addValueToStackNavigation();
        Intent intent = new Intent(this, MyFollowActivity.class);
        intent.putExtra("extra.follow.type", FollowType.FOLLOWING);
        intent.putExtra("extra.profile.id", -2L);
        startActivityForResult(intent, 110);

        ((NavigationHolderProxy) Model.instance().getProxy("navigation.holder.proxy"))
                .setLastScreenType(null);

    
        // leave this screen when the navigation stack already held entries
        if (!result) {
            finish();
        }
    }

    /**
     * Returns whether the navigation stack was empty before this screen's entry was added. An
     * empty stack returns true even though it now holds one entry.
     */
    private boolean addValueToStackNavigation() {
        NavigationHolderProxy proxy = (NavigationHolderProxy) Model.instance().getProxy(
                "navigation.holder.proxy");
        Navigation navigation = new Navigation();
        navigation.setUserId(profile.getId());
        navigation.setScreenType(ScreenType.USER_PROFILE);
        NavigationProfile navigationElement = new NavigationProfile();
        navigationElement.setProfile(profile);
        navigation.setValue(navigationElement);
        boolean res = proxy.isStackEmpty();
        proxy.addItem(navigation);
        return res; 
    }

    /**
     * Republishes the list (null before the first page arrives) and clears the navigation stack,
     * so entries pushed by openFollowers or openFollowing do not outlive a return here. It then
     * handles any pending push and refreshes the profile before calling the base class.
     */
    @Override
    protected void onResume() {
        Log.v(TAG, "base resume");
        FeaturedProxy proxy = (FeaturedProxy) Model.instance().getProxy("featured.proxy");
        proxy.setTempList(activityList);
        NavigationHolderProxy proxyNavigation = (NavigationHolderProxy) Model.instance().getProxy(
                "navigation.holder.proxy");
        proxyNavigation.clearList();
        onPushReceived();
        doRefreshUserInfo();
        super.onResume();
    }

    /**
     * On success, the server's profile replaces the profile field and the header is redrawn on the
     * UI thread; on failure, a toast shows the exception message and profile is left as it was.
     */
    private void doRefreshUserInfo() {
        LoginTask loginTask = new LoginTask() {
            @Override
            protected void onResult(final Profile result) {
                profile = result;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        fillUserInfo(headerView, result);                        
                    }
                });
            }
            @Override
            protected void onError(final Exception ex) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        showToastMessage("Unable to update profile(" + ex.getMessage() + ")");
                        
                    }
                });
            }
        };
        loginTask.execute(); 
    }
    
    /**
     * Because onResume clears the stack, it holds entries only if some were pushed after that. The
     * last entry is read without removing it: a follow screen type reopens MyFollowActivity for
     * this profile and closes this screen, USER_PROFILE takes the normal back action, and any
     * other type does nothing.
     */
    @Override
    public void onBackPressed() {
        NavigationHolderProxy proxy = (NavigationHolderProxy) Model.instance().getProxy(
                "navigation.holder.proxy");
        boolean isEmpty = proxy.isStackEmpty();
        if (isEmpty) {
            super.onBackPressed();
        } else {
            Navigation navigationElememt = proxy.getLastElementWithOutRemove();
            switch (navigationElememt.getScreenType()) {
                case FOLLOWING:
                case FOLLOWERS:
                    Intent intent = new Intent(this, MyFollowActivity.class);
                    intent.putExtra("extra.follow.type", FollowType.FOLLOWING);
                    intent.putExtra("extra.profile.id", profile.getId().longValue());
                    startActivity(intent);
                    finish();
                    break;
                case USER_PROFILE:
                    super.onBackPressed();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 110 always restarts the list from the default cursor. Code 111 restarts it only
        // when the result carries "avatar.was.updated"; otherwise the list is kept and
        // initRecentList continues from the current cursor. Either way, initRecentList returns at
        // once if a load is still in flight.
        switch (requestCode) {
            case 110:
                doRefreshUserInfo();
                lastUpdate = Const.DEFAULT_LOAD_ITEM;
                if (activityList != null) {
                    activityList.clear();
                    adapter.notifyDataSetChanged();
                }
                showLoadingFooter(true);
                initRecentList();
                break;
            case 111:
                doRefreshUserInfo();
                showLoadingFooter(true);
                if (data != null && data.hasExtra("avatar.was.updated")) {
                    lastUpdate = Const.DEFAULT_LOAD_ITEM;
                    if (activityList != null) {
                        activityList.clear();
                    }
                    adapter.notifyDataSetChanged();
                }
                initRecentList();
                break;

            case 113:
                // A settings result is passed straight on; signOut decides from its extras whether
                // to leave.
                signOut(data);
            break;

            default:
                break;
        }
    }
    
    /**
     * Any result that has extras counts as signing out: this screen finishes and AccountActivity
     * opens. A missing result intent or one without extras keeps the screen.
     */
    private void signOut(Intent data) {
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                finish();
                startSignInActivity();
            }
        }
    }

    private void startSignInActivity() {
        Intent intent = new Intent(ProfileActivity.this, AccountActivity.class);
        startActivity(intent);
       
    }


    /**
     * A non-null push title replaces the action bar title. Only a PROFILE push with a non-null
     * target opens another screen; the other types are ignored.
     */
    private void onPushReceived() {
        PushInfoProxy proxy = (PushInfoProxy) Model.instance().getProxy("push.info.proxy");
        if (proxy.isPushReceived()) {
            ScreenTypes type = proxy.getType();
            String target = type.getTarget();
            String pushTitle = type.getTitle();
            if (pushTitle != null) {
                setActionbarTitle(pushTitle);
            }
            if (target != null) {
                switch (type) {
                    case PROFILE:
                        openUserProfileFromPush(target);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A target that does not parse as a long is reported to Crashlytics and logged, and no screen
     * opens. release is called either way.
     */
    private void openUserProfileFromPush(String target) {
        PushInfoProxy proxy = (PushInfoProxy) Model.instance().getProxy("push.info.proxy");
        Intent intent = new Intent(this, UserProfileActivity.class);
        try {
            long id = Long.parseLong(target);
            intent.putExtra("extra.profile.id", id);
            startActivity(intent);
        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
            Log.e(TAG, "NumberFormatException", e);
        }
        proxy.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the value from the app observable rather than from the data argument; only the value
     * 105 acts, scrolling the list back to the header.
     */
    @Override
    public void update(Observable observable, Object data) {
        BrireDorObservable obsevable = ((BrireDorApp) getApplication()).getBrireDorObservable();
        if (obsevable.getValue() == 105) {
            listView.setSelection(0);
        }  
    }

    @Override
    protected void onStart() {
        // Registration happens before the base onStart, and onStop removes it before the base
        // onStop.
        initObserver();
        super.onStart();
    }

    @Override
    protected void onStop() {
        destroyObserver();
        super.onStop();
    }

}
