/*
 * Serves as a base for list adapters that also act as the list's scroll listener. It tells the
 * ImagesLoader when a fling starts and when it ends. Nothing happens until setImagesLoader has
 * been called.
 */
package com.briredor.adapters;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.briredor.model.loader.ImagesLoader;

public abstract class CoreAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	
	private ImagesLoader mImagesLoader;
	
	private boolean mIsFlinging = false;
	
	protected void setImagesLoader(ImagesLoader theImagesLoader) {
		mImagesLoader = theImagesLoader;
	}
	
	protected ImagesLoader getImagesLoader() {
		return mImagesLoader;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mImagesLoader != null) {
			if (!mIsFlinging && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mIsFlinging = true;
				mImagesLoader.setIsFlinging(true);
			}
			// mIsFlinging makes each edge fire only once. When the list returns to idle after a
			// fling, every row is redrawn through notifyDataSetChanged.
			if (mIsFlinging && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mIsFlinging = false;
				mImagesLoader.setIsFlinging(false);
				notifyDataSetChanged();
			}
		}
	}

}
