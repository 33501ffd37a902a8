/*
 * Requests one page of the top-stores list and maps the reply to a TopStoresResponse with gson.
 * The request method, headers and status check come from PagedNetworkOperation.
 */
package com.briredor.api.netops;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.TopStoresResponse;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;

public class GetTopStoresNetworkOperation extends PagedNetworkOperation<TopStoresResponse> {

    private static final String TAG = GetTopStoresNetworkOperation.class.getSimpleName();

    @Override
    public String getOperationService() {
        // The paging text from getPageInfo follows the path directly, and this method adds no
        // separator.
        return "lists/top-stores" + getPageInfo();
    }

    @Override
    public TopStoresResponse getResponseObject(String json) throws BrireDorWebException {
        try {
            return gson.fromJson(json, TopStoresResponse.class);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Can't parse body");
            throw new BrireDorWebException("Can't parse body", e, BrireDorWebExceptionTypeEnum.INVALID_RESPONSE);
        }
    }
}
