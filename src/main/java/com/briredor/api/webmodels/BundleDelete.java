/*
 * Update event named "bundle_delete" whose payload is a JSON object holding just the bundle id,
 * written as a string.
 */
package com.briredor.api.webmodels;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleDelete extends UpdateEvent {

	private String id;
	
	public BundleDelete(String id) {
		super("bundle_delete");
		this.id = id;
	}

	@Override
	protected JSONObject payloadToJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", this.id);

		return jsonObject;
	}

}
