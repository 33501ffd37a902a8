package com.briredor.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.briredor.model.coupons.CouponImageVO;
import com.briredor.model.database.CouponImageDao;
import com.briredor.snipsnapapp.R;

import java.util.List;

/**
 * Notification Handler that spawns a Thread to build the notification that should be sent to a given user for a store.
 * Once the notification is built we will send it from the UI thread to avoid any threading issues with the OS itself.
 */
public final class CouponNotificationHandler {

	/**
	 * Incremented only inside NotificationShower on the handler's thread, so each notification
	 * gets a new id and none replaces another.
	 */
	private static int notificationId = 0;
	/**
	 * Binds to the Looper of the thread that first loads this class. That thread must have a
	 * Looper (normally the main one), or construction throws.
	 */
	private static Handler handler = new Handler();

	/**
	 * Ctor ~ Made private to prevent instantiations of this type.
	 */
	private CouponNotificationHandler() {
	}

	/**
	 *
	 * Static method to kick off Thread that will spawn notifications
	 *
	 * @param context     The Context to use for this static call.
	 * @param intent      PendingIntent used for the notification that we will send back to the Client
	 * @param storeName   Store Name used for the subject of the notification message
	 * @param cids        List of CID IDs that are associated with the set of coupons that this message will broadcast a notification for
	 */
	public static void handleBroadcast(final Context context,
									   final PendingIntent intent,
									   final String storeName,
									   final List<Long> cids) {
		// Lets get this notification to spawn in a thread to off load this parsing from the UI and main system threads
		new Thread() {
			@Override
			public void run() {

				// Lets create the Notification builder
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				StringBuilder sb = new StringBuilder();
				sb.append("Going to ").append(storeName).append("?");
				builder.setContentTitle(sb.toString());
				sb.setLength(0);
				// Pluralised by count: "1 coupon", "3 coupons". An empty cids list still posts
				// "You have 0 coupons".
				sb.append("You have ").append(cids.size()).append(" coupon");
				if (cids.size() != 1) {
					sb.append('s');
				}
				SpannableString ss = new SpannableString(sb.toString());
				sb.setLength(0);
				// The bold span covers the whole content text.
				ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ss.length(), 0);
				builder.setContentText(ss);
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
				builder.setNumber(cids.size());
				builder.setSmallIcon(R.drawable.ico_ss_small);
				builder.setSubText(context.getString(com.tjeannin.apprate.R.string.app_name));
				builder.setAutoCancel(true);
				builder.setContentIntent(intent);

				// System density scales both sizes. At density 2.0 the thumbnail decodes at 144 px
				// and is cropped to 128 px.
				float density = Resources.getSystem().getDisplayMetrics().density;

				// lets get the first coupon photo, so we can stick it in the notification rail
				CouponImageDao dao = new CouponImageDao();
				// Uses the first cid whose first photo decodes. If none decodes, the notification
				// has no large icon.
				for (Long cid : cids) {
					List<CouponImageVO> photos = dao.getCouponPhotos(cid);
					if (photos.isEmpty()) {
						continue;
					}
					final Bitmap bm = ImageUtils.decodeStoreThumbnail(photos.get(0).getImageByte(), (int) (72.0f * density));
					photos.clear();
					if (bm != null) {
						builder.setLargeIcon(ImageUtils.getCenterCropBitmap(bm, (int) (64.0f * density)));
						break;
					}
				}

				// Post the notification from the UI thread, so we don't have to worry about issues with threading and or system
				// notifications.
				handler.post(new NotificationShower((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE),
													builder.build()));
			}
		}.start();
	}

	/**
	 *
	 * Runnable that will wrap our NotificationManager in order to post a notify to the user.
	 *
	 */
	private static final class NotificationShower implements Runnable {
		private final NotificationManager manager;
		private final Notification notification;

		protected NotificationShower(NotificationManager manager, Notification notification) {
			this.manager = manager;
			this.notification = notification;
		}

		@Override
		public void run() {
			manager.notify(notificationId++, this.notification);
		}
	}

}
