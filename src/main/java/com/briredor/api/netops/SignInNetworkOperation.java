/*
 * Signs a user in by POSTing to "/users/authorize" with HTTP Basic credentials in the
 * Authorization header. Up to two optional tokens go in a JSON body. The response text goes to
 * SignInObject.create rather than the shared gson.
 */
package com.briredor.api.netops;

import android.text.TextUtils;
import android.util.Base64;

import com.briredor.api.webmodels.SignInObject;
import com.briredor.api.webmodels.BrireDorWebException;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInNetworkOperation extends NetworkOperation<SignInObject> {
    private String mEmail;
    private String mPassword;
    private String mFacebookToken;
    private String mGooglePlusToken;

    public SignInNetworkOperation(String email, String password, String optionalFacebookToken, String optionalGooglePlusToken) {
        super();
        this.mEmail = email;
        this.mPassword = password;
        this.mFacebookToken = optionalFacebookToken;
        this.mGooglePlusToken = optionalGooglePlusToken;
    }

    @Override
    public String getOperationService() {
        return "/users/authorize";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        if (headersMap == null) {
            headersMap = new HashMap<String, String>();
            headersMap.put("Authorization", "Basic " + Base64.encodeToString((mEmail + ":" + mPassword).getBytes(), Base64.NO_WRAP));
        }
        return headersMap;
    }

    @Override
    public String getCustomObject() throws BrireDorWebException {
        JSONObject body = null;
        // A body is built only if at least one token is non-empty, and each non-empty token
        // becomes its own key. For example, only the second token gives {"google_token":"..."}.
        // With neither token the method returns null, meaning no body.
        if (!TextUtils.isEmpty(mFacebookToken) || !TextUtils.isEmpty(mGooglePlusToken)){
            JSONObject jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(mFacebookToken)) {
                    jsonObject.put("facebook_token", mFacebookToken);
                }
                if (!TextUtils.isEmpty(mGooglePlusToken)) {
                    jsonObject.put("google_token", mGooglePlusToken);
                }
            } catch (JSONException e){
                // A JSON failure returns null instead of throwing, so sign-in proceeds with
                // credentials alone.
                return null;
            }
            body = jsonObject;
        }
        return body == null ? null : body.toString();
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public boolean ensureResponseOk(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        return statusCode >= 200 && statusCode < 300;
    }

    @Override
    public SignInObject getResponseObject(String response) {
        // Parsing is delegated to SignInObject.create, so the custom Integer adapter in gson does
        // not apply here.
        return SignInObject.create(response);
    }
}
