/*
 * Sets up process-wide services when the application starts: crash reporting and analytics SDKs, a
 * phone-contacts observer, beacon services, storage, the model proxies with the coupon database,
 * and the image loader. Contacts observation and the storage and model setup run inside try blocks
 * that log failures to Crashlytics, so the rest of startup still runs. Beyond startup, it offers
 * helpers over the default shared preferences for a launch counter and a first-camera-session
 * flag, and a method that deletes app files. It also keeps a static context and handler so that
 * code without a context can reach the application.
 */
package com.briredor.snipsnapapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.areametrics.areametricssdk.AreaMetricsSDK;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.ls.database.DBInfo;
import com.ls.database.DBInfoFactory;
import com.ls.database.LAPIDBRegister;
import com.ls.model.AppSettings;
import com.ls.model.Model;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.briredor.analytics.persistance.state.BrireDorUsersState;
import com.briredor.analytics.persistance.state.BrireDorUsersStateManager;
import com.briredor.beacons.BeaconConfig;
import com.briredor.beacons.BeaconConfigService;
import com.briredor.services.ExpiredCouponsDeleter;
import com.briredor.beacons.GimbalBeaconService;
import com.briredor.model.PushInfoProxy;
import com.briredor.model.SettingsProxy;
import com.briredor.model.bundles.BundlesProxy;
import com.briredor.model.contacts.ContactsProxy;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.database.CouponsDB;
import com.briredor.model.featured.FeaturedProxy;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.model.store.StoreProxy;
import com.briredor.observers.ContactsChangeObserver;
import com.briredor.profile.navigation.NavigationHolderProxy;
import com.briredor.signup.BrireDor;
import com.briredor.utils.Log;
import com.briredor.utils.SharedPreferencesHelper;
import com.briredor.utils.SoundManager;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import org.altbeacon.beacon.BeaconManager;

public final class BrireDorApp extends MultiDexApplication {

    /**
     * Value the launch counter reads as before anything is stored, and the value
     * setAppLauchDefault writes back.
     */
    public static final int LAUCH_COUNTER_DEFAULT_VALUE = 0;
    public static final boolean IS_RELEASE_BUILD = true;
    /**
     * Preference keys for the launch counter and the camera-session flag; clearPrefences removes
     * both along with every other default preference.
     */
    public static final String LAUCH_COUNTER = "lauch.counter";
    public static final String CAMERA_SESSION_FIRST = "camera.session.first";
    public static final boolean IS_AMAZON_BUILD = false;
    private static final String TAG = BrireDorApp.class.getName();
    /**
     * Multiplied twice, it turns a megabyte count from resources into bytes, so 1 becomes
     * 1,048,576.
     */
    private static final int MEGA = 1024;
    private BrireDorObservable briredorObservable;
    /**
     * Set in onCreate, so getAppContext and the toast helper see null until the application has
     * been created.
     */
    private static Context context;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that loads this
     * class.
     */
    private static Handler handler = new Handler();

    /**
     * Called when the application is starting, before any activity, service, or receiver objects
     * (excluding content providers) have been created. Implementations should be as quick as
     * possible (for example using lazy initialization of state) since the time spent in this
     * function directly impacts the performance of starting the first activity, service, or
     * receiver in a process.
     *
     * If you override this method, be sure to call super.onCreate().
     */
    @Override
    public void onCreate() {

        MultiDex.install(this);
        super.onCreate();

        // The application context is stored rather than this so that static callers get a context
        // that lives as long as the process.
        context = getApplicationContext();

        FacebookSdk.sdkInitialize(context);

        Fabric.with(this, new Crashlytics(), new Answers());

        // Observe changes to the phone contacts
        try {

            // Passing false for notifyForDescendants limits callbacks to changes reported for the
            // phone-data URI itself. A failure here is logged and startup continues.
            this.getContentResolver().registerContentObserver(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    false,
                    new ContactsChangeObserver(null, getApplicationContext()));

        } catch (Throwable thr) {

            Crashlytics.logException(thr);
            thr.printStackTrace();
        }

        // Stops the AltBeacon library from checking the manifest for its required declarations.
        BeaconManager.setsManifestCheckingDisabled(true);

        AreaMetricsSDK.INSTANCE.startService(this, getString(R.string.area_metrics_app_id),
                getString(R.string.area_metrics_app_key));

        // Storage has to be initialised before the model. If any step throws, the later steps are
        // skipped and getBrireDorObservable returns null.
        try {

            BrireDor.Storage.init(this);

            briredorObservable = new BrireDorObservable();
            initModel();
            initPush();
        } catch (Exception e) {

            Crashlytics.logException(e);
        }

        // Runs outside the try block above, so images still work when storage or model setup
        // failed.
        configImageLoader();

        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, getString(R.string.flurry_application_key));

        // The coupon cleanup service is started only when that setting is on.
        if (AppSettings.getDeleteExpiredCoupons(this)) {
            startService(new Intent(this, ExpiredCouponsDeleter.class));
        }

