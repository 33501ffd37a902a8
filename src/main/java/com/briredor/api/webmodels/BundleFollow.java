/*
 * Update event named "bundle_follow"; its payload is a JSON object with the bundle id as a string
 * under "id".
 */
package com.briredor.api.webmodels;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleFollow extends UpdateEvent {

	private String id;
	
	public BundleFollow(String id) {
		super("bundle_follow");
		this.id = id;
	}

	@Override
	protected JSONObject payloadToJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", this.id);

		return jsonObject;
	}

}
