/*
 * Loads the bundles for a user id and delivers them as displayable BundleVO objects converted by
 * BundlesProxy. The converted bundles are copied into a fresh ArrayList before delivery. Listener
 * errors always become the generic retry message. Thrown exceptions give the offline message only
 * for NO_CONNECTION with a status below 400, and the generic message otherwise.
 */
package com.briredor.model.loader;

import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BundlesCollection;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.bundles.BundlesProxy;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadUsersBundlesTask extends Task<List<BundleVO>> {

    private long userId;

    public LoadUsersBundlesTask(long userId) {
        this.userId = userId;
    }

    @Override
    public void run() {

        try {
            // The long user id is cast to int for the request, and values outside the int range
            // wrap, so 4294967297 becomes 1.
            BrireDorWebApiAccessor.getBundles((int)userId,
                    new BrireDorResultListener<BundlesCollection>() {
                @Override
                public void onResult(BundlesCollection data) {
                    final List<BundleVO> resultVO = new ArrayList<>();
                    // The copy makes the delivered list a distinct ArrayList that the subclass
                    // receives on its own.
                    resultVO.addAll(BundlesProxy.convectBundlesToDisplayble(data));
                    LoadUsersBundlesTask.this.onResult(resultVO);
                }

                @Override
                public void onError(BrireDorWebException error) {
                    LoadUsersBundlesTask.this.onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
                }
            });
        } catch (BrireDorWebException e) {
            if (e.getStatusCode() >= 400) {
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
            } else if (e.getType() == BrireDorWebExceptionTypeEnum.NO_CONNECTION) {
                onError(new BrireDorWebException("The internet connection appears to be offline"));
            } else {
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
            }
        }
    }
}