        // Start all beacon services here.
        if (AppSettings.areBeaconsEnabled(this)) {

            BrireDorUsersState brireDorUsersState = BrireDorUsersStateManager.getInstance(this);

            // The beacon config may be null. Gimbal then stays off, but BeaconConfigService below
            // still starts whenever beacons are enabled.
            BeaconConfig beaconConfig = brireDorUsersState.getBeaconConfig();

            // Kick of the gimbal beacon Service.
            if (beaconConfig != null && beaconConfig.isGimbalEnabled()) {

                Intent intent = GimbalBeaconService.newInstanceIntent(this);
                startService(intent);
            }

            Intent beaconIntent = BeaconConfigService.newInstanceIntent(this);

            startService(beaconIntent);
        }
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
        // Both caches are emptied, so later image requests must download again.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();
    }

    /**
     * Proxies are registered before the coupon database is described (query id list, 8 and the
     * file name coupons.db) and handed to LAPIDBRegister.
     */
    private void initModel() {

        initModelProxy();

        DBInfo couponDBInfo = DBInfoFactory.create(getApplicationContext(),
                CouponsDB.getQueryIdlist(), 8, "coupons.db");

        LAPIDBRegister.getInstance().register(getApplicationContext(), couponDBInfo);
    }

    public void initModelProxy() {

        // Model.instance() is called once here, before any proxy is registered.
        Model.instance();

        /** Register Proxy **/
        Model.instance().registerProxy(new CouponsProxy());
        Model.instance().registerProxy(new BundlesProxy());
        Model.instance().registerProxy(new StoreProxy());
        Model.instance().registerProxy(new FeaturedProxy());
        Model.instance().registerProxy(new ProfileProxy());
        Model.instance().registerProxy(new PushInfoProxy());
        Model.instance().registerProxy(new NavigationHolderProxy());
        Model.instance().registerProxy(new ContactsProxy());

        // The settings proxy is initialised with this application before registration, unlike the
        // other proxies, which are registered as constructed.
        SettingsProxy settingsProxy = new SettingsProxy();
        settingsProxy.initialize(this);
        Model.instance().registerProxy(settingsProxy);
    }

    /**
     * Sets all Prefences back to its default state.
     */
    public void clearPrefences() {

        // Clearing removes every key, so the launch counter then reads 0 and the camera-session
        // flag reads true. apply updates memory at once and writes to disk in the background.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor e = sp.edit();
        e.clear();
        e.apply();
    }

    /**
     * Deletes each entry in the parent of the cache directory, the app's data folder, except lib,
     * databases and shared_prefs. For example, cache and files go, while stored preferences and
     * databases stay.
     */
    public void clearApplicationData() {

        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {

            String[] children = appDir.list();
            for (String s : children) {

                if (!s.equals("lib") && !s.equals("databases") && !s.equals("shared_prefs")) {
                    deleteDir(new File(appDir, s));
                    Log.d(TAG, "File /data/data/APP_PACKAGE/" + s + " DELETED");
                }
            }
        }
    }

    /**
     * Deletes depth first, children before their parent, because File.delete cannot remove a
     * non-empty directory. It returns false at the first child that fails, leaving the rest in
     * place. A plain file skips the loop and is deleted directly.
     */
    private static boolean deleteDir(File dir) {

        if (dir != null && dir.isDirectory()) {

            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {

                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {

                    return false;
                }
            }
        }

        return dir.delete();
    }

    /**
     * Returns 0 when the counter has never been written or after the preferences were cleared.
     */
    public int getAppLauch() {

        int lauch = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getInt(LAUCH_COUNTER, LAUCH_COUNTER_DEFAULT_VALUE);

        return lauch;
    }

    public void setAppLauchDefault() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor e = sp.edit();
        e.putInt(LAUCH_COUNTER, LAUCH_COUNTER_DEFAULT_VALUE);
        e.apply();
    }

    public boolean getCameraSession() {

        // Defaults to true, so a fresh install or cleared preferences report a first camera
        // session.
        return PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getBoolean(CAMERA_SESSION_FIRST, true);
    }

    public void setCameraSession(boolean aSessionValue) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(CAMERA_SESSION_FIRST, aSessionValue);
        e.apply();
    }

    /**
     * Reads, adds one and writes back: a stored 3 becomes 4, and an absent counter becomes 1.
     */
    public void setAppLauchInc() {

        int lauch = getAppLauch() + 1;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor e = sp.edit();
        e.putInt(LAUCH_COUNTER, lauch);
        e.apply();
    }

    private void initPush() {

        // Gives the preferences helper the application context; it runs last in the startup try
        // block and is skipped if an earlier step threw.
        SharedPreferencesHelper.getInstance().setContext(getApplicationContext());
    }

    public BrireDorObservable getBrireDorObservable() {

        // Null when storage or model setup threw during onCreate, because the observable is
        // created inside that try block.
        return briredorObservable;
    }

    public SoundManager getSoundManager() {

        return SoundManager.getInstance();
    }

    public static Context getAppContext() {

        return context;
    }

    public static void showOutOfStorageWarningDialog() {

        // Posting through the handler lets callers on any thread show the toast on the handler's
        // thread.
        handler.post(new Runnable() {

            @Override
            public void run() {

                Toast.makeText(context, R.string.out_of_storage_warning_dialog_message,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void configImageLoader() {

        StorageUtils.getCacheDirectory(getApplicationContext());
        // Every display request that gives no options of its own caches images both in memory and
        // on disc.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(getResources().getInteger(R.integer.max_imageWidthForMemoryCache),
                        getResources().getInteger(R.integer.max_imageHeightForMemoryCache))
                .threadPoolSize(getResources().getInteger(R.integer.threadPoolSize))
                .discCacheSize(getResources().getInteger(R.integer.discCacheSize) * MEGA * MEGA)
                .discCacheFileCount(getResources().getInteger(R.integer.discCacheFileCount))
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(getResources()
                        .getInteger(R.integer.cache_limit) * MEGA * MEGA))
                .imageDownloader(new BaseImageDownloader(getApplicationContext()))
                .defaultDisplayImageOptions(options)
                .build();
        // ImageLoader must be initialised before any other code uses it, which is why this runs
        // during startup.
        ImageLoader.getInstance().init(config);
    }
}
