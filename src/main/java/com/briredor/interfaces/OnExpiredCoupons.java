package com.briredor.interfaces;

import java.util.List;

/**
 * Interface for notification about list of expired count
 */

public interface OnExpiredCoupons {

	/**
	 * Notification about list of expired count
	 */
	public void onExpiredCoupons(int expiredCount, List<String> couponIds);

}
