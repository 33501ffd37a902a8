/*
 * Shows the coupons of one store in a ListView and lets the user search them, select them, delete
 * them or move them to a bundle. initCoupons, reached through setStore, loads the store's coupons
 * from the coupons proxy into mList and attaches a new CouponsAdapter. It also records the store
 * id that search, search collapse and delete reuse to reload. Selection runs through changeState:
 * EDIT_MODE clears every check and hides the snip button, NORMAL_MODE shows it, and each call
 * pushes the state to the adapter and refreshes it. Selection counts it receives are forwarded to
 * an optional external listener.
 */
package com.briredor.view;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.ls.model.Model;
import com.briredor.adapters.CouponsAdapter;
import com.briredor.enums.CouponsViewStateEnum;
import com.briredor.interfaces.OnItemLongClickedListener;
import com.briredor.interfaces.OnSelectionCountListener;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.coupons.CouponDisplayable;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.store.StoreDisplayable;
import com.briredor.snipsnapapp.CouponsActivity;
import com.briredor.snipsnapapp.MoveToBundleActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.CouponsViewSnipButtonHelper;
import com.briredor.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Controls the coupon detail of a given store entry
 * @class StoresDetailView
 * @package com.briredor.view
 */
public final class StoresDetailView implements  
        OnSelectionCountListener, CouponsActivity.CouponsSelectionAction {
    
    private static final String TAG = StoresDetailView.class.getSimpleName();
    private View mView;    
    private ListView mListView;
    private Activity mActivity;
    private CouponsAdapter mAdapter;
    /**
     * Read only by initList; initCoupons records its id in mStoreID instead.
     */
    private long mStoreId;
   
    private ImagesLoader mImagesLoader;
    /**
     * Store id last loaded by initCoupons; search filtering, search collapse and deletion all
     * reload by this id.
     */
    private long mStoreID;

    public SearchView.OnQueryTextListener searchOnQueryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting adds nothing, because filtering already happens on each text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Trims and lowercases with Locale.US to match the case folding in
            // filterCouponDislpauableList; for example, "  Pizza " becomes "pizza".
            String inputText = newText.trim().toLowerCase(Locale.US);
            updateList(inputText);
            return false;
        }

    };

    public MenuItem.OnActionExpandListener searchOnActionExpandListener = new MenuItem.OnActionExpandListener() {

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            // Reloads the full store list with a fresh adapter, which undoes any filter; returning
            // true lets the collapse go ahead.
            initCoupons(mStoreID);
            return true;
        }

    };
    
    /**
     * Listeners
     */
    private OnSelectionCountListener mSelectionListener;
    
    /**
     * Current view state used to update the ui .
     */
    private CouponsViewStateEnum mState;
    /**
     * Long press callback, for callbacks when long press was made on the list
     */
    private OnItemLongClickedListener mOnItemLongClickedListener = new OnItemLongClickedListener() {
        
        @Override
        public void onItemLongClick(int position) {            
            // Only reports EDIT_MODE to the external listener; this view's own mState is not
            // changed here.
            if(mSelectionListener != null){
                mSelectionListener.onCouponsStateChanged(CouponsViewStateEnum.EDIT_MODE);
            }
        }
    };

    /**
     * Coupons loaded for the current store. Delete and bundle moves read the checked flags from
     * these objects, and search filtering hands the adapter a separate list without replacing this
     * one.
     */
    private List<CouponDisplayable> mList;

    @Override
    public void delete() {
        doDelete();
        // doDelete reloads the list and builds a new adapter, so changeState runs after it to
        // apply NORMAL_MODE to that new adapter.
        changeState(CouponsViewStateEnum.NORMAL_MODE);
    }    

    @Override
    public void addToBundle() {
        openMoveToBundle();        
    }
   
    /**
     * Opens the move to bundle activity so the user can move/put it into a bundle container.
     */
    private void openMoveToBundle() {

        // Nothing happens if the list is empty, or, below, if no coupon is checked.
        if (mList.isEmpty()) {
            return;
        }

        List<String> listId = new ArrayList<String>();
        int size = mList.size();
        CouponDisplayable coupon;
        for (int i = 0; i < size; i++) {
            coupon = mList.get(i);
            if (coupon.isChecked()) {
                listId.add(coupon.getGuid());
            }
        }

        if (listId.isEmpty()) {
            return;
        }

        // NORMAL_MODE does not clear checks (only EDIT_MODE does), and the ids are already copied
        // into listId.
        changeState(CouponsViewStateEnum.NORMAL_MODE);
        CouponsProxy couponsProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
        // The ids are handed over through the proxy; the intent carries no extras.
        couponsProxy.setTempListCouponId(listId);

        // The root view's context is cast to Activity, so it must be one; the result comes back
        // under request code 103.
        Intent intent = new Intent(mView.getContext(), MoveToBundleActivity.class);
        ((Activity) mView.getContext()).startActivityForResult(intent, 103);
    }
    
    /**
     * Executes the deletion of a list of List<CouponDisplayable> entries, coupons.
     */
    private void doDelete() {
        
        List<String> listToDelete = new ArrayList<String>();
        
        //look at each element and check if it is selected, then we have our list to delete.
        int size = mList.size();
        CouponDisplayable coupon;
       
        for (int i = 0; i < size; i++) {            
            coupon = mList.get(i);
            if(coupon.isChecked()){
                listToDelete.add(coupon.getGuid());
            }
        }
        
        Log.d(TAG, "list to delete size: " + listToDelete.size());
        // and now execute deletion.
        CouponsProxy couponsProxy = (CouponsProxy)Model.instance().getProxy("coupons.proxy");        
        // Runs even when nothing is checked, passing an empty list.
        couponsProxy.deleteCoupons(listToDelete);
        // Rebuilds mList and the adapter from the proxy so the list reflects the deletion.
        initCoupons(mStoreID);
        if(mSelectionListener != null){
            mSelectionListener.onCouponsStateChanged(CouponsViewStateEnum.NORMAL_MODE);
        }
    }

    /**
     * Constructor
     */
    public StoresDetailView(View theRoorView, Activity theActivity, ImagesLoader theImageLoader) {
        mImagesLoader = theImageLoader;
        mView = theRoorView;
        mActivity=theActivity;
        // Starts in NORMAL_MODE with the snip button shown; coupons for a store are shown only
        // after setStore.
        mState = CouponsViewStateEnum.NORMAL_MODE;        
        initList();
        CouponsViewSnipButtonHelper.showSnipCouponButton(mActivity, mView);
    }

    public CouponsViewStateEnum getActualState() {
        return mState;
    }

    public void setSelectionChangedListener(OnSelectionCountListener theListener) {
        mSelectionListener = theListener;
    }

    public void enterSelectionMode() {
        // The adapter state is also set again inside changeState.
        mAdapter.setState(CouponsViewStateEnum.EDIT_MODE);        
        changeState(CouponsViewStateEnum.EDIT_MODE);
    }

    public void changeState(CouponsViewStateEnum theState) {
        mState = theState;
        switch (theState) {
            case NORMAL_MODE:
                showSnipCouponButton();
                break;
            case EDIT_MODE:
                /*
                 * In edit mode we make sure to reset the current entries
                 * selection.
                 */
                updateListSelections();
                // Checks are cleared before the adapter refresh at the end, so the list redraws
                // with nothing selected.
                hideSnipCouponButton();
                break;
            // Any other state only updates mState and the adapter.
            default:
                break;
        }
        
        mAdapter.setState(mState);        
        mAdapter.notifyDataSetChanged();        
    }

    /**
     * Updates the current list selections into unselected.
     */
    private void updateListSelections() {
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            mList.get(i).setChecked(false);
        }
    }
    
    
    /**
     * Sets the list.
     */
    private void initList() {
        ListView listView = (ListView) mView.findViewById(android.R.id.list);
        
        CouponsProxy couponsProxy = (CouponsProxy)Model.instance().getProxy("coupons.proxy");
        // Loads by mStoreId, which is a different field from the mStoreID that initCoupons sets.
        mList = couponsProxy.getCouponByStoreId(mStoreId);
        final View linew = mView.findViewById(R.id.layoutNoCoupons);
        listView.setEmptyView(linew);
        
        // The empty view is attached here but no adapter is set; initCoupons replaces mAdapter and
        // attaches it to the list.
        mAdapter = new CouponsAdapter(mActivity, mList, this,null, mOnItemLongClickedListener, mImagesLoader,mView);
    }

    /**
     * Sets the store that was selected in the default stores view.
     * 
     * @param theStore
     */
    public void setStore(StoreDisplayable theStore) {
        initCoupons(theStore.getId());
    }

    /**
     * Gets the coupons by given store id.
     * 
     * @param theStoreId
     */
    private void initCoupons(final long theStoreId) {
        // The id is stored first so that later reloads use this store.
        mStoreID=theStoreId;
        mListView = (ListView) mView.findViewById(android.R.id.list);
        CouponsProxy couponsProxy = (CouponsProxy)Model.instance().getProxy("coupons.proxy");
        mList = couponsProxy.getCouponByStoreId(theStoreId);
        mAdapter = new CouponsAdapter(mActivity, mList, this,null ,mOnItemLongClickedListener, mImagesLoader , mView);
        // Each call builds a new adapter, which also acts as the list's scroll listener.
        mListView.setOnScrollListener(mAdapter);
        mListView.setAdapter(mAdapter);
    }   

    @Override
    public void onSelectionCountChanged(int theCount) {
        updateButtonsTitles(theCount);
    }
    
    @Override
    public void onCouponsStateChanged(CouponsViewStateEnum theState) {
        changeState(theState);        
    }

    @Override
    public void openStorePosition(int thePosition) {
        //not used by this view.        
    }

    @Override
    public void openBundleById(BundleVO theBundleVO) {
        //is not used in this view.
    }
    
    /**
     * Passes the selection count in edit mode on to the selection listener.
     */
    private void updateButtonsTitles(int theSelectionCount){
        // With no listener set, the count is dropped.
        if(mSelectionListener != null){
            mSelectionListener.onSelectionCountChanged(theSelectionCount);
        }
    }
    
    /**
     * Updates the selection count.
     * @param theCount
     */
    public void updateSelection(int theCount){
       updateButtonsTitles(theCount);
    }
    
    /**
     * This function will search the list for a specific string value.
     * @param theSearchValue
     */
    private void updateList(String theSearchValue) {
        if (mAdapter != null) {
            // Only the adapter's list changes; mList keeps the unfiltered coupons.
            mAdapter.setList(filterCouponDislpauableList(theSearchValue));
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Will search the list that contains all the CouponDisplayable and filter the one that should be present in the
     * current list.
     * @param inputText
     * @return
     */
    private List<CouponDisplayable> filterCouponDislpauableList(String inputText){
        String title;
        String description;
        CouponsProxy couponsProxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
        // Reloads from the proxy by mStoreID on each change rather than filtering the adapter's
        // current list, so narrowing and widening a query both start from the whole store.
        List<CouponDisplayable> couponsList = couponsProxy.getCouponByStoreId(mStoreID);
        List<CouponDisplayable> list = new ArrayList<CouponDisplayable>();
        boolean titleContainsInputText;
        boolean descriptionContainsInputText;

        for (CouponDisplayable bundle : couponsList) {

            /** Check if title includes our string. */
            if (bundle.getTitle() != null) {
                title = bundle.getTitle().toLowerCase(Locale.US);
                titleContainsInputText = title.contains(inputText);
            } else {
                titleContainsInputText = false;
            }

            /** Check if description includes our string. */
            if (bundle.getDescription() != null) {
                description = bundle.getDescription().toLowerCase(Locale.US);
                descriptionContainsInputText = description.contains(inputText);
            } else {
                descriptionContainsInputText = false;
            }

            // A match is a plain substring test on the lowercased title or description. An empty
            // query matches every coupon with a non-null title or description, while a coupon with
            // both null never matches.
            if (titleContainsInputText || descriptionContainsInputText) {
                list.add(bundle);
            }
        }

        return list;

    }
    
    public void hideSnipCouponButton() {
        CouponsViewSnipButtonHelper.hideSnipCouponButton(mView);
    }

    public void showSnipCouponButton() {
        CouponsViewSnipButtonHelper.showSnipCouponButton(mActivity, mView);
    }

}
