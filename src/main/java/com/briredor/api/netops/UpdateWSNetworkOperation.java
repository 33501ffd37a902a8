/*
 * Posts a single update event to /users/me/updates as JSON, wrapped as {"events": [event]}, with
 * the event serialized by its own toJSONObject. Headers carry the Authorization value and a JSON
 * content type. Any 2xx status counts as success, and getResponseObject returns null whatever the
 * body holds.
 */
package com.briredor.api.netops;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.UpdateEvent;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.profile.ProfileProxy;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateWSNetworkOperation extends NetworkOperation<String>  {

    private UpdateEvent event;

    public UpdateWSNetworkOperation(UpdateEvent event){
        this.event = event;
    }

    @Override
    public String getOperationService() {
        return "/users/me/updates";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        if (headersMap==null) {
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<String, String>();
            headersMap.put("Authorization", profileProxy.getAuthHeader());
            headersMap.put("Content-Type", "application/json");
        }
        return headersMap;
    }

    @Override
    public String getCustomObject() throws BrireDorWebException {
        try {
            // buildData wraps the one-element array from buildPayload. For example, an event whose
            // JSON is {"type":"x"} is sent as {"events":[{"type":"x"}]}.
            return buildData(event).toString();
        } catch (JSONException e) {
            // A JSON build failure is logged and rethrown as BrireDorWebException with type
            // UNSUPPORTED_ENCODING, so callers deal with only one exception type.
            Crashlytics.logException(e);
            throw new BrireDorWebException("Cannot build entity", BrireDorWebExceptionTypeEnum.UNSUPPORTED_ENCODING);
        }
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public boolean ensureResponseOk(HttpResponse response) {
        int responseStatusCode = response.getStatusLine().getStatusCode();
        if (responseStatusCode>=200 && responseStatusCode<300){
            return true;
        }
        return false;
    }

    @Override
    public String getResponseObject(String data) throws BrireDorWebException {
        // The body is not read; every response that reaches here yields null.
        return null;
    }

    /**
     * The array holds exactly one element, so the body keeps the shape of a list of events while
     * carrying only this event.
     */
    private JSONArray buildPayload(UpdateEvent event) throws JSONException {
        JSONArray payload = new JSONArray();
        JSONObject obj = event.toJSONObject();
        payload.put(obj);
        return payload;
    }

    private JSONObject buildData(UpdateEvent event) throws JSONException {
        JSONArray payload = buildPayload(event);
        JSONObject data = new JSONObject();
        data.put("events", payload);
        return data;
    }
}
