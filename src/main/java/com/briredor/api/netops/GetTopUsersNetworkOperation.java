/*
 * Fetches one page of the top-users list and parses it into a TopUsersResponse with gson. This
 * class supplies only the path and the parser, and the rest is inherited from
 * PagedNetworkOperation.
 */
package com.briredor.api.netops;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.TopUsersResponse;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;

public class GetTopUsersNetworkOperation extends PagedNetworkOperation<TopUsersResponse> {

    private static final String TAG = GetTopUsersNetworkOperation.class.getSimpleName();

    @Override
    public String getOperationService() {
        // getPageInfo's result is concatenated directly, so this method adds no separator.
        return "lists/top-users" + getPageInfo();
    }

    @Override
    public TopUsersResponse getResponseObject(String json) throws BrireDorWebException {
        try {
            return gson.fromJson(json, TopUsersResponse.class);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Can't parse body");
            throw new BrireDorWebException("Can't parse body", e, BrireDorWebExceptionTypeEnum.INVALID_RESPONSE);
        }
    }
}
