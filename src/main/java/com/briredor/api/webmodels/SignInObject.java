/*
 * Turns a sign-in response body into a needs-new-password flag and an optional password, built
 * through the static create method.
 */
package com.briredor.api.webmodels;

import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInObject {

    private String password;
    private boolean needsNewPassword;
    private boolean isOK;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isNeedsNewPassword() {
        return needsNewPassword;
    }

    public void setNeedsNewPassword(boolean needsNewPassword) {
        this.needsNewPassword = needsNewPassword;
    }

    public boolean isOK() {
        return isOK;
    }

    public void setOK(boolean isOK) {
        this.isOK = isOK;
    }

    /**
     * Null throws IllegalStateException; otherwise isOK is set true before parsing and never
     * cleared, so empty or malformed bodies still come back OK.
     */
    public static SignInObject create(String theResult){

        if (theResult == null)
            throw  new IllegalStateException("Data to parse can't be null");

        SignInObject result = new SignInObject();
        result.setOK(true);

        // Empty input skips parsing, leaving needsNewPassword false and password null;
        // {"needs_new_password":true} gives true and a null password.
        if(!theResult.isEmpty()){
            try {
                JSONObject obj = new JSONObject(theResult);
                result.setNeedsNewPassword(obj.optBoolean("needs_new_password"));
                String pass = obj.optString("password");
                // optString returns an empty string for a missing key, so password stays null
                // unless a non-empty value arrives.
                if(pass!=null && pass.length()>0){
                    result.setPassword(pass);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }


        return result;
    }

}
