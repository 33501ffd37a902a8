/*
 * Sends a PUT to /users/me with the user's Authorization header and a multipart body of
 * caller-supplied fields. Each entry in the parameter list becomes one named part, in list order,
 * so the caller chooses which profile fields change. The response text is returned unchanged.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.https.util.ContentBody;
import com.briredor.api.https.util.FormBodyPart;
import com.briredor.api.https.util.HttpMultipartEntity;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpdateProfileNetworkOperation extends NetworkOperation<String>  {

    /**
     * Ordered name/content pairs. Entries with the same name are not merged; each one becomes its
     * own part.
     */
    private List<AbstractMap.SimpleEntry<String, ContentBody>> listParams;

    public UpdateProfileNetworkOperation(List<AbstractMap.SimpleEntry<String, ContentBody>> listParams){
        this.listParams = listParams;
    }

    @Override
    public String getOperationService() {
        return "/users/me";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        if (headersMap==null) {
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<String, String>();
            headersMap.put("Authorization", profileProxy.getAuthHeader());
        }
        return headersMap;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }

    @Override
    public String getResponseObject(String data) throws BrireDorWebException {
        // The raw response body; the change screens take a non-null result as the server's
        // confirmation before storing the new password or e-mail.
        return data;
    }

        @Override
    public Object getCustomObject() throws BrireDorWebException {
        // The size is read once before the loop. For example, the entries ("email", body) and
        // ("password", body) give two parts in that order, and an empty list hands an empty part
        // list to the entity.
        int count = listParams.size();
        List<FormBodyPart> parts = new ArrayList<FormBodyPart>();
        for (int i=0; i<count; i++){
            AbstractMap.SimpleEntry<String, ContentBody> pair = listParams.get(i);
            FormBodyPart bodyPart = new FormBodyPart(pair.getKey(), pair.getValue());
            parts.add(bodyPart);
        }
        HttpMultipartEntity entity = new HttpMultipartEntity();
        entity.setBody(parts);
        return entity;
    }
}
