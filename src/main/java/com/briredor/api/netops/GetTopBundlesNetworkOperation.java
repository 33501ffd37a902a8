/*
 * Requests one page of the top-bundles list and parses it into a TopBundlesResponse with gson. The
 * method, headers and status check are inherited from PagedNetworkOperation.
 */
package com.briredor.api.netops;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.TopBundlesResponse;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;

public class GetTopBundlesNetworkOperation extends PagedNetworkOperation<TopBundlesResponse> {

    private static final String TAG = GetTopBundlesNetworkOperation.class.getSimpleName();

    @Override
    public String getOperationService() {
        // Whatever getPageInfo returns is appended directly, with no separator added here.
        return "lists/top-bundles" + getPageInfo();
    }

    @Override
    public TopBundlesResponse getResponseObject(String json) throws BrireDorWebException {
        try {
            return gson.fromJson(json, TopBundlesResponse.class);
        }catch (Exception e){
            Crashlytics.logException(e);
            Log.e(TAG, "Can't parse body");
            throw new BrireDorWebException("Can't parse body", e, BrireDorWebExceptionTypeEnum.INVALID_RESPONSE);
        }
    }
}
