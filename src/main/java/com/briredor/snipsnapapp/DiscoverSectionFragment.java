/*
 * Shows one Discover tab's stream, in featured or following mode, as a list that loads older pages
 * by cursor as the user nears its end. In featured mode a banner carousel is added as a list
 * header; this fragment is itself the Retrofit callback for the carousel request, and it saves the
 * response as JSON across state saves. Each page load runs a LoadDiscoverStreamTask whose
 * callbacks move to the UI thread, append to the mode's list, advance the mode's cursor and switch
 * a page ViewFlipper between loading, list, empty and no-connection views. One isDownloadInProcess
 * flag stops page loads from overlapping, and the list of the tab on screen is published to the
 * shared featured proxy.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ls.model.Model;
import com.briredor.adapters.DiscoverAdapter;
import com.briredor.analytics.persistance.model.GsonObject;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.netops.DiscoverStreamNetworkOperation;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.discover.DiscoverAutoScrollViewPagerAdapter;
import com.briredor.discover.DiscoverUtils;
import com.briredor.interfaces.OnAutoScrollViewPagerItemClickListener;
import com.briredor.interfaces.OnOpenBundle;
import com.briredor.model.PushInfoProxy;
import com.briredor.model.SettingsProxy;
import com.briredor.model.featured.FeaturedFollowingVO;
import com.briredor.model.featured.FeaturedProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.loader.LoadDiscoverStreamTask;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.signup.BrireDor;
import com.briredor.snipsnapapp.fragments.BaseFragment;
import com.briredor.updatednetwork.BrireDorRestClient;
import com.briredor.updatednetwork.model.BannerCarouselItem;
import com.briredor.updatednetwork.model.BannerCarouselLink;
import com.briredor.updatednetwork.model.FeaturedItems;
import com.briredor.utils.Log;
import com.briredor.view.AutoScrollViewPager;
import com.briredor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fragment is its own listener for the banner request, carousel item clicks, the banner error
 * panel, list scrolling and carousel page changes, so all of these callbacks share the fields
 * below.
 */
