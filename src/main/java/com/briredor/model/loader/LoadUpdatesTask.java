/*
 * Synchronizes the app with the server through two chained requests: first the user's stores, each
 * saved to the local database with a logo load requested, then the updates since the given
 * timestamp. The second request starts only inside the first one's success callback, so stores are
 * saved before updates are handled. A received update has its own timestamp stored in AppSettings
 * and is then handed to UpdatesManager, which is given the app-wide observable before it submits
 * bundles and saves the updates. Progress text goes out through onMessage, and failures inside the
 * callbacks are logged to Crashlytics and reported with a fixed message.
 */
package com.briredor.model.loader;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.ls.model.AppSettings;
import com.ls.model.Model;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.Store;
import com.briredor.api.webmodels.StoreCollection;
import com.briredor.api.webmodels.Updates;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.UpdatesManager;
import com.briredor.model.database.StoreDao;
import com.briredor.model.store.StoreProxy;
import com.briredor.model.store.StoreVO;
import com.briredor.snipsnapapp.BrireDorApp;
import com.briredor.snipsnapapp.BrireDorObservable;

import java.text.DecimalFormat;
import java.util.List;

public abstract class LoadUpdatesTask extends Task<Updates> {

    /**
     * Used to save the last update time and to reach the application's observable.
     */
    private final Context context;
    /**
     * Passed unchanged to getMyUpdates, while the reply's own timestamp is what gets saved
     * afterwards.
     */
    private final String timestamp;

    public LoadUpdatesTask(Context context, String timestamp) {
        this.context = context;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        onMessage("Retrieving updates...");

        try {
            BrireDorWebApiAccessor.getMyStores(
                    new BrireDorResultListener<StoreCollection>() {
                        @Override
                        public void onResult(StoreCollection data) {
                            // A null store collection skips saving but still goes on to request
                            // updates.
                            if (data != null) {
                                saveStores(data);
                            }

                            try {
                                BrireDorWebApiAccessor.getMyUpdates(timestamp,
                                        new BrireDorResultListener<Updates>() {
                                            @Override
                                            public void onResult(Updates updates) {
                                                if (null != updates) {
                                                    // Formats the timestamp as a plain decimal with no
                                                    // grouping or exponent, up to 28 fraction digits,
                                                    // and at least one integer and one fraction digit.
                                                    // For example, 1500000000.5 becomes "1500000000.5"
                                                    // and 1500000000 becomes "1500000000.0".
                                                    DecimalFormat format = new DecimalFormat("#.############################");
                                                    format.setGroupingUsed(false);
                                                    format.setMinimumIntegerDigits(1);
                                                    format.setMinimumFractionDigits(1);
                                                    AppSettings.saveLastUpdateTime(context, format.format(updates.getTimestamp()));

                                                    UpdatesManager manager = new UpdatesManager(updates);
                                                    // The context's application must be a BrireDorApp,
                                                    // or this cast throws.
                                                    BrireDorObservable observable = ((BrireDorApp) context
                                                            .getApplicationContext())
                                                            .getBrireDorObservable();
                                                    manager.setObservable(observable);
                                                    manager.submitBudles();
                                                    manager.saveUpdates();
                                                    // This message is sent after the updates have been
                                                    // saved, not before.
                                                    onMessage("Saving updates...");
                                                }


                                                // onResult runs even when updates is null, so the
                                                // subclass may receive null.
                                                LoadUpdatesTask.this.onResult(updates);
                                            }

                                            @Override
                                            public void onError(BrireDorWebException error) {
                                                Crashlytics.logException(error);
                                                // The wrapped error keeps the original status code
                                                // and type, whereas the catch below sends only the
                                                // message.
                                                LoadUpdatesTask.this.onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later.", error.getStatusCode(), error.getType()));
                                            }
                                        });
                            } catch (BrireDorWebException e) {
                                Crashlytics.logException(e);
                                LoadUpdatesTask.this.onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
                            }
                        }

                        @Override
                        public void onError(BrireDorWebException error) {
                            Crashlytics.logException(error);
                            LoadUpdatesTask.this.onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later.", error.getStatusCode(), error.getType()));
                        }
                    });
        } catch (BrireDorWebException e) {
            // Only this outer catch reports the offline case, and it does not log to Crashlytics.
            if (e.getStatusCode() >= 400) {
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
            } else if (e.getType() == BrireDorWebExceptionTypeEnum.NO_CONNECTION) {
                onError(new BrireDorWebException("The internet connection appears to be offline"));
            } else {
                onError(new BrireDorWebException("Something went wrong, and content cannot be loaded at this time. Please try again later."));
            }
        }
    }

    /**
     * For each store, converts it, asks StoreProxy to load its logo by id and image URL, and then
     * saves or updates it through one shared StoreDao. The proxy is looked up again on each pass.
     */
    private void saveStores(List<Store> listStores) {
        StoreDao dao = new StoreDao();
        final int size = listStores.size();
        for (int i = 0; i < size; i++) {
            Store store = listStores.get(i);
            StoreVO vo = StoreVO.create(store);
            long storeID = vo.getId();
            StoreProxy proxy = (StoreProxy) Model.instance().getProxy(StoreProxy.NAME);
            proxy.loadStoreLogo(storeID, vo.getImageUrl());
            dao.saveOrUpdateSafe(vo);
        }
    }
}
