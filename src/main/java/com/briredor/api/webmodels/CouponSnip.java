/*
 * Update event named "coupon_snip" carrying a coupon guid plus a source type and source data, both
 * sent as strings.
 */
package com.briredor.api.webmodels;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponSnip extends UpdateEvent {
	private String guid;
	private String sourceType;
	private String sourceData;
	
	public CouponSnip(String guid, String sourceType, String sourceData) {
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
		// source_data goes out as a JSON string; CouponSnipBundles sends the same key as a number.
		jo.put("source_data", this.sourceData);

		return jo;
	}
}