public final class DiscoverSectionFragment extends BaseFragment
        implements Callback<FeaturedItems>,
        OnAutoScrollViewPagerItemClickListener, View.OnClickListener,
        AbsListView.OnScrollListener, ViewPager.OnPageChangeListener {

    /**
     * The mode picks which list, cursor and load method the scroll, refresh and result handlers
     * use, and whether the banner header is built at all.
     */
    public enum ModeEnum {
        FEATURED, FOLLOWING
    }

    /**
     * Each value maps in updatePageContentViewFlipper to one child id of the page ViewFlipper;
     * FOLLOWING shows the list view in both modes.
     */
    private static enum PageViewState {
        EMPTY,
        FOLLOWING,
        LOADING,
        NO_CONNECTION
    }

    /**
     * Each value maps to one child of the banner header's ViewFlipper: the error panel, the
     * spinner or the auto-scrolling pager.
     */
    private static enum FeaturedBannerViewState {
        ERROR,
        LOADING,
        VIEW_PAGER
    }

    /**
     * Both cursors use these values, whatever the mode: -1 asks for the first page, 0 stops
     * onScroll from requesting more, and any other value is sent as the cursor of the next
     * request.
     */
    protected static final class Const {
        /**
         * The default starting value to use when load the Featured list.
         */
        public static final int DEFAULT_VALUE_TO_LOAD_FEATURED = -1;
        /**
         * The before value meaning there are no more items to load.
         */
        public static final int FEATURED_NO_ITEM_TO_LOAD = 0;
    }

    /**
     * Key under which onSaveInstanceState stores the banner response as JSON and onCreateView
     * reads it back.
     */
    private static final String KEY_ARG_FEATURED_ITEMS = "KEY_ARG_FEATURED_ITEMS";

    /**
     * Key for the mode in the arguments bundle; create writes it and onCreate reads it.
     */
    private static final String KEY_ARG_MODE = "KEY_ARG_MODE";

    private final static String TAG = DiscoverSectionFragment.class.getName();

    public static final String MSG_INVALID_RESPONSE = "The internet connection appears to be offline";

    public static final String MSG_SERVER_ERROR = "Something went wrong, and content cannot be loaded at this time. Please try again later.";

    public static final String MSG_CONNECTION_ERROR = "The internet connection appears to be offline";

    /**
     * Set only in featured mode, because only that mode inflates the banner header, so it stays
     * null in following mode and its users check for null.
     */
    private AutoScrollViewPager mAutoScrollViewPager;
    private ViewFlipper mBannerCarouselViewFlipper;
    /**
     * Last banner response, kept so a recreated view can rebuild the carousel without a new
     * request.
     */
    private FeaturedItems mFeaturedItems;
    private View mFeaturedBannerViewGroup;
    /**
     * Switches the whole page between loading, list, empty and no-connection children.
     */
    private ViewFlipper mPageContentViewFlipper;

    /**
     * Tapping this error panel retries the banner request through onClick.
     */
    private ViewGroup mErrorViewGroup;
    /**
     * Image download container
     */
    private ImagesLoader mImageLoader;
    /**
     * The last before value of Featured (for load more).
     */
    private int mLastBeforeValueFeatured;
    /**
     * The last before value of Followings (for load more).
     */
    private int mLastBeforeValueFollowing;

    /**
     * The following list of objects
     */
    private List<FeaturedFollowingVO> mFollowingList;
    /**
     * The featured list of objects
     */
    private List<FeaturedFollowingVO> mFeaturedList;

    /**
     * List footer holding the spinner that stays visible while more pages may exist.
     */
    private View mFooter;
    /**
     * The list view
     */
    private MyListView mListView;
    /**
     * This view root
     */
    private View mRootView;
    /**
     * The mode of this screen (Featured or Following).
     */
    private ModeEnum mCurrentMode = ModeEnum.FEATURED;

    /**
     * Built lazily by the first page result in initAdapter, so it is null before then;
     * updateAdapter and the scroll forwarding check for that.
     */
    private DiscoverAdapter mAdapter;

    /**
     * Shared by the featured and following loads: set just before a task starts and cleared by its
     * UI result or its error, so repeated scroll events near the end start no second request while
     * one is running.
     */
    private boolean isDownloadInProcess = false;

    /**
     * Progress bar inside mFooter; hiding it marks that no more pages will load.
     */
    private ProgressBar mFooterProgressBar;

    private List<String> adUnitIds;

    private int adUnitNum;

    /**
     * Runs once per fragment instance, before the view is built.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system rebuilds through its empty constructor gets its arguments back, so
        // reading the mode here restores FOLLOWING instead of the field's FEATURED default.
        if (getArguments() != null && getArguments().getSerializable(KEY_ARG_MODE) != null) {
            mCurrentMode = (ModeEnum) getArguments().getSerializable(KEY_ARG_MODE);
        }
        // Both cursors start at -1, so the first request of either mode asks for the first page.
        mLastBeforeValueFeatured = Const.DEFAULT_VALUE_TO_LOAD_FEATURED;
        mLastBeforeValueFollowing = Const.DEFAULT_VALUE_TO_LOAD_FEATURED;
        // Shared image loader, later handed to the adapter for row images.
        mImageLoader = ImagesLoader.shared(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Builds the page, the optional banner header, the footer and the ad views, then handles a
        // pending push.
        super.onCreateView(inflater, container, savedInstanceState);
        // Saved banner JSON is used only when non-empty; otherwise mFeaturedItems is null and
        // featured mode requests the carousel again below.
        if (savedInstanceState != null) {
            final String featuredItemsJson =
                    savedInstanceState.getString(KEY_ARG_FEATURED_ITEMS);
            mFeaturedItems = !TextUtils.isEmpty(featuredItemsJson) ? GsonObject.fromJson(
                    featuredItemsJson,
                    FeaturedItems.class) : null;
        } else {
            mFeaturedItems = null;
        }
        mRootView = inflater.inflate(R.layout.discover_screen, container, false);
        mPageContentViewFlipper = (ViewFlipper) mRootView.findViewById(R.id.discover_screen_page_content_view_flipper);
        mListView = (MyListView) mRootView.findViewById(R.id.discover_screen_following);
        mListView.setOnScrollListener(this);

        // Only featured mode adds the banner header, which is why the banner fields are null in
        // following mode.
        if (mCurrentMode.equals(ModeEnum.FEATURED)) {
            //add a header to list view only fo featured list.
            mFeaturedBannerViewGroup = View.inflate(getActivity(), R.layout.discover_item_header, null);
            mAutoScrollViewPager = (AutoScrollViewPager) mFeaturedBannerViewGroup.findViewById(R.id
                    .header_discover_featured_banner_view_pager);
            mBannerCarouselViewFlipper = (ViewFlipper) mFeaturedBannerViewGroup.findViewById(R
                    .id.header_discover_featured_banner_view_flipper);
            mErrorViewGroup = (ViewGroup) mFeaturedBannerViewGroup.findViewById(R.id.header_discover_featured_banner_error);
            mAutoScrollViewPager.setOnPageChangeListener(this);
            mErrorViewGroup.setOnClickListener(this);
            mListView.addHeaderView(mFeaturedBannerViewGroup);

            // Either requests the carousel or replays the saved response through success with a
            // null Response, which success never reads.
            if (mFeaturedItems == null) {
                loadFeaturedBannerCarousel();
            } else {
                success(mFeaturedItems, null);
            }
        }

        // The footer spinner starts visible and is hidden only once a page comes back empty or
        // with a cursor of 0.
        mFooter = View.inflate(getActivity(), R.layout.dicover_footer, null);
        mFooterProgressBar = (ProgressBar) mFooter.findViewById(R.id.progressBarLoading);
        mFooterProgressBar.setVisibility(View.VISIBLE);
        // Header and footer are both added here, before initAdapter later sets the list adapter.
        mListView.addFooterView(mFooter);

        // Lookup the ad view from the layout and load it
        PublisherAdView mPublisherAdView = (PublisherAdView) mRootView.findViewById(R.id.publisherAdView);
		   // Request a generic ad
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        // Each of the three ad views gets its own generic request with no targeting.
        mPublisherAdView.loadAd(adRequest);

        PublisherAdView mPublisherAdViewTop = (PublisherAdView) mRootView.findViewById(R.id.publisherAdViewTop);
		   // Request a generic ad
        PublisherAdRequest adRequestTop = new PublisherAdRequest.Builder().build();
        mPublisherAdViewTop.loadAd(adRequestTop);

        PublisherAdView mPublisherAdViewCenter = (PublisherAdView) mRootView.findViewById(R.id.publisherAdViewCenter);
		   // Request a generic ad
        PublisherAdRequest adRequestCenter = new PublisherAdRequest.Builder().build();
        mPublisherAdViewCenter.loadAd(adRequestCenter);

        SettingsProxy settingsProxy = (SettingsProxy) Model.instance().getProxy("settings.proxy");
        adUnitIds = settingsProxy.getConfig().getMopub_ad_unit_ids();
        adUnitNum = 0;

        // Runs after the list view exists, since a following push can start a load straight away.
        checkPushReceived();
        return mRootView;
    }

    @Override
    public void onResume() {
        // Each resume publishes this tab's list to the proxy when this tab is active, and may
        // reload an empty following list.
        super.onResume();
        onCheckIfSectionActive();
        refreshAd();
        // Records that the Discover screen was viewed.
        BrireDorUsersStateUtils.addScreenViewed("Discover");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Only the banner response is saved; lists and cursors are not, and onCreate resets the
        // cursors, so a recreated fragment loads its pages again from the start.
        super.onSaveInstanceState(outState);
        if (mFeaturedItems != null) {
            outState.putString(KEY_ARG_FEATURED_ITEMS, mFeaturedItems.toJson());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void failure(RetrofitError error) {
        // Any Retrofit error shows the banner error panel, and tapping it retries.
        updateFeaturedBannerViewFlipper(FeaturedBannerViewState.ERROR);
    }

    /**
     * Banner carousel loaded
     * @param featuredItems resource
     * @param response response
     */
    @Override
    public void success(FeaturedItems featuredItems, Response response) {
        // The response is stored before it is checked, so even a response without items is the one
        // saved in onSaveInstanceState.
        mFeaturedItems = featuredItems;
        List<BannerCarouselItem> bannerCarouselItems = DiscoverUtils.getBannerCarouselItems(mFeaturedItems);
        // The pager gets a new adapter on each success; an empty item list, or a missing pager in
        // following mode, shows the error panel instead.
        if (bannerCarouselItems != null
                && bannerCarouselItems.size() > 0
                && mAutoScrollViewPager != null) {
            DiscoverAutoScrollViewPagerAdapter discoverAutoScrollViewPagerAdapter = new
                    DiscoverAutoScrollViewPagerAdapter(bannerCarouselItems, this);
            mAutoScrollViewPager.setAdapter(discoverAutoScrollViewPagerAdapter);
            updateFeaturedBannerViewFlipper(FeaturedBannerViewState.VIEW_PAGER);
        } else {
            updateFeaturedBannerViewFlipper(FeaturedBannerViewState.ERROR);
        }
    }

    @Override
    public int getTitle() {
        return R.string.discover;
    }

    @Override
    public void onAutoScrollViewPagerItemClick(View view) {
        // Carousel page views carry their BannerCarouselItem as a tag, and the item's type string
        // chooses the action: bundle, container page or coupon; other types do nothing.
        Object object = view.getTag();
        if (object != null && object instanceof BannerCarouselItem) {
            BannerCarouselItem bannerCarouselItem = (BannerCarouselItem) object;
            String bannerCarouselItemType =
                    DiscoverUtils.getBannerCarouselItemType(bannerCarouselItem);
            // A switch on a String throws NullPointerException on null, so the item type must be
            // non-null here.
            switch (bannerCarouselItemType) {
                case "bundle": {
                    String bundleTarget = DiscoverUtils.getBundleTarget(bannerCarouselItem);
                    if (!TextUtils.isEmpty(bundleTarget)) {
                        StringBuilder bundleUrl = new StringBuilder();
                        // The bundle URL is the fixed user-bundle prefix followed by the target,
                        // so a target of 42 opens the prefix with 42 appended.
                        bundleUrl.append(BrireDor.URL.COUPON_FROM_USER_BUNDLE).append(bundleTarget);
                        openBundleByUrl(bundleUrl.toString());
                    }
                    break;
                }
                case "container":
                    String containerUrl = DiscoverUtils.getContainerUrl(bannerCarouselItem);
                    // A container item opens its URL in WebViewActivity under the item's title; an
                    // empty URL does nothing.
                    if (!TextUtils.isEmpty(containerUrl)) { // Open container url.
                        String containerTitle = DiscoverUtils.getContainerTitle(bannerCarouselItem);
                        Intent containerIntent = WebViewActivity.newInstanceIntent(getActivity(),
                                containerTitle, containerUrl);
                        startActivity(containerIntent);
                    }
                    break;
                case "coupon": {
                    // Try load from freeform json
                    String couponJson = DiscoverUtils.getCouponJson(bannerCarouselItem);
                    // Coupon JSON carried by the item is preferred; without it the link target is
                    // used as the coupon guid, and an item with no link opens nothing.
                    if (!TextUtils.isEmpty(couponJson)) {
                        Intent couponIntent = CouponDetailsActivity.newInstanceIntent(getActivity(), couponJson);
                        startActivity(couponIntent);
                    } else {
                        // Load by guid
                        BannerCarouselLink bannerCarouselLink = bannerCarouselItem.getLink();
                        if (bannerCarouselLink != null) {
                            String guid = bannerCarouselLink.getTarget();
                            Intent couponIntent = CouponDetailsActivity.newInstanceIntentWithGuid(getActivity(), guid);
                            startActivity(couponIntent);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the banner error panel registers this listener, so a click here retries the
        // carousel request.
        switch (view.getId()) {
            case R.id.header_discover_featured_banner_error:
                loadFeaturedBannerCarousel();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The refresh item reloads the current mode's list from the first page; other items go to
        // the base class.
        final int itemId = menuItem.getItemId();
        final boolean processed;
        switch (itemId) {
            case R.id.refresh:
                onRefresh();
                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(menuItem);
                break;
        }
        return processed;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the AutoScrollViewPager's own page counter in step with the page the pager
        // reports, skipping the call when they already match.
        if (mAutoScrollViewPager != null
                && mAutoScrollViewPager.getCurrentPage() != position) {
            mAutoScrollViewPager.setCurrentPage(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Auto-scroll stops while the user drags and starts again once the pager is idle and not
        // scrolling; the settling state changes nothing.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                if (mAutoScrollViewPager != null && !mAutoScrollViewPager.getIsScrolling()) {
                    mAutoScrollViewPager.startAutoScroll();
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                if (mAutoScrollViewPager != null) {
                    mAutoScrollViewPager.stopAutoScroll();
                }
                break;
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // True when the last row is on screen and the active cursor is not 0; for example first 8,
        // visible 4 and total 12 give 12 >= 12. Before any page arrives the list holds only header
        // and footer, so this test can pass with the -1 cursor and start the first page load.
        boolean needToUpdate = firstVisibleItem + visibleItemCount >= totalItemCount &&
                ((ModeEnum.FEATURED.equals(mCurrentMode) ? mLastBeforeValueFeatured : mLastBeforeValueFollowing) != Const.FEATURED_NO_ITEM_TO_LOAD);
        boolean isFeatured = ModeEnum.FEATURED.equals(mCurrentMode);

        // Featured paging loads the next page without jumping to the top.
        if (needToUpdate && isFeatured) {
            loadFeaturedBeforeCursor(false);
        }

        // Following paging loads silently, so the list stays on screen instead of the loading
        // view.
        if (!isFeatured && needToUpdate) {
            loadFollowingList(true, false);
        }

        // The adapter gets every scroll event, whether or not a load started.
        if (mAdapter != null) {
            mAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll state changes are passed on to the adapter once it exists.
        if (mAdapter != null) {
            mAdapter.onScrollStateChanged(view, scrollState);
        }
    }


    /**
     * Verify if page content view state is empty.
     */
    private boolean isPageContentViewStateEmpty() {
        // Used by onCheckIfSectionActive to reload the following list only while the EMPTY view is
        // showing; a missing flipper counts as not empty.
        if (mPageContentViewFlipper != null) {
            View currentView = mPageContentViewFlipper.getCurrentView();
            return currentView != null && currentView.getId() == R.id.discover_screen_empty;
        } else {
            return false;
        }
    }

    /**
     * Update featured banner view flipper.
     */
    private void updateFeaturedBannerViewFlipper(FeaturedBannerViewState featuredBannerViewState) {
        // The state becomes a child view id, and the child with that id is displayed; if no child
        // matches, the current child stays.
        Integer childViewResId = null;

        switch (featuredBannerViewState) {
            case ERROR:
                childViewResId = R.id.header_discover_featured_banner_error;
                break;
            case LOADING:
                childViewResId = R.id.header_discover_featured_banner_loading;
                break;
            case VIEW_PAGER:
                childViewResId = R.id.header_discover_featured_banner_view_pager;
                break;
        }

        Integer viewFlipperChildIndex = getViewFlipperChildIndexFromResId(
                mBannerCarouselViewFlipper, childViewResId);

        if (viewFlipperChildIndex != null) {
            mBannerCarouselViewFlipper.setDisplayedChild(viewFlipperChildIndex);
        }
    }

    /**
     * Update page content view flipper.
     */
    private void updatePageContentViewFlipper(PageViewState pageViewState) {
        // Same mapping for the page flipper; LOADING is shown before non-silent loads, and
        // NO_CONNECTION is shown only by showNoConnectionView.
        Integer childViewResId = null;

        switch (pageViewState) {
            case EMPTY:
                childViewResId = R.id.discover_screen_empty;
                break;
            case LOADING:
                childViewResId = R.id.discover_screen_loading;
                break;
            case FOLLOWING:
                childViewResId = R.id.discover_screen_following;
                break;
            case NO_CONNECTION:
                childViewResId = R.id.discover_screen_no_connection;
                break;
        }

        Integer viewFlipperChildIndex = getViewFlipperChildIndexFromResId(mPageContentViewFlipper,
                childViewResId);

        if (viewFlipperChildIndex != null) {
            mPageContentViewFlipper.setDisplayedChild(viewFlipperChildIndex);
        }
    }

    /**
     * Get view flipper child index from view resource id.
     */
    private Integer getViewFlipperChildIndexFromResId(ViewFlipper viewFlipper, Integer childViewResId) {
        // Linear search that returns the index of the first child whose id equals the given id, so
        // an id on the third child gives 2; a null id or no match gives null, and callers then
        // leave the flipper as it is.
        Integer viewFlipperChildIndex = null;
        if (childViewResId != null) {
            for (int i = 0; i < viewFlipper.getChildCount(); i++) {
                View childView = viewFlipper.getChildAt(i);
                if (childViewResId.intValue() == childView.getId()) {
                    viewFlipperChildIndex = i;
                    break;
                }
            }
        }
        return viewFlipperChildIndex;
    }

    /**
     * Check if the screen opened after notification receive.
     */
    private void checkPushReceived() {
        // When a push opened the screen, its title replaces the action bar title when present.
        final PushInfoProxy pushInfoProxy =
                (PushInfoProxy) Model.instance().getProxy("push.info.proxy");
        if (pushInfoProxy.isPushReceived()) {
            final ScreenTypes screenType = pushInfoProxy.getType();
            final String target = screenType.getTarget();
            String pushTitle = screenType.getTitle();
            if (pushTitle != null) {
                setActionbarTitle(pushTitle);
            }
            Log.e(TAG, "target : " + target);
            // A following push on the following tab loads the list from the top and releases the
            // push; a featured push on the featured tab only releases it; any other pair leaves
            // the push info unreleased.
            if (screenType == ScreenTypes.DISCOVER_FOLLOWING &&
                    mCurrentMode == ModeEnum.FOLLOWING) {
                loadFollowingList(false, true);
                pushInfoProxy.release();
            } else if (screenType == ScreenTypes.DISCOVER_FEATURED
                    && mCurrentMode == ModeEnum.FEATURED) {
                pushInfoProxy.release();
            }
        }
    }


    /**
     * Create new instance of {@link DiscoverSectionFragment}.
     *
     * @param theMode The mode of this screen in the tab host (Followings or Featured).
     */
    public static DiscoverSectionFragment create(final ModeEnum theMode) {
        // The mode is kept in this field and in the arguments. A fragment built any other way
        // starts in FEATURED mode.
        final DiscoverSectionFragment page = new DiscoverSectionFragment();
        page.mCurrentMode = theMode;
        final Bundle args = new Bundle();
        args.putSerializable(KEY_ARG_MODE, theMode);
        page.setArguments(args);
        return page;
    }

    /**
     * Get base activity of the Discover Fragment.
     *
     * @return {@link BaseFragmentActivity} The parent activity.
     */
    private BaseFragmentActivity getBaseActivity() {
        // The hosting activity must be a BaseFragmentActivity, or this cast throws
        // ClassCastException.
        return (BaseFragmentActivity) getActivity();
    }

    /**
     * Init the adapter of the list view.
     *
     * @param theList The list that will use in the adapter.
     */
    private void initAdapter(final List<FeaturedFollowingVO> theList) {

        // The adapter and its open-bundle callback are created once and set on the list; later
        // calls only hand over the current list and notify it.
        if (mAdapter == null) {
            mAdapter = new DiscoverAdapter(getActivity(), new OnOpenBundle() {
                @Override
                public void openBundle(int theId, FeaturedFollowingVO vo) {
                    // Bundles owned by the signed-in user, matched by profile user id, go to
                    // openMyBundle in either mode; all others open by URL, and a null item opens
                    // nothing.
                    final ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy(
                            "profile.proxy");
                    //Verify if the user open his bundle for show with another style.
                    final int myId = proxy.getProfile().getUser_id();
                    if (vo != null) {
                        if (vo.getObjectOwnerId() != null) {
                            final int itemUserId = vo.getObjectOwnerId().intValue();
                            if (ModeEnum.FOLLOWING.equals(mCurrentMode) && myId == itemUserId) {
                                final long id = vo.getObjectId();
                                openMyBundle(id);
                                return;
                            }
                            if (ModeEnum.FEATURED.equals(mCurrentMode) && myId == itemUserId) {
                                final long id = vo.getObjectId();
                                openMyBundle(id);
                                return;
                            }
                        }
                        // Following mode takes the id from mFollowingList at position theId, so
                        // theId must be a valid index there; featured mode uses the item's own id.
                        if (mCurrentMode == ModeEnum.FOLLOWING) {
                            openBundleByUrl(BrireDor.URL.COUPON_FROM_USER_BUNDLE +
                                    mFollowingList.get(theId).getObjectId());
                        } else if (mCurrentMode == ModeEnum.FEATURED) {
                            openBundleByUrl(BrireDor.URL.COUPON_FROM_USER_BUNDLE +
                                    vo.getObjectId());
                        }
                    }
                }
            }, theList, mImageLoader, -1L);
            mAdapter.setOpenFrom(DiscoverAdapter.OPEN_FROM.DISCOVER_TAB);
            mListView.setAdapter(mAdapter);
            refreshAd();
        }

        // Runs on every result, so the adapter always holds the list that was just updated.
        mAdapter.setFeaturedList(theList);
        updateAdapter();
        getBaseActivity().onRefreshComplete();

    }

    /**
     * Load the banner carousel.
     */
    private void loadFeaturedBannerCarousel() {
        // Shows the banner spinner and sends the request with the profile's auth header; Retrofit
        // answers through success or failure on this fragment.
        updateFeaturedBannerViewFlipper(FeaturedBannerViewState.LOADING);
        ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        String authHeader = profileProxy.getAuthHeader();
        BrireDorRestClient.get().getBannerCarousel(authHeader, this);
    }

    /**
     * Load the featured page coupons and bundles.
     */
    private void loadFeaturedBeforeCursor(final boolean isShowFirstItemAfterUpdate) {

        // Ignored while any page load is running; otherwise requests the featured page before
        // mLastBeforeValueFeatured.
        if (!isDownloadInProcess) {
            LoadDiscoverStreamTask loadFeaturedTask = new LoadDiscoverStreamTask(
                    BrireDorWebApiAccessor.MY_ID_STRING,
                    DiscoverStreamNetworkOperation.DiscoveryPeriod.FEATURED, mLastBeforeValueFeatured) {
                @Override
                public void onResult(final List<FeaturedFollowingVO> result) {
                    final FragmentActivity fa = getActivity();

                    // A result that arrives after the activity is gone is dropped without touching
                    // views.
                    if (isActivityActive() && fa != null) {
                        // Lists, cursors and views change only on the UI thread.
                        fa.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (mFeaturedList == null) {
                                    mFeaturedList = new ArrayList<FeaturedFollowingVO>();
                                }

                                // The cursor is taken from the first item of the page. An empty or
                                // null page ends paging and hides the footer.
                                if (result != null && !result.isEmpty()) {
                                    // The cursor comes from the first item of the page: a page
                                    // whose first item has a cursor of 57 makes the next request
                                    // use 57, and a cursor of 0 hides the footer.
                                    updateLastFeaturedValue(result.size(), result.get(0)
                                            .getCursorBefore());
                                } else {
                                    mLastBeforeValueFeatured = Const.FEATURED_NO_ITEM_TO_LOAD;
                                    showLoadingFooter(false);
                                }

                                if (result != null) {
                                    // A null page adds nothing, yet the adapter is still notified
                                    // and the list view is still shown.
                                    mFeaturedList.addAll(result);
                                }

                                updateAdapter();
                                if (ModeEnum.FEATURED.equals(mCurrentMode)) {
                                    onFeaturedListResult(isShowFirstItemAfterUpdate);
                                }
                                // The flag clears only at the end of this runnable, after the list
                                // and cursor are updated.
                                isDownloadInProcess = false;
                            }
                        });

                    } else {
                        Log.d(TAG, "Activity already destroyed, Skiping update.");
                    }
                }

                @Override
                protected void onError(Exception ex) {
                    // With items already on screen a failure only shows a toast; with none, the
                    // page switches to the no-connection view, whose retry reloads featured.
                    if (isActivityActive() && getActivity() != null) {
                        isDownloadInProcess = false;
                        if (mFeaturedList != null && mFeaturedList.size() > 0) {
                            getBaseActivity().showTostMessage("No connection");
                        } else {
                            onErrorLoading(false, ex.getMessage());
                        }
                    } else {
                        Log.d(TAG, "Activity already destroyed, Skiping update.");
                    }
                }

            };
            isDownloadInProcess = true;
            loadFeaturedTask.execute();

        }
    }

    /**
     * Load the featured page coupons and bundles.
     */
    private void loadFeaturedList(final boolean isSilently, final boolean isShowFirstItemAfterUpdate) {

        // Full featured reload used by refresh and retry; when another load is running, it returns
        // before the banner reload too.
        if (mCurrentMode != ModeEnum.FEATURED || isDownloadInProcess) {
            return;
        }

        // load banner carousel
        loadFeaturedBannerCarousel();

        // Show the loading window
        if (!isSilently) {
            // Silent loads keep the current view instead of showing the spinner.
            updatePageContentViewFlipper(PageViewState.LOADING);
        }

        // Uses the featured cursor as the caller left it; refresh sets it back to -1 first.
        loadFeaturedBeforeCursor(isShowFirstItemAfterUpdate);

    }

    /**
     * Load the following list.
     */
    private void loadFollowingList(final boolean isSilently, final boolean isScrollTop) {

        // Ignored in featured mode or while any page load is running.
        if (mCurrentMode != ModeEnum.FOLLOWING || isDownloadInProcess) {
            return;
        }

        //show the loading window
        if (!isSilently) {
            updatePageContentViewFlipper(PageViewState.LOADING);
        }

        // Requests the following page before mLastBeforeValueFollowing.
        LoadDiscoverStreamTask loadFeaturedTask = new LoadDiscoverStreamTask(
                BrireDorWebApiAccessor.MY_ID_STRING,
                DiscoverStreamNetworkOperation.DiscoveryPeriod.FOLLOWING, mLastBeforeValueFollowing) {
            @Override
            public void onResult(final List<FeaturedFollowingVO> result) {

                final FragmentActivity fa = getActivity();

                // A result that arrives after the activity is gone is dropped.
                if (isActivityActive() && fa != null) {
                    fa.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Here the flag clears first, before the list and cursor change.
                            isDownloadInProcess = false;
                            if (mFollowingList == null) {
                                mFollowingList = new ArrayList<FeaturedFollowingVO>();
                            }

                            // The cursor and the list change only for a non-empty page; an empty
                            // or null page ends paging and hides the footer. The following-result
                            // step still runs, so an empty first page ends on the EMPTY view.
                            if (result != null && !result.isEmpty()) {
                                updateLastFollowingValue(result.size(), result.get(0)
                                        .getCursorBefore());

                                mFollowingList.addAll(result);
                            } else {
                                mLastBeforeValueFollowing = Const.FEATURED_NO_ITEM_TO_LOAD;
                                showLoadingFooter(false);
                            }

                            updateAdapter();


                            // Shows the list, or the EMPTY view when nothing has loaded.
                            if (ModeEnum.FOLLOWING.equals(mCurrentMode)) {
                                onFollowingResult(isScrollTop);
                            }

                        }
                    });

                } else {
                    Log.d(TAG, "Activity already destroyed, Skiping update.");
                }
            }

            @Override
            protected void onError(Exception ex) {
                // With items already on screen a failure only shows a toast; with none, the
                // no-connection view's retry reloads following.
                if (isActivityActive() && getActivity() != null) {
                    isDownloadInProcess = false;
                    if (mFollowingList != null && mFollowingList.size() > 0) {
                        getBaseActivity().showTostMessage("No connection");
                    } else {
                        onErrorLoading(true, ex.getMessage());
                    }
                } else {
                    Log.d(TAG, "Activity already destroyed, Skiping update.");
                }
            }
        };
        // Set just before the task starts, so a scroll event fired meanwhile cannot start a second
        // request.
        isDownloadInProcess = true;
        loadFeaturedTask.execute();
    }

    /**
     * Check if this screen is active and start the loading of the items.
     */
    public void onCheckIfSectionActive() {
        // The host must be a DiscoverFragmentActivity; only the tab it reports as active publishes
        // its list, which may still be null.
        final DiscoverFragmentActivity parent = (DiscoverFragmentActivity) getActivity();
        if (mCurrentMode == parent.getCurrentActiveTabMode()) {
            final FeaturedProxy proxy = (FeaturedProxy) Model.instance().getProxy
                    ("featured.proxy");
            if (mCurrentMode == ModeEnum.FOLLOWING) {
                proxy.setTempList(mFollowingList);
                // Following reloads here only when its list exists, is empty and the EMPTY view is
                // showing, as after an empty first page.
                if (mFollowingList != null && mFollowingList.size() == 0 && isPageContentViewStateEmpty()) {
                    loadFollowingList(false, true);
                }
            } else if (mCurrentMode == ModeEnum.FEATURED) {
                proxy.setTempList(mFeaturedList);
            }
        }
    }

    /**
     * On error in loading the items set this on the listView.
     */
    private void onErrorLoading(final boolean isFollowingLoading, final String theMessage) {

        // getActivity() must be non-null when this is called; the runnable checks again because
        // the activity can go away before it runs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    // The flag tells the retry button which list to reload.
                    showNoConnectionView(isFollowingLoading, theMessage);
                    getBaseActivity().onRefreshComplete();
                }

            }
        });
    }

    /**
     * The result of the load of featured list.
     */
    private void onFeaturedListResult(final boolean isShowFirstItemAfterUpdate) {
        // Does nothing once detached; otherwise it queues the view update on the UI thread.
        final FragmentActivity fa = getActivity();
        if (fa != null) {
            fa.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final FeaturedProxy proxy = (FeaturedProxy) Model.instance().getProxy
                            ("featured.proxy");
                    // Only the tab on screen publishes its list: rows open by position in it.
                    if (mCurrentMode == ((DiscoverFragmentActivity) fa).getCurrentActiveTabMode()) proxy.setTempList(mFeaturedList);
                    // Shows the list, binds the featured list to the adapter and, when asked,
                    // jumps to the first row.
                    updatePageContentViewFlipper(PageViewState.FOLLOWING);
                    initAdapter(mFeaturedList);
                    if (isShowFirstItemAfterUpdate) {
                        mListView.setSelection(0);
                    }
                }
            });
        }
    }

    /**
     * The result of the load of following list.
     */
    private void onFollowingResult(final boolean isScrollTop) {
        // getActivity() must be non-null here, as nothing guards it before the runnable is queued.
        final FragmentActivity fa = getActivity();
        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final FeaturedProxy proxy = (FeaturedProxy) Model.instance().getProxy
                        ("featured.proxy");
                // Only the active tab publishes its list, the same rule as in
                // onFeaturedListResult.
                if (mCurrentMode == ((DiscoverFragmentActivity) fa).getCurrentActiveTabMode()) proxy.setTempList(mFollowingList);
                updatePageContentViewFlipper(PageViewState.FOLLOWING);
                initAdapter(mFollowingList);
                if (isScrollTop) {
                    mListView.setSelection(0);
                }
                // Checked after binding, so an empty following list ends on the EMPTY view instead
                // of the list.
                if (mFollowingList.isEmpty()) {
                    updatePageContentViewFlipper(PageViewState.EMPTY);
                }
            }
        });
    }

    /**
     * On refresh of the list.
     */
    protected void onRefresh() {
        // Clears the current mode's list, notifies the adapter, puts the cursor back to -1 and
        // reloads silently, scrolling to the top.
        if (ModeEnum.FOLLOWING.equals(mCurrentMode)) {
            if (mFollowingList != null) {
                mFollowingList.clear();
            }
            updateAdapter();
            mLastBeforeValueFollowing = Const.DEFAULT_VALUE_TO_LOAD_FEATURED;
            loadFollowingList(true, true);
        } else if (ModeEnum.FEATURED.equals(mCurrentMode)) {
            if (mFeaturedList != null) {
                mFeaturedList.clear();
            }
            updateAdapter();
            mLastBeforeValueFeatured = Const.DEFAULT_VALUE_TO_LOAD_FEATURED;
            // Featured refresh also reloads the banner, through loadFeaturedList.
            loadFeaturedList(true, true);
        }
    }

    private void openBundleByUrl(String theBundleUrl) {
        // Opens BundlesActivity for a bundle that is not the user's own, passing the bundle URL as
        // an extra.
        Log.d(TAG, "theBundleUrl: " + theBundleUrl);
        Intent intent = new Intent(getActivity(),
                BundlesActivity.class);
        intent.putExtra("extra.is.bunle.my", false);
        intent.putExtra("extra.bunle.url", theBundleUrl);
        startActivityForResult(intent, 122);
    }

    /**
     * The long id is narrowed to int, so ids beyond the int range wrap before being set on the app
     * observable.
     */
    private void openMyBundle(long theId) {
        ((BrireDorApp) getActivity().getApplication()).getBrireDorObservable().setBundleId((int) theId);
        ((BrireDorApp) getActivity().getApplication()).getBrireDorObservable()
                .setValue(102);
    }

    private void refreshAd() {
    }


    /**
     * Posts the visibility change to the UI thread; the shown callers only ever hide the footer.
     */
    private void showLoadingFooter(final boolean isShow) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFooterProgressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Switches to the no-connection view and sets a new retry listener each time, bound to the
     * mode that failed, replacing the earlier one.
     */
    private void showNoConnectionView(final boolean isFollowing, final String theMessage) {
        updatePageContentViewFlipper(PageViewState.NO_CONNECTION);

        mRootView.findViewById(R.id.buttonTryAgain).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFollowing) {
                    loadFollowingList(false, true);
                } else {
                    loadFeaturedList(false, true);
                }
            }
        });

        // The error text is looked up inside the page flipper and set to the message of the
        // failure.
        TextView textViewErrorMessage = (TextView) mPageContentViewFlipper.findViewById(R.id
                .textErrorMessage);
        textViewErrorMessage.setText(theMessage);
    }

    /**
     * Does nothing before the adapter exists; otherwise posts notifyDataSetChanged to the UI
     * thread.
     */
    private void updateAdapter() {
        if (mAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * A non-empty page adopts its cursor, and a cursor of 0 hides the footer so paging stops; for
     * example a page of 20 with cursor 0 ends the featured stream.
     */
    private void updateLastFeaturedValue(int theListSize, int theValue) {
        if (theListSize > 0) {
            mLastBeforeValueFeatured = theValue;
            if (mLastBeforeValueFeatured == Const.FEATURED_NO_ITEM_TO_LOAD) {
                showLoadingFooter(false);
            }
        } else {
            showLoadingFooter(false);
        }
    }

    /**
     * Same rule for the following cursor, but the footer spinner is hidden directly, since its
     * caller already runs on the UI thread.
     */
    private void updateLastFollowingValue(int theListSize, int theValue) {
        View loading = mFooter.findViewById(R.id.progressBarLoading);
        if (theListSize > 0) {
            mLastBeforeValueFollowing = theValue;
            if (mLastBeforeValueFollowing == Const.FEATURED_NO_ITEM_TO_LOAD) {
                loading.setVisibility(View.GONE);
            }
        } else {
            loading.setVisibility(View.GONE);
        }
    }
}
