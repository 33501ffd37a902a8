/*
 * Builds the request that creates a user account: a POST to /users whose multipart form body
 * carries the user's first name, e-mail, last name and password, plus a Facebook or Google token
 * when either is set. It sends no custom headers, accepts any 2xx status and passes the response
 * text to SignUpResult.create. The static getDisplayableErrorReason turns a failed status code
 * into a localized message from the app's string resources.
 */
package com.briredor.api.netops;

import android.content.Context;
import android.text.TextUtils;

import com.briredor.api.https.util.FormBodyPart;
import com.briredor.api.https.util.HttpMultipartEntity;
import com.briredor.api.https.util.StringContentBody;
import com.briredor.api.webmodels.SignUpResult;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.User;
import com.briredor.snipsnapapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;

public class SignUpNetworkOperation extends NetworkOperation<SignUpResult> {

    /**
     * Account data read by getCustomObject when the body is built; the constructor sets it.
     */
    private User user;

    public SignUpNetworkOperation(User user) {
        this.user = user;
    }

    @Override
    public String getOperationService() {
        return "/users";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        return null;
    }

    @Override
    public HttpMultipartEntity getCustomObject() throws BrireDorWebException {
        // Parts are added in this order: first_name, email, last_name, password, then the optional
        // tokens.
        List<FormBodyPart> parts = new ArrayList<FormBodyPart>();
        parts.add(new FormBodyPart("first_name", new StringContentBody(user.firstName)));
        parts.add(new FormBodyPart("email", new StringContentBody(user.email)));
        parts.add(new FormBodyPart("last_name", new StringContentBody(user.lastName)));
        parts.add(new FormBodyPart("password", new StringContentBody(user.password)));

        // A null or empty token adds no part, so a plain e-mail sign-up sends only the four base
        // fields; when both tokens are set, both parts are sent.
        if (!TextUtils.isEmpty(user.facebookToken)){
            parts.add(new FormBodyPart("facebook_token", new StringContentBody(user.facebookToken)));
        }

        if (!TextUtils.isEmpty(user.googlePlusToken)){
            parts.add(new FormBodyPart("google_token", new StringContentBody(user.googlePlusToken)));
        }

        HttpMultipartEntity entity = new HttpMultipartEntity();
        entity.setBody(parts);

        return entity;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public boolean ensureResponseOk(HttpResponse response){
        // Only 200 to 299 pass; for example 201 gives true and 409 gives false.
        int responseStatusCode = response.getStatusLine().getStatusCode();
        if (responseStatusCode>=200 && responseStatusCode<300){
            return true;
        }
        return false;
    }

    @Override
    public SignUpResult getResponseObject(String data) {
        return SignUpResult.create(data);
    }

    /**
     * Picks the message by status code: 400 gives the invalid e-mail text and 409 the
     * existing-account text. Other codes, such as 500, fall through to the generic error text.
     */
    public static String getDisplayableErrorReason(Context context, int responseStatusCode){

        if (responseStatusCode==400){
            return context.getString(R.string.the_e_mail_address_you_entered_does_not_appear_to_be_valid);
        }

        if (responseStatusCode==409){
            return context.getString(R.string.an_account_already_exists_for_this_e_mail_address);
        }

        if (responseStatusCode==400){
            return context.getString(R.string.please_fill_in_all_required_fields);
        }

        return context.getString(R.string.an_unexpected_error_has_occurred);
    }
}
