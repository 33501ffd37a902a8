/*
 * Uploads coupon photos by POSTing a multipart form built in getCustomObject, then maps the
 * created coupon to CouponVO. A share flag travels with the photos as a text part. Calling
 * getCustomObject with no photos throws MISSING_PARAMETER, so the body can't be built without at
 * least one image.
 */
package com.briredor.api.netops;

import com.ls.model.Model;
import com.briredor.api.https.util.FileContentBody;
import com.briredor.api.https.util.FormBodyPart;
import com.briredor.api.https.util.HttpMultipartEntity;
import com.briredor.api.https.util.StringContentBody;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.profile.ProfileProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;

public class SendCouponDataNetworkOperation extends NetworkOperation<CouponVO> {
    private List<byte[]> photos;
    private boolean share;

    public SendCouponDataNetworkOperation(List<byte[]> photos, boolean share) {
        super();
        this.photos = photos;
        this.share = share;
    }

    @Override
    public String getOperationService() {
        return "/users/me/coupons";
    }

    @Override
    public HashMap<String, String> getCustomHeaders() {
        if (headersMap == null) {
            // Only Authorization is set here; the Content-Type is left to the multipart entity.
            ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<String, String>();
            headersMap.put("Authorization", proxy.getAuthHeader());
        }
        return headersMap;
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
    public CouponVO getResponseObject(String response) throws BrireDorWebException {
        return gson.fromJson(response, CouponVO.class);
    }

    @Override
    public HttpMultipartEntity getCustomObject() throws BrireDorWebException {
        // A null or empty list is rejected before any form part is created.
        if (photos == null || photos.size() == 0) {
            throw new BrireDorWebException("At least one photo is required.", BrireDorWebExceptionTypeEnum.MISSING_PARAMETER);
        }
        List<FormBodyPart> formBodyParts = new ArrayList<FormBodyPart>();
        // The share flag is sent as the text "1" or "0", and it is the first part of the form.
        formBodyParts.add(new FormBodyPart("share", (new StringContentBody(share ? "1" : "0"))));
        // Parts are numbered from 1 in list order: three photos give file-1 to file-3, named 1.jpg
        // to 3.jpg. The bytes are sent unchanged whatever their real format.
        int i = 1;
        for (byte[] dt: photos) {
            formBodyParts.add(new FormBodyPart("file-" + i, new FileContentBody(i + ".jpg", dt)));
            i++;
        }

        HttpMultipartEntity multipartEntity = new HttpMultipartEntity();
        multipartEntity.setBody(formBodyParts);
        return multipartEntity;
    }
}
