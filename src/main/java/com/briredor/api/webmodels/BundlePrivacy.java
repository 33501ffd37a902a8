/*
 * Update event named "bundle_privacy" whose payload pairs the bundle id string with the requested
 * visibility.
 */
package com.briredor.api.webmodels;

import org.json.JSONException;
import org.json.JSONObject;

public class BundlePrivacy extends UpdateEvent {

	private String id;
	private boolean isPublic;
	
	public BundlePrivacy(String id, boolean isPublic) {
		super("bundle_privacy");
		this.id = id;
		this.isPublic = isPublic;
	}

	@Override
	protected JSONObject payloadToJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", this.id);
		// Written as a JSON boolean, not a string.
		jsonObject.put("is_public", this.isPublic);

		return jsonObject;
	}

}
