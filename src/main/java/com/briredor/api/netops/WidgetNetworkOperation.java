/*
 * Fetches widget data with an authorized GET to /widget that accepts gzip. It returns both the
 * parsed WidgetModel and the raw JSON text in one bundle. Only a 2xx status counts as a good
 * response.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.model.widget.WidgetModel;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class WidgetNetworkOperation extends NetworkOperation<WidgetNetworkOperation.WidgetModelBundle> {

    /**
     * Pairs the parsed model with the text it came from, so a caller has both without parsing the
     * text a second time.
     */
    public static class WidgetModelBundle{
        public WidgetModel widgetModel;
        public String rawData;

        public WidgetModelBundle(WidgetModel widgetModel, String rawData){
            this.widgetModel = widgetModel;
            this.rawData = rawData;
        }
    }

    @Override
    public String getOperationService() {
        return "/widget";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        // Headers are built only while headersMap is null, so the Authorization value is taken at
        // the first call.
        if (headersMap==null) {
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<String, String>();
            headersMap.put("Authorization", profileProxy.getAuthHeader());
            headersMap.put("Accept-Encoding", "gzip");
        }
        return headersMap;
    }

    @Override
    public String getMethod() {
        return "GET";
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
    public WidgetModelBundle getResponseObject(String data) throws BrireDorWebException {
        // createWidgetModel parses the same string that is kept as rawData, so both fields
        // describe a single response.
        return new WidgetModelBundle(WidgetModel.createWidgetModel(data), data);
    }
}
