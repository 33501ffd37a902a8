/*
 * Fetches fresh widget data on a background thread and stores it through LastRequestCache when it
 * is newer than the cached copy. It then tells every scrolling widget to reload its list.
 * ScrollingAppWidgetProvider starts this service after taking a wake lock, and the service
 * releases that lock at once. Once the thread's synchronous part ends, it schedules the next
 * refresh alarm from the cached model read at the start, not from the newly downloaded one.
 */
package com.briredor.widget.scrolling;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.netops.WidgetNetworkOperation;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.IllegalCredentialsException;
import com.briredor.model.profile.NoStoredProfilesException;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.model.widget.WidgetModel;
import com.briredor.utils.Log;
import com.briredor.utils.ServiceWakeLockManager;

public class DownloadFreshWidgetDataService extends Service {
    private static final String TAG = DownloadFreshWidgetDataService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Releases the lock that ScrollingAppWidgetProvider acquired just before it called
        // startService.
        ServiceWakeLockManager.releaseLock();

        // onStartCommand runs on the main thread, so the network and preferences work goes on its
        // own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WidgetModel cachedModel = null;

                try {
                    Log.d(TAG, "Widget: Downloading fresh widget data");
                    // Read before the request so the result can be compared by timestamp, and so
                    // the alarm below still has a model if a later step throws.
                    cachedModel = LastRequestCache.getLastRequest(DownloadFreshWidgetDataService.this);

                    ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                    // Starts a login when no profile is loaded. The widget request below is issued
                    // right after, without waiting for the login result.
                    if (proxy.getProfile() == null) {
                        proxy.login(new BrireDorResultListener<Boolean>() {
                            @Override
                            public void onResult(Boolean aBoolean) {
                            }

                            @Override
                            public void onError(BrireDorWebException error) {
                            }
                        });
                    }

                    // The anonymous listener can only capture effectively final variables, and
                    // cachedModel is assigned twice, so it is copied here.
                    final WidgetModel finalCachedModel = cachedModel;
                    BrireDorWebApiAccessor.getWidgetData(new BrireDorResultListener<WidgetNetworkOperation.WidgetModelBundle>() {
                        @Override
                        public void onResult(WidgetNetworkOperation.WidgetModelBundle widgetModelBundle) {
                            // A null bundle, empty raw text or missing parsed model leaves the
                            // cache untouched.
                            if (widgetModelBundle != null && !TextUtils.isEmpty(widgetModelBundle.rawData) && widgetModelBundle.widgetModel != null) {
                                // Only a strictly newer timestamp replaces the cache: with 1000
                                // cached, a fresh 1000 keeps the old entry and a fresh 1001
                                // replaces it. With nothing cached, any valid result is stored.
                                if (finalCachedModel == null || widgetModelBundle.widgetModel.getTimestamp() > finalCachedModel.getTimestamp()) {
                                    // add to shared preferences and notify widget to update
                                    LastRequestCache.setLastRequest(DownloadFreshWidgetDataService.this, widgetModelBundle.rawData);
                                    // This makes each list factory run onDataSetChanged, which
                                    // re-reads the cache just written.
                                    ScrollingAppWidgetProvider.notifyAllWidgetsThatDataSetChanged(DownloadFreshWidgetDataService.this.getApplicationContext());
                                }
                            }
                        }

                        @Override
                        public void onError(BrireDorWebException error) {
                            // Errors are only reported; the cache and the widgets keep their
                            // previous data.
                            Crashlytics.logException(error);
                        }
                    });
                } catch (BrireDorWebException e) {

                } catch (NoStoredProfilesException e) {
                    Crashlytics.logException(e);
                    Log.e(TAG, "Widget: Can't download because no user registered in app");
                } catch (IllegalCredentialsException e) {
                    Crashlytics.logException(e);
                    Log.e(TAG, "Widget: Can't download because bad credentials");
                }

                // Runs after the try on every path, including the three caught exceptions, so the
                // next refresh is scheduled unless an unchecked exception escapes.
                ScrollingAppWidgetProvider.registerTimerForNextUpdate(DownloadFreshWidgetDataService.this.getApplicationContext(), cachedModel);
            }
        }, "Downloading widget data").start();

        // With START_NOT_STICKY, the system does not restart the service after killing its
        // process.
        return Service.START_NOT_STICKY;
    }
}
