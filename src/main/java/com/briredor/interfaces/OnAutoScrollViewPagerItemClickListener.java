package com.briredor.interfaces;

import android.view.View;

/**
 * Callback that receives the view of a clicked auto-scroll pager item.
 */
public interface OnAutoScrollViewPagerItemClickListener {

	public void onAutoScrollViewPagerItemClick(View item);
	
}
