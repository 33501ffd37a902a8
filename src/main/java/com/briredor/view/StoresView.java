package com.briredor.view;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ls.model.Model;
import com.briredor.adapters.StoresAdapter;
import com.briredor.interfaces.OnSelectionCountListener;
import com.briredor.model.database.StoreDao;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.loader.LoadStoresTask;
import com.briredor.model.store.StoreDisplayable;
import com.briredor.model.store.StoreProxy;
import com.briredor.model.store.StoreVO;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.CouponsViewSnipButtonHelper;
import com.briredor.utils.Log;
import com.briredor.utils.Refreshable;
import com.briredor.utils.RefreshableHelper;

import java.util.List;

/**
 * StoresView - handles display of the store list view.
 * 
 */
public final class StoresView implements Refreshable{

    private static final String TAG = StoresView.class.getSimpleName();

    /**
     * NORMAL reloads the stores for "me" and rewrites the local store table. WITH_USER_ID loads
     * the stores of mUserId and only swaps the displayed list, leaving the database as it is.
     */
    private enum RefreshMode {
        NORMAL,WITH_USER_ID
    }
    /**
     * Instance of the view
     */
    private View mView;

    private OnSelectionCountListener mSelectionCount;

    private List<StoreDisplayable> mSortedList;

    private ListView mListView;

    private Context mContext;

    private ImagesLoader mLoader;

    private long mUserId;
    
    private RefreshMode mRefreshMode;
    
    /**
     * Constructor.
     * 
     * @param theView
     *            - The instance of the view.
     * @param theSelection
     *            - The instance of the selection count
     */
    public StoresView(final View theView, final OnSelectionCountListener theSelection) {
        mView = theView;
        mContext = mView.getContext();
        mSelectionCount = theSelection;
        mLoader = ImagesLoader.shared(mContext);
        mListView = (ListView) mView.findViewById(R.id.listViewStores);
        mRefreshMode = RefreshMode.NORMAL;
        
        CouponsViewSnipButtonHelper.showSnipCouponButton(mContext, mView);
        
        initList();
        
        // Must follow initList, which is what assigns mSortedList.
        checkIsShowStoteList();
    }
    
    /**
     * Constructor.
     * @param theRootView The root view
     * @param list The stores to display
     * @param userId The user whose stores are loaded on refresh
     */
    public StoresView(final View theRootView, List<StoreDisplayable> list, final long userId) {
        mUserId = userId;
        mView = theRootView;
        mContext = mView.getContext();
        mSortedList = list;
        mLoader = ImagesLoader.shared(mContext);
        CouponsViewSnipButtonHelper.showSnipCouponButton(mContext, mView);
        
        this.initListView();
        
        // This constructor takes no selection listener, so the adapter receives a null
        // mSelectionCount.
        StoresAdapter adapter = new StoresAdapter(mContext, mSortedList, mLoader,
                mSelectionCount);

        mListView.setAdapter(adapter);
        
        checkIsShowStoteList();
    }
    
    /**
     * Besides finding the list, this switches refresh to WITH_USER_ID, so onRefresh loads by
     * mUserId instead of "me".
     */
    private void initListView(){
        mListView = (ListView) mView.findViewById(R.id.listViewStores);
        mRefreshMode = RefreshMode.WITH_USER_ID;
    }

    /**
     * Needs mSortedList to be set, and both constructors assign it before calling this. An empty
     * list hides the list view and shows the empty-screen view instead.
     */
    private void checkIsShowStoteList() {
        if (mSortedList.isEmpty()) {
            showNullContentView();
        } else {
            hideNullContentView();
        }
    }

    /**
     * Initialize the list and set the adapter.
     */
    private void initList() {
        // Each call replaces mSortedList with the proxy's current stores and builds a fresh
        // adapter.
        StoreProxy proxy = (StoreProxy) Model.instance().getProxy(StoreProxy.NAME);

        mSortedList = proxy.getAllDisplayable();

        StoresAdapter adapter = new StoresAdapter(mContext, mSortedList, mLoader,
                mSelectionCount);

        mListView.setAdapter(adapter);
    }

    /**
     * Replace the store list and reset the adapter.
     * 
     * @param storeList - List of store.
     */
    public void updateList(final List<StoreDisplayable> storeList) {
        // storeList must not be null; its size is read here.
        Log.d(TAG, "list size : " + storeList.size());
        mSortedList = storeList;
        StoresAdapter adapter = new StoresAdapter(mContext, storeList, mLoader,
                mSelectionCount);

        mListView.setAdapter(adapter);

    }

