/*
 * Parses a sign-up response into a success flag and at most one error message, through the static
 * create method.
 */
package com.briredor.api.webmodels;

import com.crashlytics.android.Crashlytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpResult{
    public final static String SUCCESS = "success";
    public final static String ERROR = "error";

    private boolean isOk;
    private String message;

    @Override
    public String toString() {
        return isOk + " : " + message;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean isOk) {
        this.isOk = isOk;
    }

    /**
     * Null throws IllegalStateException; an empty or non-JSON body throws inside the try, is
     * logged to Crashlytics, and returns isOk false with a null message.
     */
    public static SignUpResult create(String theResult) {
        if (theResult == null)
            throw  new IllegalStateException("Data to parse can't be null");

        SignUpResult result = new SignUpResult();
        try {
            JSONObject obj = new JSONObject(theResult);
            // A missing success key reads as false.
            Boolean isOk = obj.optBoolean(SUCCESS);
            result.setOk(isOk);
            String message = null;
            int indexError = -1;
            JSONArray errorArr = obj.optJSONArray(ERROR);
            if(errorArr != null){
                // Picks the second entry when there are two or more, otherwise the only one: error
                // ["a","b","c"] gives "b", ["a"] gives "a", and an empty, missing or non-array
                // error leaves message null.
                if(errorArr.length() > 1){
                    indexError = 1;
                } else if(errorArr.length() > 0) {
                    indexError = 0;
                }
                if(indexError >= 0){
                    message = errorArr.optString(indexError);
                    result.setMessage(message);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return result;
    }
}
