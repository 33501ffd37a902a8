/*
 * Update event named "coupon_redeem" reporting a coupon guid and whether redemption succeeded, the
 * flag going out as a JSON boolean under "success".
 */
package com.briredor.api.webmodels;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponRedeem extends UpdateEvent {

	private String guid;
	private boolean success;
	
	public CouponRedeem(String guid, boolean success) {
		super("coupon_redeem");
		this.guid = guid;
		this.success = success;
	}

	@Override
	protected JSONObject payloadToJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("guid", this.guid);
		jo.put("success", this.success);

		return jo;
	}

}
