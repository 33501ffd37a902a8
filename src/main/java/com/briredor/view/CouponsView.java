/*
 * Drives the coupon list screen by building a list view with a holding-pen header, filling it from
 * the "coupons.proxy" model proxy and switching between the list, a null-content view and an
 * empty-search view. The three-argument constructor shows the current user's coupons through a
 * CouponsAdapter with a sort type and a normal/edit state. The five-argument constructor shows a
 * supplied list of another user's coupons through a SearchCouponAdapter. A refresh reloads that
 * user's coupons through LoadCouponsTask when such a list was given; otherwise it fetches updates
 * and rebuilds from the proxy. Either way, the stored completion listener is notified on the UI
 * thread. Delete and add-to-bundle act on the checked items of mCouponsList, and the static
 * sSavedListIndex carries the last clicked position so updateList can restore it.
 */
package com.briredor.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;

import com.crashlytics.android.Crashlytics;
import com.ls.model.AppSettings;
import com.ls.model.Model;
import com.briredor.adapters.CouponsAdapter;
import com.briredor.adapters.SearchCouponAdapter;
import com.briredor.api.webmodels.Updates;
import com.briredor.enums.CouponsViewStateEnum;
import com.briredor.enums.SortTypeEnum;
import com.briredor.interfaces.OnItemClickedListener;
import com.briredor.interfaces.OnItemLongClickedListener;
import com.briredor.interfaces.OnSelectionCountListener;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.coupons.CouponDisplayable;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.loader.DeleteCouponsTask;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.loader.LoadCouponsTask;
import com.briredor.model.loader.LoadUpdatesTask;
import com.briredor.snipsnapapp.CouponsActivity;
import com.briredor.snipsnapapp.MoveToBundleActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.CouponsViewSnipButtonHelper;
import com.briredor.utils.Log;
import com.briredor.utils.Refreshable;
import com.briredor.utils.RefreshableHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This class takes care of the coupons view interface
 */
