/*
 * Loads a user's bundles. It fetches the server's bundle collection, then refreshes the follower
 * count of each local bundle that has a positive id and server id, with one request per bundle. A
 * latch makes it wait until every such request has answered, then it returns the local bundles
 * followed by the server bundles converted for display. When the collection request fails, it
 * falls back to the local bundles, and some failures report onError instead of or before onResult.
 */
package com.briredor.model.loader;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.Bundle;
import com.briredor.api.webmodels.BundlesCollection;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.bundles.BundlesProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public abstract class LoadBundlesTask extends Task<List<BundleVO>> {
    private static final String TAG = LoadBundlesTask.class.getSimpleName();
    private int userId;


    public LoadBundlesTask(int id) {
        userId = id;
    }

    @Override
    public void run() {
        final List<Bundle> resultList = new ArrayList<Bundle>();
        final List<BundleVO> resultVO = new ArrayList<BundleVO>();
        final BundlesProxy bundleProxy = (BundlesProxy) Model.instance().getProxy("bundles.proxy");
        try {

            BrireDorWebApiAccessor.getBundles(userId, new BrireDorResultListener<BundlesCollection>() {
                @Override
                public void onResult(BundlesCollection data) {
                    if (!data.isEmpty()) {
                        resultList.addAll(data);
                    }
                    List<BundleVO> listBundle = bundleProxy.getAllBundles();
                    // waits until the follower counts of all local bundles are refreshed
                    final CountDownLatch latch = new CountDownLatch(listBundle.size());
                    for (int i = 0; i < listBundle.size(); i++) {
                        final BundleVO vo = listBundle.get(i);
                        if (vo.getId() > 0 && vo.getServerId() > 0) {
                            final int serverId = vo.getServerId();
                            if (serverId != 0) {
                                try {
                                    BrireDorWebApiAccessor.getBundle(serverId, new BrireDorResultListener<Bundle>() {
                                        @Override
                                        public void onResult(Bundle data) {
                                            // The count is written both to the in-memory VO and
                                            // through the proxy, and getAllBundles is read again
                                            // below to pick up the stored value.
                                            vo.setNumFollowed(data.getNum_followers());
                                            bundleProxy.updateNumFollowers(data.getNum_followers(), serverId);
                                            latch.countDown();
                                        }

                                        @Override
                                        public void onError(BrireDorWebException error) {
                                            // A failure for one bundle is reported but the loop
                                            // continues and onResult still follows, so a caller
                                            // can get several onError calls and then onResult.
                                            LoadBundlesTask.this.onError(error);
                                            latch.countDown();
                                        }
                                    });
                                } catch (BrireDorWebException e) {
                                    Crashlytics.logException(e);
                                    LoadBundlesTask.this.onError(e);
                                    latch.countDown();
                                }
                            } else {
                                latch.countDown();
                            }
                        } else {
                            latch.countDown();
                        }
                    }
                    try {
                        // Blocks the thread running this listener until every per-bundle reply has
                        // counted down.
                        latch.await();
                    } catch (InterruptedException e) {
                        Crashlytics.logException(e);
                        // Interruption is reported, yet the result is still built and delivered
                        // below.
                        LoadBundlesTask.this.onError(e);
                    }
                    resultVO.addAll(bundleProxy.getAllBundles());
                    // Local bundles come first and the converted server bundles after them, in
                    // server order.
                    resultVO.addAll(bundleProxy.convectBundleToDisplayble(resultList));
                    LoadBundlesTask.this.onResult(resultVO);
                }

                @Override
                public void onError(BrireDorWebException error) {
                    // On an asynchronous failure the local bundles are always delivered. A status
                    // of 400 or above sends the generic onError first, and any other error yields
                    // the local list with no onError.
                    resultVO.addAll(bundleProxy.getAllBundles());
                    if (error.getStatusCode() >= 400) {
                        LoadBundlesTask.this.onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
                    }
                    LoadBundlesTask.this.onResult(resultVO);
                }
            });
        } catch (BrireDorWebException e) {
            // When the status is 400 or above, or there is no connection, this local list is read
            // but not delivered; only onError is called.
            resultVO.addAll(bundleProxy.getAllBundles());
            // Status 400 or above is checked before the no-connection type. Any other failure
            // returns the local bundles.
            if (e.getStatusCode() >= 400) {
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));

            } else if (e.getType() == BrireDorWebExceptionTypeEnum.NO_CONNECTION) {
                onError(new BrireDorWebException("The internet connection appears to be offline"));
            } else {
                onResult(resultVO);
            }
        }
    }


}
