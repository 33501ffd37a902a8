/*
 * Update event named "coupon_report" whose payload carries a coupon guid, a complaint string and
 * free-text comments.
 */
package com.briredor.api.webmodels;

import com.briredor.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponReport extends UpdateEvent {
	private static final String TAG = "CouponReport";
	
	private String guid;
	private String complaint;
	private String comments;
	
	public CouponReport(String guid, String complaint, String comments) {
		super("coupon_report");
		this.guid = guid;
		this.complaint = complaint;
		this.comments = comments;
	}

	@Override
	protected JSONObject payloadToJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("guid", this.guid);
		jo.put("complaint", this.complaint);
		jo.put("comments", this.comments);
		
		// Hands the whole serialized payload, comments included, to Log under TAG each time the
		// payload is built.
		Log.e(TAG, jo.toString());
		
		return jo;
	}
}
