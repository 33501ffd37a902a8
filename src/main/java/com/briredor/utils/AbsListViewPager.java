package com.briredor.utils;

import android.widget.AbsListView;

/**
 *
 * Helper class that when added as a scroll listener to the ListView it will report back to the listener that
 * we've run out of data and the next page should be loaded.
 *
 */
public class AbsListViewPager implements AbsListView.OnScrollListener {
	private final static String TAG = AbsListViewPager.class.getSimpleName();

	/**
	 * Set when a page is requested and cleared only by onPageLoaded, so no second request goes out
	 * while one is pending.
	 */
	private boolean mHasSentLoadNextPageRequest = false;
	private ListViewPagerListener mListViewPagerListener = null;

	public AbsListViewPager(final ListViewPagerListener listener) {
		mListViewPagerListener = listener;
	}

	/**
	 * Must be called after every load attempt, including failed ones. Otherwise the flag stays set
	 * and paging stops.
	 */
	public void onPageLoaded() {
		mHasSentLoadNextPageRequest = false;
	}

	@Override public void onScrollStateChanged(final AbsListView view, final int scrollState) {}

	@Override public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		// An empty list never triggers a load, so the caller must fetch the first page itself.
		if (totalItemCount == 0) {
			return;
		}

		// Fires once the last item is visible. For example, with first item 10 and 5 visible, 15
		// >= 15 total.
		if (firstVisibleItem + visibleItemCount >= totalItemCount && !mHasSentLoadNextPageRequest && mListViewPagerListener != null) {
			Log.i(TAG, "Ran out of data; requesting load of next page");
			mHasSentLoadNextPageRequest = true;
			mListViewPagerListener.onLoadNextPage();
		}
	}

	public interface ListViewPagerListener {
		public void onLoadNextPage();
	}
}
