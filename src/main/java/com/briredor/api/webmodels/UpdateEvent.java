package com.briredor.api.webmodels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One change sent to POST /users/me/updates. On the wire an event is
 * {"type":"coupon_delete","timestamp":1700000000.5,"payload":{...}}: the event name given by the
 * subclass, the time it was made in seconds, and the subclass's payload.
 */
public abstract class UpdateEvent {

	private String eventName;
	private double timestamp;

	public UpdateEvent(String eventName) {
		this.eventName = eventName;
		this.timestamp = System.currentTimeMillis() / 1000.0;
	}

	protected abstract JSONObject payloadToJSONObject() throws JSONException;

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("type", this.eventName);
		jo.put("timestamp", this.timestamp);
		jo.put("payload", payloadToJSONObject());
		return jo;
	}
}
