/*
 * Binds widget header buttons to activity launches by setting PendingIntents on a RemoteViews. The
 * scrolling widget provider calls attachClickListenersForCommonHeader for each widget it builds.
 */
package com.briredor.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.briredor.camera.focus.CameraActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.SplashActivity;

public class WidgetUtils {
    public static void attachIntentLaunchToOnClickListener(final Context context,
            RemoteViews remoteViews,
            final Intent intent,
            int onClickViewLayoutId) {
        // Request code and flags are both 0. Intents that compare equal therefore share one
        // PendingIntent, and its first extras stay in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /*request code*/, intent, 0 /*flags*/);
        remoteViews.setOnClickPendingIntent(onClickViewLayoutId, pendingIntent);
    }

    public static void attachClickListenersForCommonHeader(Context context, RemoteViews remoteViews) {
        attachIntentLaunchToOnClickListener(context, remoteViews, new Intent(context, SplashActivity.class), R.id.btnLogo);

        String couponsScreenId = "coupons";
        // Coupons and search open the app through a deep link whose screen parameter picks the
        // screen. The two intents differ in data, so each gets its own PendingIntent.
        attachIntentLaunchToOnClickListener(context, remoteViews, new Intent(Intent.ACTION_VIEW, Uri.parse("briredor://app" + "?screen=" + couponsScreenId)), R.id.btnCoupon);

        String searchScreenId = "search";
        attachIntentLaunchToOnClickListener(context, remoteViews, new Intent(Intent.ACTION_VIEW, Uri.parse("briredor://app" + "?screen=" + searchScreenId)), R.id.btnSearch);
        attachIntentLaunchToOnClickListener(context, remoteViews, new Intent(context, CameraActivity.class), R.id.btnCamera);
    }
}
