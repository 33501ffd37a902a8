/*
 * Update event named "coupon_bundle_move" that carries a coupon guid and a target bundle id.
 */
package com.briredor.api.webmodels;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponBundleMove extends UpdateEvent {

	private String guid;
	private String bundleId;
	
	public CouponBundleMove(String guid, String bundleId) {
		super("coupon_bundle_move");
		this.guid = guid;
		this.bundleId = bundleId;
	}

	@Override
	protected JSONObject payloadToJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// JSON keys are coupon_guid and bundle_id, not the Java field names guid and bundleId.
		jsonObject.put("coupon_guid", this.guid);
		jsonObject.put("bundle_id", this.bundleId);

		return jsonObject;
	}

}
