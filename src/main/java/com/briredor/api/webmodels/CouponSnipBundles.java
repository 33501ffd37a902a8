/*
 * Update event that also uses the name "coupon_snip", differing from CouponSnip only in sending
 * source_data as an int.
 */
package com.briredor.api.webmodels;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponSnipBundles extends UpdateEvent{
	private String guid;
	private String sourceType;
	private int sourceData;
	
	public CouponSnipBundles(String guid, String sourceType, int sourceData) {
		super("coupon_snip");
		this.guid = guid;
		this.sourceType = sourceType;
		this.sourceData = sourceData;
	}

	@Override
	protected JSONObject payloadToJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("guid", this.guid);
		jo.put("source_type", this.sourceType);
		// Written as a JSON number, so coupon_snip payloads may hold source_data as a string or a
		// number depending on the sending class.
		jo.put("source_data", this.sourceData);

		return jo;
	}
}
