package com.briredor.api.webmodels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renames a bundle on the server.
 */
public class BundleName extends UpdateEvent {

	private String id;
	private String name;

	public BundleName(String id, String name) {
		super("bundle_name");
		this.id = id;
		this.name = name;
	}

	@Override
	protected JSONObject payloadToJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", this.id);
		jsonObject.put("name", this.name);

		return jsonObject;
	}
}