    /**
     * Set event click on store item.
     * 
     * @param theOnItemClickListener
     *            - An instance of the event handle.
     */
    public void setListEvent(final AdapterView.OnItemClickListener theOnItemClickListener) {
        mListView.setOnItemClickListener(theOnItemClickListener);
    }

    /**
     * Return whether the store at the given position is storen.
     * 
     * @param thePosition
     *            - The position in the list.
     * 
     * @return boolean - Is yes store.
     */
    public boolean isStoren(final int thePosition) {
        // thePosition indexes mSortedList; a value outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return mSortedList.get(thePosition).isStoren();
    }

    /**
     * Return the store at the given position.
     * 
     * @param thePosition - The order of the store in the list.
     * 
     * @return StoreDisplayable - An instance of the StoreDisplayable object.
     */
    public StoreDisplayable getStore(final int thePosition) {
        return mSortedList.get(thePosition);
    }

    private void showNullContentView() {
        mView.findViewById(R.id.listViewStores).setVisibility(View.GONE);
        View nullContent = mView.findViewById(R.id.discover_screen_empty);
        // The first call inflates the stub. Once the id resolves to an ordinary view, later calls
        // only make it visible.
        if (nullContent instanceof ViewStub) {
            View nullContentView = ((ViewStub) nullContent).inflate();
            nullContentView.setVisibility(View.VISIBLE);
        } else {
            nullContent.setVisibility(View.VISIBLE);
        }
        showSnipCouponButton();
    }
    
    private void hideNullContentView() {
        mView.findViewById(R.id.listViewStores).setVisibility(View.VISIBLE);
        View nullContent = mView.findViewById(R.id.discover_screen_empty);
        // A stub that was never inflated has nothing to hide
        if (!(nullContent instanceof ViewStub)) {
            nullContent.setVisibility(View.GONE);
        }
    }

    /**
     * Touches widgets, so call it on the UI thread; it also re-evaluates the empty-screen state.
     */
    public void updateStoreList() {
        initList();
        checkIsShowStoteList();
    }
    
    /**
     * Hide the snip coupon button.
     * 
     */
    public void hideSnipCouponButton() {
        CouponsViewSnipButtonHelper.hideSnipCouponButton(mView);
    }

    public void showSnipCouponButton() {
        CouponsViewSnipButtonHelper.showSnipCouponButton(mContext, mView);
    }

    @Override
    public void onRefresh(OnRefreshCompleteListener onRefreshCompleteListener) {
        if (mRefreshMode == RefreshMode.NORMAL) {
            LoadStoresTask loadTask = new LoadStoresTask("me") {
                @Override
                protected void onResult(List<StoreVO> result) {
                    // The table is cleared and refilled before the posted initList runs, because
                    // initList reads stores back through StoreProxy rather than from result.
                    StoreDao dao = new StoreDao();
                    dao.deleteAllSafe();
                    dao.saveDataSafe(result);
                    // Widget changes are posted to the view's thread, together with the completion
                    // callback.
                    mView.post(new Runnable() {
                        @Override
                        public void run() {
                            initList();
                            checkIsShowStoteList();
                            RefreshableHelper.onRefreshCompleteSafe(onRefreshCompleteListener);
                        }
                    });
                }

                @Override
                protected void onError(Exception ex) {
                    // The listener is completed on error too, so a failed load still ends the
                    // refresh.
                    mView.post(new Runnable() {
                        @Override
                        public void run() {
                            RefreshableHelper.onRefreshCompleteSafe(onRefreshCompleteListener);
                        }
                    });
                }
            };

            loadTask.execute();
        } else if (mRefreshMode == RefreshMode.WITH_USER_ID) {
            LoadStoresTask loadTask = new LoadStoresTask(String.valueOf(mUserId)) {
                @Override
                protected void onResult(List<StoreVO> result) {
                    final List<StoreDisplayable> sortedResultList = StoreProxy.getStoreDisplayble(result);
                    // updateList assigns the list on the view's thread together with the adapter,
                    // so getStore and isStoren index the displayed list.
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            updateList(sortedResultList);
                            checkIsShowStoteList();
                            RefreshableHelper.onRefreshCompleteSafe(onRefreshCompleteListener);
                        }
                    });
                }

                @Override
                protected void onError(Exception ex) {
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            RefreshableHelper.onRefreshCompleteSafe(onRefreshCompleteListener);
                        }
                    });
                }
            };
            loadTask.execute();
        }
    }
}
