/*
 * Update event named "bundle_unfollow"; the payload carries only the bundle id string under "id",
 * the same shape as the follow event.
 */
package com.briredor.api.webmodels;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleUnFollow extends UpdateEvent {

	private String id;
	
	public BundleUnFollow(String id) {
		super("bundle_unfollow");
		this.id = id;
	}

	@Override
	protected JSONObject payloadToJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", this.id);

		return jsonObject;
	}

}
