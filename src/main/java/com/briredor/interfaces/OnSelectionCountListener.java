package com.briredor.interfaces;

import com.briredor.enums.CouponsViewStateEnum;
import com.briredor.model.bundles.BundleVO;

/**
 * Interface for notification about current count of selected Items on the Fragment/Activity
 * and also about opening of DealBundle detail
 */
public interface OnSelectionCountListener {
	
	/**
	 * Opens the given bundle's detail.
	 */
	public void openBundleById(BundleVO bundle);

	/**
	 * Opens the store at the given list position.
	 */
	void openStorePosition(int position);

	/**
	 * Notification about current count of selected Items
	 */
	public void onSelectionCountChanged(int itemsPinned);
	
	/**
	 * Return current state of coupons View 
	 */
	public void onCouponsStateChanged(CouponsViewStateEnum currentState);

}
