/*
 * Runs one paged coupon search through the web API with the query text, page number, query mode
 * and location given at construction, and hands the raw response object to the subclass's
 * onResult. The fields are set only by the constructor and read once by run. A result is dropped
 * if the task was cancelled before the listener fired, but errors are forwarded whether or not it
 * was cancelled.
 */
package com.briredor.model.loader;

import android.location.Location;

import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.netops.SearchCouponsNetworkOperation;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;

public abstract class LoadSearchCouponsTask extends Task<Object> {

    private String query;
    private int page;
    private SearchCouponsNetworkOperation.QueryMode queryMode;
    private Location location;

    public LoadSearchCouponsTask(String query, int page, SearchCouponsNetworkOperation.QueryMode queryMode, Location location) {
        this.query = query;
        this.page = page;
        this.queryMode = queryMode;
        this.location = location;
    }

    @Override
    public void run() {

        try {
            BrireDorWebApiAccessor.searchCoupons(query, page, queryMode, location,
                    new BrireDorResultListener<Object>() {
                @Override
                public void onResult(Object data) {
                    if (!isCancelled()) {
                        LoadSearchCouponsTask.this.onResult(data);
                    }
                }

                @Override
                public void onError(BrireDorWebException error) {
                    LoadSearchCouponsTask.this.onError(error);
                }
            });
        } catch (BrireDorWebException e) {
            // A thrown exception with status 400 or higher, for example 404, becomes the generic
            // retry message. A NO_CONNECTION type with a lower code becomes the offline message,
            // and anything else is forwarded as is.
            if (e.getStatusCode() >= 400) {
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
            } else if (e.getType() == BrireDorWebExceptionTypeEnum.NO_CONNECTION) {
                onError(new BrireDorWebException("The internet connection appears to be offline"));
            } else {
                onError(e);
            }
        }
    }
}
