/*
 * Android service that shows a daily notification about coupons close to expiry. An alarm at 12:00
 * starts it with ACTION_CHECK. A worker thread loads the coupons from CouponNotificationDAO,
 * builds one notification that summarizes them and posts a NotificationShower to the static
 * handler. That runnable shows the notification, resets state and sets the next alarm. Most fields
 * are static so the static scheduleNextAlarm and the nested runnable can reach the alarm, the
 * intent and the live instance. The state field keeps a second check from starting while one runs,
 * and ACTION_STOP cancels the alarm and stops the service.
 */
package com.briredor.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.model.SettingsProxy;
import com.briredor.model.coupons.CouponNotificationVO;
import com.briredor.model.database.CouponNotificationDAO;
import com.briredor.signup.BrireDor;
import com.briredor.snipsnapapp.BaseActivity;
import com.briredor.snipsnapapp.ClearStackLauncherActivity;
import com.briredor.snipsnapapp.ExpirationEnum;
import com.briredor.utils.Log;
import com.tjeannin.apprate.R;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.joda.time.Instant;

public final class ReminderService extends Service {
	private static final String TAG = ReminderService.class.getName();

	public static final String EXTRA_ACTION = TAG + ".EXTRA_ACTION";

	public static final int ACTION_CHECK = 0;
	public static final int ACTION_STOP = 1;

	private static enum State {
		IDLE, WORKING;
	}
	/**
	 * Created when the class initializes, so it is bound to the looper of the thread that first
	 * loads this class; notifications go through it rather than being shown from the worker
	 * thread.
	 */
	private static Handler handler= new Handler();
	private static PendingIntent wakeIntent;
	private static AlarmManager alarm;
	private static PowerManager.WakeLock lock;
	private static State state;
	/**
	 * Set in onCreate; scheduleNextAlarm calls stopSelf on it, so it must not run before onCreate.
	 */
	private static Service instance;

	private NotificationManager man;

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		state = State.IDLE;
		alarm = (AlarmManager) getApplicationContext().getSystemService(Service.ALARM_SERVICE);
		PowerManager theManager = (PowerManager) getSystemService(Service.POWER_SERVICE);
		lock = theManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		Intent theIntent = new  Intent(getApplicationContext(), ReminderService.class);
		theIntent.putExtra(EXTRA_ACTION, ACTION_CHECK);
		// Request code 0 with an explicit intent, so ACTION_STOP's cancel matches the alarm set in
		// scheduleNextAlarm.
		wakeIntent = PendingIntent.getService(getApplicationContext(), 0,theIntent, 0);
		man = (NotificationManager) getApplicationContext().getSystemService(Service.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		int theResult = START_NOT_STICKY;
		// Released only in onDestroy, which follows stopSelf.
		if(!lock.isHeld()){
			lock.acquire();
		}
		
		if(intent == null){
			// Reschedules only when idle; a running check reschedules itself once its notification
			// is shown.
			if(state == State.IDLE){
				scheduleNextAlarm();
			}
		}else{
			switch (intent.getIntExtra(EXTRA_ACTION, -1)) {
			case ACTION_CHECK:
				// A second check while one runs is ignored rather than started again.
				if(state == State.WORKING){
					theResult = START_REDELIVER_INTENT;
				}else {
					state = State.WORKING;
					Thread theThread = new Thread(){
						@Override
						public void run() {
							List<CouponNotificationVO> theList = new CouponNotificationDAO().getExpire(ReminderService.this);
							SettingsProxy proxy = ((SettingsProxy)Model.instance().getProxy("settings.proxy"));
							// Nothing to report: back to IDLE and reschedule, which also stops the
							// service, with no notification posted.
							if(theList==null||theList.isEmpty()){								
								state = ReminderService.State.IDLE;								
								scheduleNextAlarm();
								return;
							}							
							NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
							builder.setContentTitle(getString(R.string.app_name));
							// Natural order of the value objects; the large icon comes from the
							// first coupon in that order that has one.
							Collections.sort(theList);
							Bitmap theIcon = null;
							for (CouponNotificationVO couponNotificationVO : theList) {
								theIcon = couponNotificationVO.getIcon();
								if(theIcon != null){
									builder.setLargeIcon(theIcon);
									break;
								}
							}
							final int size = theList.size();
							// Shows the coupon count on the notification.
							builder.setNumber(size);
							builder.setSmallIcon(com.briredor.snipsnapapp.R.drawable.ico_notification);
							// Single coupon: bold text such as face value, " @ " and the store
							// when one is set, then " expires in " and the period value, with the
							// formatted expiration date as subtext.
							if (size == 1) {
								CouponNotificationVO couponNotificationVO = theList.get(0);
								StringBuilder theBuilder = new StringBuilder();
								theBuilder.append(couponNotificationVO.getFaceValue());
								if(couponNotificationVO.getStore()!=null){
									theBuilder.append(" @ ");
									theBuilder.append(couponNotificationVO.getStore());
								}

								theBuilder.append(" expires in ");

								ExpirationEnum exp = proxy.getExpirationTime();
								// An UNDEFINED setting falls back to TWO_DAYS for the wording.
								if (ExpirationEnum.UNDEFINED.equals(exp)) {
									exp = ExpirationEnum.TWO_DAYS;
								}
								theBuilder.append(exp.getValue());

								SpannableString texts = new SpannableString(theBuilder.toString());
								StyleSpan sb = new StyleSpan(Typeface.BOLD);
								// Bold span covers the whole text, from 0 to its full length.
								texts.setSpan(sb, 0, theBuilder.length(),0);

								builder.setContentText(texts);
								builder.setSubText("Exp. "
										+ BrireDor.Constants.DATE_FORMAT_DISPLAY
												.format(couponNotificationVO.getExpirationDate()));
							}else {
								long date = 0;
								for (CouponNotificationVO couponNotificationVO : theList) {
									long currentDate = couponNotificationVO.getExpirationDate();
									if(currentDate>date){
										date=currentDate;
									}
								}
								StringBuilder theBuilder = new StringBuilder();
								// With 3 coupons the text reads "3 coupons expire in " followed by
								// the period value.
								theBuilder.append(size);
								theBuilder.append(" coupons expire in ");

								ExpirationEnum exp = proxy.getExpirationTime();
								if (ExpirationEnum.UNDEFINED.equals(exp)) {
									exp = ExpirationEnum.TWO_DAYS;
								}
								theBuilder.append(exp.getValue());
								builder.setContentText(theBuilder.toString());
							}

							Intent theIntent = ClearStackLauncherActivity.newInstanceIntentForNotification(getApplicationContext());
							// Every coupon id goes into the extras so the launched activity can
							// open the expire list for these coupons.
							Long[] theIds = new Long[theList.size()];
							int i = 0;
							for(CouponNotificationVO vo : theList){
								theIds[i++] = vo.getId();
							}
							theIntent.setAction(BaseActivity.ACTION_OPEN_EXPIRE_LIST);
							theIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							theIntent.putExtra(BaseActivity.EXTRA_IDS, theIds);
							theIntent.putExtra("KEY_ARG_LAUNCH_TYPE", "local notification");
							PendingIntent taskIntent =PendingIntent.getActivity(getApplicationContext(), 0,theIntent, 0);
							builder.setContentIntent(taskIntent);
							builder.setOngoing(false);
							builder.setAutoCancel(true);

							// FLAG_UPDATE_CURRENT makes the current ids replace the extras of any
							// matching PendingIntent; this one replaces the content intent set
							// just above.
							PendingIntent contentIntent =PendingIntent.getActivity(getApplicationContext(), 0,theIntent, PendingIntent.FLAG_UPDATE_CURRENT);	
							builder.setContentIntent(contentIntent);
							Notification theNotification = builder.build();
							// Showing, resetting to IDLE and rescheduling all happen in
							// NotificationShower on the handler's thread, not on this worker.
							handler.post(new NotificationShower(man, theNotification, NotificationShower.TAG_EXPIRATION));
						}
					};
					theThread.start();
				theResult = START_REDELIVER_INTENT;
				}
					break;
				case ACTION_STOP:
					// Cancels by the same wakeIntent the alarm was set with.
					alarm.cancel(wakeIntent);
					this.stopSelf();
					theResult = START_REDELIVER_INTENT;
					break;
				default:
					// An unknown action reschedules only when no check is running.
					if(state == State.IDLE){
						scheduleNextAlarm();
					}
					break;
			}
		}
		return theResult; 
	}

