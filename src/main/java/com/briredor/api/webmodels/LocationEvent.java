/*
 * Update event named "location" whose payload holds latitude under "lat", longitude under "long",
 * and a stored apid string.
 */
package com.briredor.api.webmodels;

import com.crashlytics.android.Crashlytics;
import com.briredor.utils.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationEvent extends UpdateEvent {

	private double latitude;
	private double longitude;
	
	public LocationEvent(double latitude, double longitude) {
		super("location");
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	protected JSONObject payloadToJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("lat", this.latitude);
		jo.put("long", this.longitude);
        // Any exception while reading or adding apid is printed and sent to Crashlytics, and the
        // coordinates are still returned; with org.json, putting a null apid removes the key
        // rather than storing null.
        try {
            String apid = SharedPreferencesHelper.getInstance().getData("apid");
            jo.put("apid", apid);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return jo;
	}

}
