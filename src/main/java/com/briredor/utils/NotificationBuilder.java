package com.briredor.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.briredor.analytics.externalanalytics.ExternalAnalyticsProperties;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.SplashActivity;

/**
 * Builds the notification of a push message. Its text is the message's "alert" (or "message"),
 * its title the message's "title" or the app's name; tapping it opens the app through
 * SplashActivity with the push's screen, target and name as a briredor://app link, so it routes
 * like any deep link.
 */
public class NotificationBuilder {

	private final Context mContext;

	public NotificationBuilder(Context context) {
		mContext = context;
	}

	/**
	 * @return the notification, or null when the push carries no text to show.
	 */
	public Notification buildNotification(Context context, Bundle extras) {
		if (extras == null) {
			return null;
		}
		String text = extras.getString("alert", extras.getString("message"));
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		String title = extras.getString("title", mContext.getString(R.string.app_name));

		Intent open = new Intent(context, SplashActivity.class);
		open.putExtra("KEY_ARG_LAUNCH_TYPE", ExternalAnalyticsProperties.PROPERTY_VALUE_LAUNCH_TYPE_PUSH_NOTIFICATION);
		String screen = extras.getString("screen", extras.getString("s"));
		if (!TextUtils.isEmpty(screen)) {
			Uri.Builder link = new Uri.Builder().scheme("briredor").authority("app")
					.appendQueryParameter("screen", screen);
			String target = extras.getString("target", extras.getString("t"));
			if (!TextUtils.isEmpty(target)) {
				link.appendQueryParameter("target", target);
			}
			String name = extras.getString("n");
			if (!TextUtils.isEmpty(name)) {
				link.appendQueryParameter("n", name);
			}
			open.setAction(Intent.ACTION_VIEW);
			open.setData(link.build());
		}
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		return new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ico_ss_small)
				.setContentTitle(title)
				.setContentText(text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
	}
}
