/*
 * Immutable update event named "coupon_privacy": the class is final and both fields are final, so
 * a guid and its is_public flag are fixed at construction.
 */
package com.briredor.api.webmodels;

import org.json.JSONException;
import org.json.JSONObject;

public final class CouponPrivacy extends UpdateEvent {
	private final String guid;
	private final boolean isPublic;
	
	public CouponPrivacy(String guid, boolean isPublic) {
		super("coupon_privacy");
		this.guid = guid;
        this.isPublic = isPublic;
	}

	@Override
	protected JSONObject payloadToJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("guid", this.guid);
		jo.put("is_public", this.isPublic);

		return jo;
	}
}