	@Override
	public void onDestroy() {
		// Reset so a later start can run a check; the wake lock taken in onStartCommand is
		// released here.
		state = State.IDLE;
		if(lock != null && lock.isHeld()){
			lock.release();
		}
		super.onDestroy();
	}

	private static void scheduleNextAlarm() {
		try {
			long theAlarmTime;
			// Next 12:00 in local time: at 09:15 it is today at 12:00, while at 12:00 or later,
			// e.g. 14:00, it is tomorrow at 12:00.
			Calendar theCalendar = Calendar.getInstance(Locale.getDefault());
			int hour = theCalendar.get(Calendar.HOUR_OF_DAY);
			if(hour< 12){
				theAlarmTime = Instant.now().toDateTime()
								.withTime(12, 0, 0, 0)
								.getMillis();
			}else {
				theAlarmTime = Instant.now().toDateTime()
						.plusDays(1)
						.withTime(12, 0, 0, 0)
						.getMillis();
			}	alarm.set(AlarmManager.RTC,theAlarmTime,wakeIntent);
		} catch (Exception x) {
			// Scheduling errors are logged and swallowed; the finally block still stops the
			// service.
			Crashlytics.logException(x);
			Log.e(TAG, "Error when attempting to schedule next alarm", x);
		} finally {
			// Every scheduling attempt ends the service, whether or not the alarm was set.
			instance.stopSelf();
		}

	}

	private static final class NotificationShower implements Runnable {

		/**
		 * A fixed notification id, so each new expiration notification replaces the previous one
		 * instead of adding another.
		 */
		public static final int TAG_EXPIRATION = 10000;
		private	final int id;
		private final NotificationManager manager;
		private final Notification notification;

		protected NotificationShower(NotificationManager manager,Notification notification, final int id) {
			this.id = id;
			this.manager=manager;
			this.notification=notification;
		}

		@Override
		public void run() {
			ExternalAnalytics.trackShowNotification("Expiration Reminder");
			manager.notify(id,notification);
			// State goes back to IDLE only after the notification is shown, so checks that arrive
			// meanwhile are refused.
			state = State.IDLE;
			scheduleNextAlarm();
		}
	}
}
