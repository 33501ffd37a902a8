/*
 * Asks the server which of the user's contacts are known users by POSTing hashed contact emails to
 * "/user-check". Each contact is a list of emails, and every email is lowercased, SHA-1 hashed and
 * hex-encoded. The hashes keep the same nesting, so the body is a JSON array of arrays. The
 * request carries the Authorization header and a JSON content type, any 2xx status is accepted,
 * and Gson parses the reply into a FriendsMap.
 */
package com.briredor.api.netops;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.webmodels.FriendsMap;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.utils.HttpHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.json.JSONArray;

public class CheckFriendsNetworkOperation extends NetworkOperation<FriendsMap> {

    private List<List<String>> contacts;

    public CheckFriendsNetworkOperation(List<List<String>> contacts) {
        this.contacts = contacts;
    }

    @Override
    public String getOperationService() {
        return "/user-check";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        if (headersMap == null) {
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<>();
            headersMap.put("Authorization", profileProxy.getAuthHeader());
            headersMap.put("Content-Type", "application/json");
        }
        return headersMap;
    }

    @Override
    public Object getCustomObject() throws BrireDorWebException {
        JSONArray conts = new JSONArray();
        MessageDigest digest;
        try {
            // A missing SHA1 algorithm is logged and rethrown as an ENCODING-typed
            // BrireDorWebException, so no request body is built.
            digest = MessageDigest.getInstance("SHA1");

        } catch (NoSuchAlgorithmException e) {
            Crashlytics.logException(e);
            throw new BrireDorWebException("Can't hash emails", e,
                                           BrireDorWebExceptionTypeEnum.ENCODING);
        }
        // One digest is reused for all emails. Each digest(byte[]) call completes the hash and
        // resets the digest, so one email's bytes never carry into the next hash.
        for (List<String> contactEmails : contacts) {
            JSONArray c = new JSONArray();
            for (String contact : contactEmails) {
                String hash = HttpHelper.byteArrayToHexString(digest.digest(contact.toLowerCase(Locale.US)
                                                                          .getBytes()));

                c.put(hash);
            }
            conts.put(c);
        }

        return conts.toString();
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
    public FriendsMap getResponseObject(String jsonString) throws BrireDorWebException {
        return gson.fromJson(jsonString, FriendsMap.class);
    }

}
