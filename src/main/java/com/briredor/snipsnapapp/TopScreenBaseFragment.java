/*
 * Base for screens that show a list under an optional banner header and load it page by page.
 * Subclasses supply the API call, the handling of each result, the more-pages test and the
 * clearing done on refresh; the base owns the page counter and the single running load.
 * getFirstPage or getNextPage calls loadPage, whose AsyncTask calls performApiCall in the
 * background; the listener then calls onPageLoaded, or an error or thrown exception ends in
 * onPageFailed. The scroll pager calls onLoadNextPage, which isThereMorePages gates. A subclass
 * must call createHeaderAndBindAdapterToListView after super.onCreateView.
 */
package com.briredor.snipsnapapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.ls.model.Model;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.model.PushInfoProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.snipsnapapp.fragments.BaseFragment;
import com.briredor.utils.AbsListViewPager;
import com.briredor.view.MyListView;

/**
 * The base screen fragment to display top banner and next pages for scrolling in a normal listview.
 *
 */
public abstract class TopScreenBaseFragment extends BaseFragment implements AbsListViewPager.ListViewPagerListener{
    /* Constants */
    private static final String TAG = TopScreenBaseFragment.class.getName();

    /* Members */
    private View mRootView;
    /**
     * This is non-null while a page load is running. getFirstPage and getNextPage do nothing while
     * it is set. onResult and onPageFailed set it back to null.
     */
    private AsyncTask<Void, Void, Void> mDownloaderTask;
    private MyListView mListView;
    private AbsListViewPager mAbsListViewPager;
    private View mHeader;
    private ImageView mHeaderImgBanner;
    private View mLoadingIndicator;
    private View mLoadingMoreIndicator;
    /**
     * The 1-based page being loaded or last loaded; getNextPage raises it before the load and
     * onPageFailed lowers it again.
     */
    private int mCurrentPage = 1;
    private View mWaveImage;
    /**
     * The banner size is measured in onCreate from the screen width and a dimension resource; it
     * stays 0 if no activity is attached then.
     */
    private int mBannerWidthInPx;
    private int mBannerHeightInPx;
    /**
     * onStop clears this so the banner is fetched again when the screen returns.
     */
    private boolean mIsBannerImageLoaded = false;
    private ImagesLoader mImagesLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager is created here so that onCreateView can set it as the list's scroll listener.
        mAbsListViewPager = new AbsListViewPager(this);
        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);
        if (getActivity() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mBannerWidthInPx = metrics.widthPixels;
            mBannerHeightInPx = getActivity().getResources().getDimensionPixelSize(R.dimen.top_screen_banner_height);
        }
        onPushReceived();
    }

    @Override
    public void onResume() {
        super.onResume();
        final BaseFragmentActivity ba = getBaseFragmentActivity();
        if (ba != null) {
            ba.refreshUpIcon();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh, menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // The subclass clears its data before the counter goes back to 1; if a load is
            // running, getFirstPage returns without loading.
            prepareForFreshLoad();
            getFirstPage();
            return true;
        }
        else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.simple_listview, container, false);
        mListView = (MyListView) mRootView.findViewById(R.id.listView);
        mListView.setOnScrollListener(mAbsListViewPager);
        mLoadingIndicator = mRootView.findViewById(R.id.loadingProgressBar);
        mLoadingMoreIndicator = mRootView.findViewById(R.id.loadingMoreIndicator);

        if (shouldAddHeader()) {
            // The header exists only when shouldAddHeader is true; otherwise mHeader,
            // mHeaderImgBanner and mWaveImage stay null.
            mHeader = inflater.inflate(R.layout.top_screen_header, null);
            mHeaderImgBanner = (ImageView) mHeader.findViewById(R.id.imgBanner);
            mWaveImage = mHeader.findViewById(R.id.imgWave);
        }

        mImagesLoader = ImagesLoader.shared(getActivity());

        return mRootView;
    }

    /**
     * Hook for subclasses; true hides the wave image in the header.
     */
    protected boolean shouldHideWaves() {
        return false;
    }

    /**
     * Hook for subclasses; false leaves out the banner header.
     */
    protected boolean shouldAddHeader() {
        return true;
    }


    /**
     * Uses mListView and mHeader, so it only works after onCreateView. The header is added before
     * setAdapter, which ListView on older platform versions requires.
     */
    protected void createHeaderAndBindAdapterToListView(BaseAdapter adapter) {
        if (shouldAddHeader() && shouldHideWaves()) {
            mWaveImage.setVisibility(View.GONE);
        }

        if (shouldAddHeader()) {
            mListView.setHeaderDividersEnabled(false);
            mListView.addHeaderView(mHeader);
        }
        mListView.setAdapter(adapter);
    }

    protected void loadBannerImage(String url) {
        if (!mIsBannerImageLoaded) { // avoid requiring the banner image again on each load.
            final ImageLoadObj obj = ImageLoadObj.create(mHeaderImgBanner, url, mBannerWidthInPx, mBannerHeightInPx);
            mImagesLoader.load(obj, R.drawable.blank);
            // The flag is set as soon as the request is made, not when the image arrives.
            mIsBannerImageLoaded = true;
        }
    }

    @Override
    public void onStop() {
        mIsBannerImageLoaded = false;
        super.onStop();
    }


    @Override
    public int getTitle() {
        return 0;
    }

    private void hideLoadingIndicator() {
        mLoadingIndicator.setVisibility(View.GONE);
        mLoadingMoreIndicator.setVisibility(View.GONE);
    }

    private void showLoadingIndicator() {
        // Page 1 shows the main progress bar; later pages show the smaller loading-more indicator.
        if(mCurrentPage == 1) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        else{
            mLoadingMoreIndicator.setVisibility(View.VISIBLE);
        }
    }

    protected void getFirstPage() {
        // A load already running makes this do nothing, so only one page loads at a time.
        if (mDownloaderTask == null) {
            mCurrentPage = 1;
            loadPage();
        }
    }

    protected void getNextPage() {
        if (mDownloaderTask == null) {
            // For example, from page 2 the counter goes to 3 before the load; if it fails,
            // onPageFailed returns it to 2.
            mCurrentPage++;
            loadPage();
        }
    }

    /**
     * A page that failed leaves the list as it was: the indicators are hidden, a next page's number
     * steps back, and a refresh or the next scroll can load it again.
     */
    private void onPageFailed() {
        hideLoadingIndicator();
        if (mCurrentPage > 1) {
            mCurrentPage--;
        }
        // The pager is told the load ended, as on success, so that scrolling can ask for a page
        // again.
        mAbsListViewPager.onPageLoaded();
        mDownloaderTask = null;
    }

    private void loadPage() {
        // The task is stored before execute, so the guards in getFirstPage and getNextPage see it
        // at once.
        mDownloaderTask = new AsyncTask<Void, Void, Void>() {
            // Set when performApiCall throws, so that no listener call follows.
            private boolean mFailedToSend;

            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread, before the background call.
                showLoadingIndicator();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // performApiCall runs on the background thread, and its result comes back
                    // later through this listener. doInBackground returns right after the call, so
                    // mDownloaderTask stays set until a listener method clears it.
                    performApiCall(mCurrentPage, new BrireDorResultListener() {
                        @Override
                        public void onResult(final Object file) {
                            // Indicators are hidden, the subclass adds its data, the pager is
                            // told, and only then is the task cleared so that the next load can
                            // start.
                            hideLoadingIndicator();
                            onPageLoaded(file);
                            mAbsListViewPager.onPageLoaded();
                            mDownloaderTask = null;
                        }

                        @Override
                        public void onError(BrireDorWebException e) {
                            // The toast needs a context, so it is skipped when the fragment is
                            // detached.
                            if(getActivity() != null){
                                Toast.makeText(getActivity(), "The internet connection appears to be offline", Toast.LENGTH_LONG).show();
                            }
                            onPageFailed();
                        }
                    });
                } catch (BrireDorWebException e) {
                    // if there's an error just fail quietly; onPostExecute ends the load.
                    mFailedToSend = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Only a call that threw is finished here; a call that was sent is finished by its
                // listener.
                if (mFailedToSend) {
                    onPageFailed();
                }
            }
        };
        mDownloaderTask.execute();
    }

    /* ListViewPagerListener */
    @Override
    public void onLoadNextPage() {
        // Subclasses that return false here, such as single-page screens, never move past page 1.
        if(isThereMorePages()){
            getNextPage();
        }
    }

    protected int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * The hosting activity asks this and onHomePressed; subclasses can override both.
     */
    protected boolean isTopScreen() {
        return true;
    }

    protected boolean onHomePressed() {
        return false;
    }

    private void onPushReceived() {
        // If a push was received, the title of its screen type replaces the action bar title; a
        // null title leaves it as is.
        PushInfoProxy proxy = (PushInfoProxy) Model.instance().getProxy("push.info.proxy");
        if(proxy.isPushReceived()){
            ScreenTypes type = proxy.getType();
            final String pushTitle = type.getTitle();
            if(pushTitle != null){
                setActionbarTitle(pushTitle);
            }
        }
    }

    /**
     * Called on a background thread with the page to load; the listener must be called on success
     * or on error.
     */
    abstract protected void performApiCall(int currentPage, BrireDorResultListener listener) throws BrireDorWebException;

    /**
     * Receives the listener's result object, which may not be of the expected type.
     */
    abstract protected void onPageLoaded(Object file);

    abstract protected boolean isThereMorePages();

    /**
     * Must clear the subclass's list and notify its adapter before the first page is loaded again.
     */
    abstract protected void prepareForFreshLoad();

}
