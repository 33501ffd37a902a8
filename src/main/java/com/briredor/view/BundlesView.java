/*
 * Shows bundles in an Android ListView, either the current user's bundles read from the shared
 * bundles proxy or another user's bundles passed in and reloaded by user id. The constructor used
 * fixes the refresh mode, and both onRefresh and delete then either fetch updates and re-read the
 * proxy, or reload that user's bundles, posting results to the UI thread before signalling the
 * stored completion listener. Adapter selection, open and long-press events are forwarded to an
 * outside OnSelectionCountListener. An empty list is replaced by one of two placeholder views,
 * whose ViewStubs are inflated on first show.
 */
package com.briredor.view;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.ls.model.AppSettings;
import com.ls.model.Model;
import com.briredor.adapters.CouponBundlesAdapter;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.BundleDelete;
import com.briredor.api.webmodels.BundleUnFollow;
import com.briredor.api.webmodels.Updates;
import com.briredor.enums.CouponsViewStateEnum;
import com.briredor.interfaces.OnSelectionCountListener;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.bundles.BundlesProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.loader.LoadUpdatesTask;
import com.briredor.model.loader.LoadUsersBundlesTask;
import com.briredor.snipsnapapp.CouponsActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.Log;
import com.briredor.utils.Refreshable;
import com.briredor.utils.RefreshableHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class manage for show bundle in UI
 */
public final class BundlesView implements Refreshable, CouponsActivity.CouponsSelectionAction {
    private static final String TAG = BundlesView.class.getSimpleName();

    private ImagesLoader mImageLoader;
    private OnSelectionCountListener mSelectionListener;
    /**
     * Stays null until changeState is first called, so getActualState returns null before then.
     */
    private CouponsViewStateEnum mState;
    private View mView;
    private ListView mListView;
    private CouponBundlesAdapter mAdapter;
    /**
     * Backs the adapter; in other-user mode index 0 holds a separator entry with id -1 that is not
     * a bundle, so positions count it.
     */
    private List<BundleVO> mListBundle;
    private Context mContext;
    private long mUserId;
    private boolean mIsOtherCoupon;
    /**
     * Stored by each onRefresh and reused when delete reloads, so it stays null until the first
     * refresh.
     */
    private OnRefreshCompleteListener mOnRefreshCompleteListener;
    /**
     * Set only by the constructors and never changed afterwards.
     */
    private RefreshMode mRefreshMode;
    private enum RefreshMode {
        LOAD_UPDATES, LOAD_BUNDLES
    };

    @Override
    public void onRefresh(OnRefreshCompleteListener listener) {
        mOnRefreshCompleteListener = listener;
        if (mRefreshMode == RefreshMode.LOAD_BUNDLES) {
            doLoadBundles();
        } else if (mRefreshMode == RefreshMode.LOAD_UPDATES) {
            doLoadUpdates();
        }
    }
    
    /**
     * Own-bundles mode: mAdapter is still null here, so initBundlesList creates the adapter from
     * the proxy's bundles.
     */
    public BundlesView(View theView, ImagesLoader imageLoader) {
        this.mImageLoader = imageLoader;
        mView = theView;
        mIsOtherCoupon = false;
        mContext = theView.getContext();
        mListBundle = new ArrayList<BundleVO>();
        mRefreshMode = RefreshMode.LOAD_UPDATES;
        mListView = (ListView) mView.findViewById(R.id.listViewBundles);
        initBundlesList();
        checkIsShowBundleList();
    }
    
    /**
     * Other-user mode inserts the separator into the caller's own list, so a list of 3 bundles
     * becomes 4 and the former first bundle moves to index 1; that list is never empty, so no
     * placeholder check is made.
     */
    public BundlesView(View theView, List<BundleVO> bundleList, ImagesLoader imageLoader, long userId) {
        this.mImageLoader = imageLoader;
        mView = theView;
        mIsOtherCoupon = true;
        mContext = theView.getContext();
        mUserId = userId;
        mListView = (ListView) mView.findViewById(R.id.listViewBundles);
        mRefreshMode = RefreshMode.LOAD_BUNDLES;
        BundleVO myBunleSeperator = new BundleVO();
        myBunleSeperator.setId(-1L);
        myBunleSeperator.setTitle("  ");
        myBunleSeperator.setIsBundle(false);
        bundleList.add(0, myBunleSeperator);
        mListBundle = bundleList;
        initUserBundle();
    }
    