public final class CouponsView implements OnSelectionCountListener, Refreshable,
        CouponsActivity.CouponsSelectionAction {

    /**
     * User whose coupons LoadCouponsTask reloads on refresh; only the other-user constructor sets
     * it, so it stays 0 for the current user's list.
     */
    private long mUserId;

    /**
     * Saved list position of the last clicked coupon
     */
    public static int sSavedListIndex;

    /**
     * If other user coupon
     */
    private boolean mIsOtherCoupon;

    /**
     * The Activity
     */
    private Activity mActivity;

    /**
     * The Coupons View
     */
    private View mView;


    /**
     * The Coupons List View
     */
    private MyListView mCouponsListView;

    /**
     * The Adapter
     */
    private CouponsAdapter mAdapter;


    /**
     * Search Adapter
     */
    private SearchCouponAdapter mSearchAdapter;

    /**
     * The Coupons List
     */
    private List<CouponDisplayable> mCouponsList;

    /**
     * The Processing Coupons List
     */
    private List<CouponVO> mListProcessingCoupons;


    /**
     * The other user's Coupons List
     */
    private List<CouponVO> mCouponList;

    /**
     * Current Type
     */
    private SortTypeEnum mCurrentType;

    /**
     * Current State
     */
    private CouponsViewStateEnum mState;

    /**
     * listener for changes in the selection of the listview
     */
    private OnSelectionCountListener mSelectionListener;

    /**
     * Header view
     */
    private View mHeaderView;

    /**
     * Helper for handling the holding pen view
     */
    private HoldingPenView mHoldingPen;

    /**
     * Images Loader
     */
    private ImagesLoader mImagesLoader;

    /**
     * Debug Tag
     */
    private static final String TAG = CouponsView.class.getSimpleName();

    /**
     * Set only by onRefresh; refresh() reuses whatever listener was stored last, which is null if
     * onRefresh has never been called, and that value is passed as is to
     * RefreshableHelper.onRefreshCompleteSafe.
     */
    private Refreshable.OnRefreshCompleteListener mOnRefreshCompleteListener;

    /**
     * Constructor
     *
     * @param theView The Main View stub
     */
    public CouponsView(View theView, Activity theActivity, ImagesLoader imagesLoader) {
        mImagesLoader = imagesLoader;
        mActivity = theActivity;
        mView = theView;
        // -1 means no position to restore, so updateList leaves the scroll position alone until an
        // item is clicked or a refresh sets it to 0.
        sSavedListIndex = -1;
        mIsOtherCoupon = false;

        // Sets the last holding pen value of the coupons
        CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
        // Stores the current holding-pen count as a baseline; refreshHoldingPen compares later
        // counts against it and closes the pen when the count has changed.
        proxy.setLastHoldingPenValue(proxy.getHoldingPenCoupons().size());
        CouponsViewSnipButtonHelper.showSnipCouponButton(mActivity, mView);

        // Order matters: initList finds the list view, and initModel sets DATE sort and
        // NORMAL_MODE, both of which initView needs to fetch the list and build the adapter.
        initList();
        initModel();
        initView();
    }

    /**
     * Constructor
     *
     * @param theView The Main View stub
     */
    public CouponsView(View theView, Activity theActivity, ImagesLoader loader, List<CouponVO> couponList, long userId) {
        mImagesLoader = loader;
        mActivity = theActivity;
        mView = theView;
        // The caller's list object itself is kept and changed below, where a row is inserted at
        // index 0.
        mCouponList = couponList;
        mIsOtherCoupon = true;
        mUserId = userId;

        CouponsViewSnipButtonHelper.showSnipCouponButton(mActivity, mView);
        initList();
        // initView is not run in this mode, so mAdapter and mCouponsList stay null; isEmpty then
        // returns true, and the list is shown through updateListView instead.
        initModel();

        // View setup
        CouponVO objTitle = new CouponVO();
        // A non-coupon entry with an empty face value is put first as the title row; for example,
        // 3 coupons become 4 rows, with the coupons at indexes 1 to 3.
        objTitle.setCoupon(false);
        objTitle.setFaceValue("");
        couponList.add(0, objTitle);
        updateListView(couponList);
    }

    /**
     * Init the list
     */
    private void initList() {
        // Load the ListView
        mCouponsListView = (MyListView) mView.findViewById(R.id.listViewCoupons);
        // CHOICE_MODE_SINGLE lets the list view mark at most one item as chosen at a time.
        mCouponsListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }


    public void refresh() {
        // Setting the index to 0 makes updateList scroll back to the first row once the update
        // arrives.
        sSavedListIndex = 0;
        if (mCouponList != null) {
            doLoadCoupons();
        } else {
            doUpdate();
        }
    }


    @Override
    public void onRefresh(Refreshable.OnRefreshCompleteListener onRefreshCompleteListener) {
        mOnRefreshCompleteListener = onRefreshCompleteListener;
        sSavedListIndex = 0;
        if (mCouponList != null) {
            doLoadCoupons();
        } else {
            doUpdate();
        }
    }


    private void doLoadCoupons() {
        // Results arrive off the UI thread, so both callbacks post to the list view before
        // touching views. On success, the new list replaces the adapter as returned, without the
        // title row the constructor inserts.
        LoadCouponsTask loadCouponsTask = new LoadCouponsTask(mUserId) {
            @Override
            public void onResult(final List<CouponVO> result) {
                mCouponsListView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateListView(result);
                        RefreshableHelper.onRefreshCompleteSafe(mOnRefreshCompleteListener);
                    }
                });
            }

            @Override
            protected void onError(Exception ex) {
                // On failure the current rows stay on screen; only the completion listener is
                // notified.
                mCouponsListView.post(new Runnable() {
                    @Override
                    public void run() {
                        RefreshableHelper.onRefreshCompleteSafe(mOnRefreshCompleteListener);
                    }
                });
            }

        };

        loadCouponsTask.execute();
    }


    private void doUpdate() {
        // Updates are requested from the last stored update time. On success the Updates object is
        // not read here; the list is rebuilt from the proxy by updateList.
        String timestamp = AppSettings.getLastUpdateTime(mActivity);
        LoadUpdatesTask updatesTask = new LoadUpdatesTask(mActivity, timestamp) {

            @Override
            public void onResult(Updates updates) {
                // runOnUiThread is used because updateList changes the adapter and the list view.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        updateList();
                        onRefreshCompleted();
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshCompleted();
                    }
                });
            }
        };
        updatesTask.execute();
    }


    private void onRefreshCompleted() {
        RefreshableHelper.onRefreshCompleteSafe(mOnRefreshCompleteListener);
    }


    public boolean isEmpty() {
        // True when no CouponsAdapter exists, as in other-user mode, or when the adapter has no
        // rows.
        return mAdapter == null || mAdapter.isEmpty();
    }


    private void updateListView(List<CouponVO> theCouponsList) {


        // A new SearchCouponAdapter is built on every call, so each reload replaces the earlier
        // adapter and its state.
        mSearchAdapter = new SearchCouponAdapter(mActivity, theCouponsList, mImagesLoader, mView);
        mSearchAdapter.setOthersCoupon(mIsOtherCoupon);
        mSearchAdapter.setSnipFromState(SearchCouponAdapter.SNIP_FROM.COUPON_LIST);

        mCouponsListView.setVisibility(View.VISIBLE);
        mCouponsListView.setClickable(true);


        // The header is inflated and added only once. ListView can reject addHeaderView with
        // IllegalStateException; the exception is logged to Crashlytics and the method continues,
        // so the adapter is still set.
        if (mHeaderView == null) {
            mHeaderView = mActivity.getLayoutInflater().inflate(R.layout.coupon_header, null, false);

            try {
                mCouponsListView.addHeaderView(mHeaderView, null, false);
            } catch (IllegalStateException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        Log.v(TAG, "couponsListView setAdapter called...");

        mCouponsListView.setAdapter(mSearchAdapter);

        // The header's HoldingPenView is rebuilt each time the list is replaced, dropping any
        // previous instance.
        mHoldingPen = new HoldingPenView(mHeaderView);
    }


    /**
     * Checks if it has to be shown the null view
     */
    public void checkCouponView() {
        // The null view appears only when there are no coupons and no holding-pen items; for
        // example, 0 coupons but 2 in the holding pen keep the list visible so its header shows.
        // mListProcessingCoupons is filled by showHeader, which must run first.
        if (mCouponsList.isEmpty() && mListProcessingCoupons.isEmpty()) {
            hideEmptyContentView();
            showNullContentView();
        } else {
            hideEmptyContentView();
            hideNullContentView();
        }
    }

    /**
     * Checks if the shown null view is the one with the empty search.
     */
    public void checkEmptyCouponView() {
        // The null view is hidden before the empty-search view is shown, so only one placeholder
        // is visible; with no adapter, only the empty view is hidden.
        if (mAdapter != null && mAdapter.getCount() == 0) {
            hideNullContentView();
            showEmptyContentView();
        } else {
            hideEmptyContentView();
        }
    }

    @Override
    public void onSelectionCountChanged(int count) {
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionCountChanged(count);
        }
    }

    @Override
    public void onCouponsStateChanged(CouponsViewStateEnum nextState) {

    }

    /**
     * Changes state of the View
     */
    public void changeState(CouponsViewStateEnum theState) {
        // NORMAL_MODE rereads the holding pen and shows the snip button. EDIT_MODE clears every
        // check mark so a new edit starts with nothing selected, puts the holding-pen adapter in
        // edit mode and hides the button. The adapter is told the state in every case, so mAdapter
        // must exist.
        mState = theState;
        switch (theState) {
            case NORMAL_MODE:
                showHeader();
                showSnipCouponButton();
                break;
            case EDIT_MODE:
                updateListSelections();

                if (mHoldingPen != null) {
                    mHoldingPen.setAdapterEditMode();
                }
                hideSnipCouponButton();
                break;
            default:
                break;
        }
        mAdapter.setState(mState);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reorders the List and reset it
     *
     * @param theType The type of order
     */
    public void reorderList(final SortTypeEnum theType) {
        // Stored so that later calls to delete and updateList load the list in the same order.
        mCurrentType = theType;
        // Posted so the refill, count check, redraw and jump to the top all run on the UI
        // thread. delete() calls this from its task callback.
        mView.post(new Runnable() {
            @Override
            public void run() {
                updateListFromDB(theType);
                checkCouponView();
                mAdapter.notifyDataSetChanged();
                mCouponsListView.setSelection(0);
            }
        });
    }

    /**
     * Updates the List with fresh data from the DB
     *
     * @param theType
     */
    private void updateListFromDB(SortTypeEnum theType) {
        // The existing list object is refilled in place rather than replaced, so mCouponsList
        // keeps the same reference and reorderList only has to notify the adapter.
        CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
        mCouponsList.clear();
        mCouponsList.addAll(proxy.getCouponsList(theType));
    }


    /**
     * Returns the actual State
     */
    public CouponsViewStateEnum getActualState() {
        return mState;
    }


    /**
     * Sets the Selection Listener
     */
    public void setSelectionChangedListener(OnSelectionCountListener theListener) {
        mSelectionListener = theListener;
    }


    /**
     * Updates the coupons list with a new one
     */
    public void updateList(List<CouponDisplayable> couponsList) {
        // The adapter is given a different list while mCouponsList is left unchanged, so delete,
        // addToBundle and edit-mode clearing still act on mCouponsList.
        mAdapter.setList(couponsList);
        mAdapter.notifyDataSetChanged();
    }

    public void updateListVo(List<CouponVO> couponsList) {
        // Only usable after updateListView has created mSearchAdapter.
        mSearchAdapter.setList(couponsList);
        mSearchAdapter.notifyDataSetChanged();
    }

    public void showHeader() {
        // Rereads the holding-pen coupons into mListProcessingCoupons, which checkCouponView also
        // uses. An empty pen hides the header sections; otherwise a HoldingPenView is ensured,
        // refreshed and put in normal mode. mHeaderView must already be inflated.
        CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy(
                "coupons.proxy");
        mListProcessingCoupons = proxy.getHoldingPenCoupons();
        int size = mListProcessingCoupons.size();
        if (size == 0) {
            mHeaderView.findViewById(R.id.couponHeaderLaout).setVisibility(View.GONE);
            setHeaderVisibility(false);
        } else {
            mHeaderView.findViewById(R.id.couponHeaderLaout).setVisibility(View.VISIBLE);

            if (mHoldingPen == null) {
                mHoldingPen = new HoldingPenView(mHeaderView);
                mHoldingPen.refresh();
            } else {
                mHoldingPen.refresh();
            }
            mHoldingPen.refresh();
            mHoldingPen.setAdapterNormalMode();
            setHeaderVisibility(true);
            mHoldingPen.refresh();
        }
    }

    public boolean isHeaderEmpty() {
        // Asks the proxy directly instead of the cached mListProcessingCoupons, so the answer
        // reflects the current model.
        CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy(
                "coupons.proxy");
        return proxy.getHoldingPenCoupons().isEmpty();
    }

    public void hideHeader() {
        // Detaches the header from the list; showHeader only changes visibility and does not add
        // it back.
        mCouponsListView.removeHeaderView(mHeaderView);
    }

    /**
     * Shows the view with the null background
     */
    private void showNullContentView() {
        mCouponsListView.setVisibility(View.GONE);
        // While the placeholder is still a ViewStub, the first show inflates it; after that, only
        // its visibility is changed.
        View nullContent = mView.findViewById(R.id.discover_screen_empty);
        if (nullContent instanceof ViewStub) {
            View nullContentView = ((ViewStub) nullContent).inflate();
            nullContentView.setVisibility(View.VISIBLE);
        } else {
            nullContent.setVisibility(View.VISIBLE);
        }

        //Show Coupon Button
        showSnipCouponButton();
    }

    /**
     * Hides the view with the null background
     */
    private void hideNullContentView() {
        mCouponsListView.setVisibility(View.VISIBLE);
        View nullContent = mView.findViewById(R.id.discover_screen_empty);
        // A ViewStub that has never been inflated draws nothing, so only an inflated view needs to
        // be set to GONE.
        if (!(nullContent instanceof ViewStub)) {
            nullContent.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the view with the empty list content background
     */
    private void showEmptyContentView() {
        mCouponsListView.setVisibility(View.GONE);
        // Same stub-or-view handling as the null view, applied to the empty-search placeholder.
        View emptyContent = mView.findViewById(R.id.emptyContentView);
        if (emptyContent instanceof ViewStub) {
            View nullContentView = ((ViewStub) emptyContent).inflate();
            nullContentView.setVisibility(View.VISIBLE);
        } else {
            emptyContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the view with the empty list content background
     */
    private void hideEmptyContentView() {
        mCouponsListView.setVisibility(View.VISIBLE);
        View emptyContent = mView.findViewById(R.id.emptyContentView);
        if (!(emptyContent instanceof ViewStub)) {
            emptyContent.setVisibility(View.GONE);
        }
    }


    private void initModel() {
        // Defaults: date ordering and normal, non-editing mode.
        mCurrentType = SortTypeEnum.DATE;
        mState = CouponsViewStateEnum.NORMAL_MODE;
    }

    /**
     * Set header visibility
     *
     * @param show
     */
    private void setHeaderVisibility(boolean show) {
        // The two header sections and the couponHeaderLaout container are toggled together.
        // Showing them applies the white bar background and refreshes the pen, so mHoldingPen must
        // be set; hiding them clears the background with resource 0.
        View layoutHeader = mHeaderView.findViewById(R.id.headerLa);
        View galleryHeader = mHeaderView.findViewById(R.id.headerLayout);
        if (show) {

            layoutHeader.setVisibility(View.VISIBLE);
            mHeaderView.findViewById(R.id.couponHeaderLaout).setVisibility(View.VISIBLE);
            layoutHeader.setBackgroundResource(R.drawable.bg_action_white_bar);
            galleryHeader.setVisibility(View.VISIBLE);
            mHoldingPen.refresh();
        } else {
            mHeaderView.findViewById(R.id.couponHeaderLaout).setVisibility(View.GONE);
            layoutHeader.setVisibility(View.GONE);
            layoutHeader.setBackgroundResource(0);
            galleryHeader.setVisibility(View.GONE);
        }
    }

    /**
     * View Setup and control
     */
    private void initView() {
        // Loads the coupons list
        CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy(
                "coupons.proxy");
        // The proxy's list for the current sort becomes mCouponsList, and that same object is
        // handed to the adapter.
        mCouponsList = proxy.getCouponsList(mCurrentType);
        mAdapter = new CouponsAdapter(mActivity, mCouponsList, this,
                new OnItemClickedListener() {

                    @Override
                    public void onItemClick(int position) {
                        // Remembers the clicked row so updateList can scroll back to it after a
                        // reload.
                        sSavedListIndex = position;
                    }
                },
                new OnItemLongClickedListener() {

                    @Override
                    public void onItemLongClick(int position) {
                        // A long click asks the listener to switch to EDIT_MODE only when not
                        // already editing, so repeated long clicks do not send the request again;
                        // the position is saved in either case.
                        if (mSelectionListener != null
                                && mState != CouponsViewStateEnum.EDIT_MODE) {
                            mSelectionListener
                                    .onCouponsStateChanged(CouponsViewStateEnum.EDIT_MODE);
                        }

                        sSavedListIndex = position;
                    }
                }, mImagesLoader, mView);

        mCouponsListView.setVisibility(View.VISIBLE);
        mCouponsListView.setClickable(true);
        LayoutInflater inflater = mActivity.getLayoutInflater();

        // The header must be inflated before showHeader, which looks up views inside it.
        if (mHeaderView == null) {
            mHeaderView = inflater.inflate(R.layout.coupon_header, null, false);

            try {
                mCouponsListView.addHeaderView(mHeaderView, null, false);
            } catch (IllegalStateException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        showHeader();

        Log.v(TAG, "couponsListView setAdapter called...");

        // The adapter also receives the list's scroll events.
        mCouponsListView.setOnScrollListener(mAdapter);
        mCouponsListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Relies on showHeader above having filled mListProcessingCoupons.
        checkCouponView();
    }

    /**
     * invoke when the user press the delete option of the CAB menu
     */
    @Override
    public void delete() {
        // A modal progress dialog blocks input until the task reports either success or failure,
        // and both paths dismiss it.
        final ProgressDialog dialog = ProgressDialog.show(mActivity, "", "Removing selected coupons...");
        // The task receives the whole displayed list, which includes the check flags set in edit
        // mode.
        DeleteCouponsTask task = new DeleteCouponsTask(mCouponsList) {
            @Override
            protected void onResult(Void result) {
                // reorderList posts the database reload first; the post below runs after it on the
                // UI thread, so the dialog closes and normal mode is restored over refreshed rows.
                reorderList(mCurrentType);
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing on the UI thread; onError also closes the dialog.
                        dialog.dismiss();
                        if (mSelectionListener != null) {
                            mSelectionListener.onCouponsStateChanged(CouponsViewStateEnum.NORMAL_MODE);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                // On failure the list is not reloaded, but the dialog is still closed and the
                // activity is returned to normal mode.
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (mSelectionListener != null) {
                            mSelectionListener.onCouponsStateChanged(CouponsViewStateEnum.NORMAL_MODE);
                        }
                    }
                });
            }
        };

        task.execute();
    }


    /**
     * invoke when the user press the add to bundle
     */
    @Override
    public void addToBundle() {

        // Sets in temp variables of model the checked coupon IDs
        // and goes to the move to bundle screen
        List<String> listId = new ArrayList<String>();
        // Collects the GUIDs of checked items in list order; when none are checked, nothing
        // happens.
        int size = mCouponsList.size();

        // search your checked items
        for (int index = 0; index < size; index++) {
            CouponDisplayable obj = mCouponsList.get(index);
            if (obj.isChecked()) {
                listId.add(obj.getGuid());
            }
        }
        // Invokes the starter to add the bundle
        if (!listId.isEmpty()) {
            Log.d(TAG, "list id size: " + listId.size());
            CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
            // The IDs are passed through the proxy's temporary list, and request code 102
            // identifies the result when MoveToBundleActivity returns.
            proxy.setTempListCouponId(listId);
            Intent intent = new Intent(mActivity, MoveToBundleActivity.class);
            mActivity.startActivityForResult(intent, 102);
        }
    }


    /**
     * updates list selections to false.
     */
    private void updateListSelections() {
        // Clears the checked flag on every item of mCouponsList.
        int size = mCouponsList.size();
        for (int index = 0; index < size; index++) {
            CouponDisplayable obj = mCouponsList.get(index);
            obj.setChecked(false);
        }
    }


    /**
     * Called when the item index is clicked
     *
     * @param position The item id
     */
    @Override
    public void openStorePosition(int position) {

    }

    /**
     * Called when the bundleId is clicked
     */
    @Override
    public void openBundleById(BundleVO bundle) {

    }


    /**
     * Resets the model state and refreshes the content view
     */
    public void updateCouponList() {
        // Resets the sort to DATE and the mode to NORMAL_MODE without reloading or resorting the
        // list; only the placeholder visibility is rechecked.
        initModel();
        checkCouponView();
    }

    public void refreshHoldingPen() {
        // With a pen present, the header is shown or hidden by count. When the count differs from
        // the stored baseline, the baseline is updated, the pen is closed and the list is scrolled
        // to the top; for example, a baseline of 2 and a new count of 3 stores 3 and closes the
        // pen.
        if (mHoldingPen != null) {
            CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
            int size = proxy.getHoldingPenCoupons().size();
            if (size == 0) {
                setHeaderVisibility(false);
            } else {
                setHeaderVisibility(true);
                mHoldingPen.refresh();
            }
            if (size != proxy.getLastHoldingPenValue()) {
                proxy.setLastHoldingPenValue(size);
                mHoldingPen.closeHoldingPen();
                mCouponsListView.scrollTo(0, 0);
            }
        } else {
            // Without a pen, showHeader may create one. A count change is handled as above, and at
            // the end a fresh HoldingPenView always replaces whatever instance exists and is
            // refreshed.
            showHeader();
            CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
            int size = proxy.getHoldingPenCoupons().size();

            if (size != proxy.getLastHoldingPenValue()) {
                proxy.setLastHoldingPenValue(size);
                if (mHeaderView == null) {
                    mHeaderView = mActivity.getLayoutInflater().inflate(R.layout.coupon_header, null, false);
                }
                if (mHoldingPen == null) {
                    mHoldingPen = new HoldingPenView(mHeaderView);
                }
                mHoldingPen.closeHoldingPen();
            }

            if (mHeaderView == null) {
                mHeaderView = mActivity.getLayoutInflater().inflate(R.layout.coupon_header, null, false);
                try {
                    mCouponsListView.addHeaderView(mHeaderView, null, false);
                } catch (IllegalStateException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    Log.e(TAG, "HeaderViewsCount : "
                            + mCouponsListView.getHeaderViewsCount());
                }
            }

            mHoldingPen = new HoldingPenView(mHeaderView);
            mHoldingPen.refresh();
        }
    }

    /**
     * updates the coupons list
     */
    public void updateList() {
        CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");
        // The list object is fetched again from the proxy and replaces mCouponsList. The saved
        // index is restored only when valid; for example, index 5 with 8 rows selects row 5, while
        // -1 or 8 leaves the position unchanged.
        mCouponsList = proxy.getCouponsList(mCurrentType);
        mAdapter.setList(mCouponsList);
        mAdapter.notifyDataSetChanged();
        if (sSavedListIndex != -1 && sSavedListIndex < mAdapter.getCount()) {
            mCouponsListView.setSelection(sSavedListIndex);
        }
        checkCouponView();
    }

    /**
     * reset selected inted
     */
    public void resetSelectedInted() {
        // Clears the remembered position so the next updateList does not jump to an earlier row.
        sSavedListIndex = -1;
    }



    public void hideSnipCouponButton() {
        // Delegates to the helper, which receives only the root view.
        CouponsViewSnipButtonHelper.hideSnipCouponButton(mView);
    }

    public void showSnipCouponButton() {
        // Delegates to the same helper used by the constructors and by the NORMAL_MODE switch.
        CouponsViewSnipButtonHelper.showSnipCouponButton(mActivity, mView);
    }

}
