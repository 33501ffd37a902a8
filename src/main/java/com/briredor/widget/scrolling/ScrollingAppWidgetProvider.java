/*
 * Home-screen widget provider that builds each widget's header buttons and a scrolling coupon
 * list, and keeps the list data fresh. Each onUpdate or FORCE_WIDGET_UPDATE broadcast rebuilds the
 * views for every widget id. It then takes a wake lock and starts DownloadFreshWidgetDataService,
 * which stores new data, calls notifyAllWidgetsThatDataSetChanged and then
 * registerTimerForNextUpdate. That timer sends FORCE_WIDGET_UPDATE back to onReceive, which closes
 * the refresh loop. The list rows themselves come from ScrollingWidgetRemoteViewsService.
 */
package com.briredor.widget.scrolling;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.briredor.model.widget.WidgetModel;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.Log;
import com.briredor.utils.ServiceWakeLockManager;
import com.briredor.widget.WidgetUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ScrollingAppWidgetProvider extends AppWidgetProvider {
    public static final String TAG = ScrollingAppWidgetProvider.class.getSimpleName();

    /**
     * Widgets whose minimum height in dp is below this value hide the list and both strokes.
     */
    private static final int MINIMUM_HEIGHT_OF_TWO_CELL_WIDGET_DP = 110;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms.
     */
    private static final int DEFAULT_WIDGET_UPDATE_INTERVAL_IN_MS = 60 * 60 * 1000; // 1 hour

    /**
     * Action of the alarm broadcast, which onReceive matches on.
     */
    public static final String FORCE_WIDGET_UPDATE = "com.briredor.widget.FORCE_UPDATE";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Hide the list and strokes when the widget is shorter than two cells
        if (newOptions != null) {
            // OPTION_APPWIDGET_MIN_HEIGHT is in dp. A height of 72 gives false and hides the three
            // views; 110 or more shows them.
            boolean renderFullSize = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) >= MINIMUM_HEIGHT_OF_TWO_CELL_WIDGET_DP;

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.scrolling_widget);
            remoteViews.setViewVisibility(R.id.titleBarBottomStroke, renderFullSize ? View.VISIBLE : View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.couponsList, renderFullSize ? View.VISIBLE : View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.widgetBottomStroke, renderFullSize ? View.VISIBLE : View.INVISIBLE);

            // partiallyUpdateAppWidget merges into the widget's view set rather than replacing it.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidget(context, appWidgetManager, appWidgetIds);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Used on the forced-refresh path, which has no widget ids, so it looks up every placed
     * instance of this provider.
     */
    private void updateWidget(Context context) {
        ComponentName thisWidget = new ComponentName(context, ScrollingAppWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        updateWidget(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Only tells the list adapters to reload; each widget's other views stay as they are.
     */
    public static void notifyAllWidgetsThatDataSetChanged(Context context) {
        ComponentName thisWidget = new ComponentName(context, ScrollingAppWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.couponsList);
    }

    private void updateWidget(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "Widget: Updating Widget");

        // Each widget gets a fresh RemoteViews, and updateAppWidget replaces its whole view set,
        // unlike the partial update used when the widget is resized.
        for (int i = 0; i < appWidgetIds.length; ++i) {
            int appWidgetId = appWidgetIds[i];

            // Get the layout for the App Widget and attach the header click listeners
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.scrolling_widget);
            WidgetUtils.attachClickListenersForCommonHeader(context, remoteViews);

            // Set up the intent that starts the ScrollingWidgetRemoteViewsService, which will
            // provide the views for this collection.
            Intent intent = new Intent(context.getApplicationContext(), ScrollingWidgetRemoteViewsService.class);
            // The list asks ScrollingWidgetRemoteViewsService for a factory that produces one
            // RemoteViews per row.
            remoteViews.setRemoteAdapter(appWidgetId, R.id.couponsList, intent);

            // Collection rows cannot each hold a PendingIntent. This one template is completed by
            // each row's fill-in intent, which adds that row's URL in
            // ScrollingWidgetRemoteViewsFactory.renderCouponRow.
            Intent templateIntent = new Intent(Intent.ACTION_VIEW);
            // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 on each rebuild
            // instead of creating a new one.
            PendingIntent pendingIntentTemplate = PendingIntent.getActivity(context.getApplicationContext(), 0, templateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.couponsList, pendingIntentTemplate);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

        // With no widgets placed, nothing is downloaded and the service that schedules the next
        // alarm is not started.
        if (appWidgetIds.length > 0) {
            Log.d(TAG, "Widget: Starting service to download fresh data");

            // Keeps the device awake until the service runs; DownloadFreshWidgetDataService
            // releases this lock first thing in onStartCommand.
            ServiceWakeLockManager.aquireLock(context);
            context.getApplicationContext().startService(new Intent(context.getApplicationContext(),
                    DownloadFreshWidgetDataService.class));
        }
    }

    public static void registerTimerForNextUpdate(Context context, WidgetModel newModel) {
        // defaults to 1 hour from now
        long timeInMsToFire = System.currentTimeMillis() + DEFAULT_WIDGET_UPDATE_INTERVAL_IN_MS;

        // A model whose expiration is still in the future sets the time; an expired or missing one
        // keeps the default. With now at 1,000,000 ms, an expiry of 1,500,000 fires at 1,500,000,
        // while an expiry of 900,000 fires at 4,600,000.
        if (newModel != null && newModel.getExpirationTimeInMs() > System.currentTimeMillis()) {
            // use expiration date
            timeInMsToFire = newModel.getExpirationTimeInMs();
        }

        Intent intentToFire = createIntentToForceRefresh();
        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent for this intent and request code
        // 0 before making a new one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0 /*requestCode necessary when cancelling*/, intentToFire, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so an alarm that falls due during sleep is delivered at
        // the next wake.
        alarmManager.set(AlarmManager.RTC, timeInMsToFire, pi);

        Log.d(TAG, "Widget: Registering time for next update of " + timeInMsToFire);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget actions such as update and options
        // changes; the custom action is checked afterwards.
        super.onReceive(context, intent);

        if (FORCE_WIDGET_UPDATE.equals(intent.getAction())) {

            Log.d(TAG, "Widget: Received force update request");

            updateWidget(context);
        }
    }

    /**
     * Carries only the action, so every call gives intents that compare equal and map to the same
     * PendingIntent slot in registerTimerForNextUpdate.
     */
    public static Intent createIntentToForceRefresh() {
        return new Intent(ScrollingAppWidgetProvider.FORCE_WIDGET_UPDATE);
    }
}
