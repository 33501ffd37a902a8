/*
 * Update event named "coupon_delete"; the payload is a JSON object with the coupon guid under
 * "guid" and nothing else.
 */
package com.briredor.api.webmodels;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDelete extends UpdateEvent {
	private String guid;
	
	public CouponDelete(String guid) {
		super("coupon_delete");
		this.guid = guid;
	}

	@Override
	protected JSONObject payloadToJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("guid", this.guid);

		return jo;
	}
}
