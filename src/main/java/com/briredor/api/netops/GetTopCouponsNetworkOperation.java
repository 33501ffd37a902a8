/*
 * Fetches one page of the top-coupons list and turns it into a TopCouponsResponse with gson.
 * Everything except the path and the parser is inherited from PagedNetworkOperation.
 */
package com.briredor.api.netops;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.TopCouponsResponse;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;

public class GetTopCouponsNetworkOperation extends PagedNetworkOperation<TopCouponsResponse> {

    private static final String TAG = GetTopCouponsNetworkOperation.class.getSimpleName();

    @Override
    public String getOperationService() {
        // The text from getPageInfo is joined to the path as it is, without any separator.
        return "lists/top-coupons" + getPageInfo();
    }

    @Override
    public TopCouponsResponse getResponseObject(String json) throws BrireDorWebException {
        try {
            return gson.fromJson(json, TopCouponsResponse.class);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Can't parse body");
            throw new BrireDorWebException("Can't parse body", e, BrireDorWebExceptionTypeEnum.INVALID_RESPONSE);
        }
    }
}
