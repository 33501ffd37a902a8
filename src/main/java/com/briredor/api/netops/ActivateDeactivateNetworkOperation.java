/*
 * Tells the server to activate or deactivate the current user's account; the constructor flag
 * picks which one. The request is a POST with an Authorization header from the profile proxy. Its
 * JSON body identifies the device with its Android ID, the stored "apid" value and, when
 * available, the Google advertising ID. The response body is ignored, and success is decided only
 * by the status code.
 */
package com.briredor.api.netops;

import android.provider.Settings;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ls.model.Model;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.snipsnapapp.BrireDorApp;
import com.briredor.utils.SharedPreferencesHelper;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivateDeactivateNetworkOperation extends NetworkOperation<String> {

    private boolean activate;

    public ActivateDeactivateNetworkOperation(boolean activate) {
        this.activate = activate;
    }

    @Override
    public String getOperationService() {
        return activate ? "users/me/activate" : "users/me/deactivate";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        // Headers are built once per instance and cached in the inherited headersMap, so the auth
        // header is read only on the first call.
        if (headersMap == null) {
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<>();
            headersMap.put("Authorization", profileProxy.getAuthHeader());
        }
        return headersMap;
    }

    @Override
    public String getCustomObject() throws BrireDorWebException {
        final JSONObject jsonObject = new JSONObject();
        String device_id = Settings.Secure.getString(BrireDorApp.getAppContext()
                        .getContentResolver(), Settings.Secure.ANDROID_ID);
        // Either id may be null, and JSONObject.put with a null value removes the key instead of
        // storing null, so that field is simply left out of the body.
        String apid = SharedPreferencesHelper.getInstance().getData("apid");
        try {
            jsonObject.put("device_id", device_id);
            jsonObject.put("apid", apid);

            // The advertising ID lookup runs on its own thread because the Play Services client
            // refuses to run on the main thread. A lookup failure is only logged, and the body is
            // then sent without advertising_id.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(BrireDorApp.getAppContext());
                    } catch (IOException | GooglePlayServicesNotAvailableException
                            | GooglePlayServicesRepairableException e) {
                        Crashlytics.logException(e);
                    }
                    if (adInfo != null) {
                        final String id = adInfo.getId();
                        if (id != null) {
                            try {
                                jsonObject.put("advertising_id", id);
                            } catch (JSONException e) {
                                Crashlytics.logException(e);
                            }
                        }
                    }
                }
            });
            thread.start();
            try {
                // Joining makes the caller wait for the lookup, so advertising_id is already in
                // the object when it is serialized below.
                thread.join();
            } catch (InterruptedException e) {
                // On interruption the interrupt flag is restored and the body is returned without
                // waiting further.
                Thread.currentThread().interrupt();
            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        return jsonObject.toString();
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public boolean ensureResponseOk(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        // Any 2xx status counts as success: 204 passes, while 304 or 401 fail.
        return statusCode >= 200 && statusCode < 300;

    }

    @Override
    public String getResponseObject(String jsonString) throws BrireDorWebException {
        return null;
    }

}
