/*
 * Update event named "coupon_bundle_remove" that names a coupon guid and the bundle it leaves.
 */
package com.briredor.api.webmodels;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponBundleRemove extends UpdateEvent {

	private String guid;
	private String bundleId;
	
	public CouponBundleRemove(String guid, String bundleId) {
		super("coupon_bundle_remove");
		this.guid = guid;
		this.bundleId = bundleId;
	}

	@Override
	protected JSONObject payloadToJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// Same payload shape as CouponBundleMove; only the event name passed to UpdateEvent tells
		// the two apart.
		jsonObject.put("coupon_guid", this.guid);
		jsonObject.put("bundle_id", this.bundleId);

		return jsonObject;
	}

}
