/*
 * Downloads one bundle from the URL given through setUrl and passes it to the subclass after
 * marking it as not the user's own and copying its id into the server id. Errors reported by the
 * listener are forwarded as received, while exceptions thrown by the request call are also logged.
 */
package com.briredor.model.loader;

import com.crashlytics.android.Crashlytics;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.bundles.BundleVO;

/**
 * Load single bundle task
 *
 */

public abstract class LoadSingleBundleTask extends Task<BundleVO> {

    private String url;

    @Override
    public void run() {
        try {
            BrireDorWebApiAccessor.loadSingleBundle(url,
                    new BrireDorResultListener<BundleVO>() {
                        @Override
                        public void onResult(BundleVO bundleVO) {
                            // A null bundle produces neither a result nor an error. The server id
                            // is the bundle's id narrowed with intValue.
                            if (null != bundleVO) {
                                bundleVO.setMyBundle(false);
                                bundleVO.setServerId(bundleVO.getId().intValue());
                                LoadSingleBundleTask.this.onResult(bundleVO);
                            }
                        }

                        @Override
                        public void onError(BrireDorWebException error) {
                            LoadSingleBundleTask.this.onError(error);
                        }
                    });
        } catch (BrireDorWebException e) {
            // A thrown failure is logged to Crashlytics and passed to onError.
            Crashlytics.logException(e);
            onError(e);
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