    /**
     * Fetches mUserId's bundles, prepends the same separator as the constructor and builds a fresh
     * adapter; on error the current list is kept and only completion is signalled.
     */
    private void doLoadBundles() {
        LoadUsersBundlesTask task = new LoadUsersBundlesTask(mUserId) {
            @Override
            protected void onResult(final List<BundleVO> result) {
                BundleVO myBunleSeperator = new BundleVO();
                myBunleSeperator.setId(-1L);
                myBunleSeperator.setTitle("  ");
                myBunleSeperator.setIsBundle(false);
                result.add(0, myBunleSeperator);
                // The task reports off the UI thread; posting to the view moves the list swap,
                // the adapter rebuild and the completion call onto it.
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListBundle = result;
                        initUserBundle();
                        RefreshableHelper.onRefreshCompleteSafe(mOnRefreshCompleteListener);
                    }
                });
            }
            
            @Override
            protected void onError(Exception ex) {
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        RefreshableHelper.onRefreshCompleteSafe(mOnRefreshCompleteListener);
                    }
                });
            }
        };
        task.execute();
    }
    
    /**
     * The Updates result is not read here; the task is given the last update time, and afterwards
     * the proxy is re-read, with the completion listener called before the list is rebuilt.
     */
    private void doLoadUpdates() {
        String timestamp = AppSettings.getLastUpdateTime(mContext);
        LoadUpdatesTask updatesTask = new LoadUpdatesTask(mContext, timestamp) {
            @Override
            public void onResult(Updates result) {
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        RefreshableHelper.onRefreshCompleteSafe(mOnRefreshCompleteListener);
                        initBundlesList();
                        checkIsShowBundleList();
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        RefreshableHelper.onRefreshCompleteSafe(mOnRefreshCompleteListener);
                        checkIsShowBundleList();
                    }
                });
            }
        };
        updatesTask.execute();
    }
    
    /**
     * Builds a new adapter on every call, unlike initBundlesList, which reuses an existing one.
     */
    private void initUserBundle() {
        mListView = (ListView) mView.findViewById(R.id.listViewBundles);
        mAdapter = new CouponBundlesAdapter(mContext, mListBundle, bunlesEventLisener, mImageLoader, mOnLongClickListener);
        mAdapter.setOthersCoupon(mIsOtherCoupon);
        mListView.setOnScrollListener(mAdapter);
        mListView.setAdapter(mAdapter);
        mListView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Checks mListBundle rather than the adapter: empty shows the discover placeholder, otherwise
     * both placeholders are hidden.
     */
    private void checkIsShowBundleList() {
        Log.d(TAG, "listBundle.isEmpty(): " + mListBundle.isEmpty());
        if (mListBundle.isEmpty()) {
            hideEmptyContentView();
            showNullContentView();
        } else {
            hideEmptyContentView();
            hideNullContentView();
        }
    }
    
    /**
     * Checking for empty view on Bundles tab
     */
    public void checkEmptyBundlesView() {
        if (mAdapter != null && mAdapter.getCount() == 0) {
            hideNullContentView();
            showEmptyContentView();
        } else {
            hideEmptyContentView();
        }
    }
    
    public void setSelectionChangedListener(OnSelectionCountListener theListener) {
        mSelectionListener = theListener;
    }
    
    /**
     * openBundleById calls mSelectionListener without a null check, so setSelectionChangedListener
     * must run before a bundle can be opened.
     */
    OnSelectionCountListener bunlesEventLisener = new OnSelectionCountListener() {
        
        @Override
        public void openStorePosition(int thePosition) {
        }
        
        @Override
        public void openBundleById(BundleVO theBundleVO) {
            mSelectionListener.openBundleById(theBundleVO);
        }
        
        @Override
        public void onSelectionCountChanged(int theCount) {
            updateButtonsTitles(theCount);
        }
        
        @Override
        public void onCouponsStateChanged(CouponsViewStateEnum theState) {
            
        }
    };
    
    /**
     * Returning true consumes the long press after asking the outer listener to enter edit mode.
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mSelectionListener != null) {
                mSelectionListener.onCouponsStateChanged(CouponsViewStateEnum.EDIT_MODE);
            }
            return true;
        }
    };
    
    /**
     * Before the first show the id resolves to a ViewStub, which is inflated and the inflated view
     * made visible.
     */
    private void showNullContentView() {
        mListView.setVisibility(View.GONE);
        View nullContent = mView.findViewById(R.id.discover_screen_empty);
        if (nullContent instanceof ViewStub) {
            View nullContentView = ((ViewStub) nullContent).inflate();
            nullContentView.setVisibility(View.VISIBLE);
        } else {
            nullContent.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * A still-uninflated stub shows nothing, so only a real view needs hiding.
     */
    private void hideNullContentView() {
        mListView.setVisibility(View.VISIBLE);
        View nullContent = mView.findViewById(R.id.discover_screen_empty);
        if (!(nullContent instanceof ViewStub)) {
            nullContent.setVisibility(View.GONE);
        }
    }
    
    private void showEmptyContentView() {
        mListView.setVisibility(View.GONE);
        View emptyContent = mView.findViewById(R.id.emptyContentView);
        if (emptyContent instanceof ViewStub) {
            View nullContentView = ((ViewStub) emptyContent).inflate();
            nullContentView.setVisibility(View.VISIBLE);
        } else {
            emptyContent.setVisibility(View.VISIBLE);
        }
    }
    
    private void hideEmptyContentView() {
        mListView.setVisibility(View.VISIBLE);
        View emptyContent = mView.findViewById(R.id.emptyContentView);
        if (!(emptyContent instanceof ViewStub)) {
            emptyContent.setVisibility(View.GONE);
        }
    }
    
    /**
     * Reads getBundles from the proxy; the first call creates the adapter, later calls only hand
     * it the new list.
     */
    public void initBundlesList() {
        BundlesProxy proxy = (BundlesProxy) Model.instance().getProxy("bundles.proxy");
        mListBundle = proxy.getBundles();
        if (mAdapter == null) {
            mAdapter = new CouponBundlesAdapter(mContext, mListBundle, bunlesEventLisener, mImageLoader, mOnLongClickListener);
            mListView.setOnScrollListener(mAdapter);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setList(mListBundle);
        }
        checkIsShowBundleList();
    }
    
    /**
     * Uses getAllBundles, not getBundles as initBundlesList does, and replaces mListBundle too.
     */
    public void updateList() {
        BundlesProxy proxy = (BundlesProxy) Model.instance().getProxy("bundles.proxy");
        mListBundle = proxy.getAllBundles();
        mAdapter.setList(mListBundle);
    }
    
    /**
     * The passed list goes to the adapter only; mListBundle is untouched, so getBundleVO,
     * getBundleById and delete still see the old list.
     */
    public void updateList(List<BundleVO> bundleList) {
        mAdapter.setList(bundleList);
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Throws IndexOutOfBoundsException for a position outside the list; in other-user mode
     * position 0 is the separator.
     */
    public BundleVO getBundleVO(int thePosition) {
        return mListBundle.get(thePosition);
    }
    
    /**
     * Matches on server id, not the local id, and returns the first match or null when none
     * matches.
     */
    public BundleVO getBundleById(int theBunbleId) {
        BundleVO myResult = null;
        if (mListBundle == null) {
            BundlesProxy proxy = (BundlesProxy) Model.instance().getProxy("bundles.proxy");
            mListBundle = proxy.getAllBundles();
        }
        for (BundleVO myItem : mListBundle) {
            if (myItem.getServerId() == theBunbleId) {
                myResult = myItem;
                break;
            }
        }
        
        return myResult;
    }
    
    /**
     * Both listed modes clear every check mark; any other value skips the clearing but is still
     * passed to the adapter.
     */
    public void changeState(CouponsViewStateEnum theState) {
        this.mState = theState;
        switch (theState) {
            case NORMAL_MODE:
                updateListSelections();
                break;
            case EDIT_MODE:
                updateListSelections();
                break;
        }
        mAdapter.setState(mState);
        mAdapter.notifyDataSetChanged();
    }

    public CouponsViewStateEnum getActualState() {
        return mState;
    }
    
    /**
     * Clears the flag on every entry, the separator included.
     */
    private void updateListSelections() {
        for (int i = 0; i < mListBundle.size(); i++) {
            mListBundle.get(i).setChecked(false);
        }
    }
    
    private void updateButtonsTitles(int theCount) {
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionCountChanged(theCount);
        }
    }
    
    @Override
    public void addToBundle() {
    }
    
    /**
     * Removes every checked bundle, collecting local ids for the proxy and sending a server-id
     * update per bundle; for example, three checked with one owned gives one BundleDelete, two
     * BundleUnFollow and three ids to deleteBundles.
     */
    @Override
    public void delete() {
        List<Long> listId = new ArrayList<Long>();
        UpdatesService updateService = UpdatesService.getSerivce();
        Iterator<BundleVO> iterator = mListBundle.iterator();
        while (iterator.hasNext()) {
            BundleVO bundle = iterator.next();
            if (bundle.isChecked()) {
                Log.i(TAG, bundle.toString());
                listId.add(bundle.getId());
                // Removing through the iterator lets the loop drop entries without a
                // ConcurrentModificationException.
                iterator.remove();
                if(bundle.isMyBundle())
                {
                	updateService.sendUpdate(new BundleDelete(String.valueOf(bundle.getServerId())));
                	// Owned bundles get only the delete update, never an unfollow as well.
                	continue;
                }
                updateService.sendUpdate(new BundleUnFollow(String.valueOf(bundle.getServerId())));
                
            }
        }
        // The adapter gets the list before the proxy deletion and the reload below.
        mAdapter.setList(mListBundle);
        BundlesProxy proxy = (BundlesProxy) Model.instance().getProxy("bundles.proxy");
        proxy.deleteBundles(listId);
        if (mSelectionListener != null) {
            mSelectionListener.onCouponsStateChanged(CouponsViewStateEnum.NORMAL_MODE);
        }
        // The reload signals the listener stored by the last onRefresh, if any.
        if (mRefreshMode == RefreshMode.LOAD_BUNDLES) {
            doLoadBundles();
        } else {
            doLoadUpdates();
        }
    }

    /**
     * Returns the live backing list, so changes by the caller affect this view.
     */
    public List<BundleVO> getBundleList() {
        return mListBundle;
    }
}
