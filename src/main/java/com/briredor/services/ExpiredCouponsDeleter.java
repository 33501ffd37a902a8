/*
 * Android service that deletes expired coupons from the local database once a day. Every start
 * acquires a partial wake lock. An ACTION_CHECK intent deletes each expired coupon id on a worker
 * thread, and the state field keeps a second check from starting while one runs. The thread then
 * sets the next alarm for the coming midnight and stops the service. That alarm fires the
 * PendingIntent built in onCreate, which starts the service again with ACTION_CHECK.
 * ACTION_DISABLE cancels the alarm, and a null or unknown intent only reschedules.
 */
package com.briredor.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.briredor.model.database.CouponDao;

import java.util.List;

import org.joda.time.Instant;

public final class ExpiredCouponsDeleter extends Service {
	
	private static final String TAG = ExpiredCouponsDeleter.class
			.getName();

	public static final String EXTRA_ACTION = TAG
			+ ".EXTRA_ACTION";
	public static final int ACTION_CHECK = 0;
	public static final int ACTION_DISABLE = 1;
	
	private static enum State{IDLE, WORKING};
	
	private State state;
	private PendingIntent wakeIntent;
	private PowerManager.WakeLock lock;
	private AlarmManager alarm;
	
	@Override
	public void onCreate() {
		super.onCreate();
		state = State.IDLE;
		alarm = (AlarmManager) getApplicationContext().getSystemService(
				ALARM_SERVICE);
		PowerManager theManager = (PowerManager) getSystemService(POWER_SERVICE);
		lock = theManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		Intent theIntent = new Intent(getApplicationContext(), ExpiredCouponsDeleter.class);
		theIntent.putExtra(EXTRA_ACTION, ACTION_CHECK);
		// Explicit intent and request code 0, so this PendingIntent matches the one set in
		// scheduleNextAlarm and alarm.cancel under ACTION_DISABLE removes it.
		wakeIntent = PendingIntent.getService(
				getApplicationContext(), 0, theIntent, 0);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		int theResult = START_NOT_STICKY;
		// The lock is released only in onDestroy, which follows stopSelf.
		if(!lock.isHeld()){
			lock.acquire();
		}
		
		if (intent == null) {
			// A null intent means the system restarted the service; it only sets the next alarm.
			scheduleNextAlarm();
		}else{
			switch (intent.getIntExtra(EXTRA_ACTION, -1)) {
			case ACTION_CHECK:
				// A check already running is not started twice; its thread reschedules when it
				// finishes.
				if(state == State.WORKING){
					theResult = START_REDELIVER_INTENT;
				}else{
					state = State.WORKING;
					Thread theThread = new Thread() {
						@Override
						public void run() {
							CouponDao theCouponDao = new CouponDao();
							List<Long> theIDs = theCouponDao.getExpiredCouponsIds();
							if (!theIDs.isEmpty()) {
								for (Long theId : theIDs) {
									theCouponDao.deleteDataSafe(theId);
								}
							}
							state = ExpiredCouponsDeleter.State.IDLE;
							scheduleNextAlarm();
						}
					};
					theThread.start();
					theResult = START_REDELIVER_INTENT;
				}
				break;
			case ACTION_DISABLE:
				alarm.cancel(wakeIntent);
				// Stopping leads to onDestroy, which releases the wake lock.
				this.stopSelf();
				theResult = START_REDELIVER_INTENT;
				break;
			default:
				scheduleNextAlarm();
				break;
			}
		}
		return theResult;
	}

	@Override
	public void onDestroy() {
		state = State.IDLE;
		if(lock != null && lock.isHeld()){
			lock.release();
		}
		super.onDestroy();
	}
	
	private void scheduleNextAlarm() {
		// Start of the next calendar day in the default time zone: at 15:30, plusDays(1) then
		// zeroing the time gives 00:00 of the following day. RTC does not wake a sleeping device.
		long alarmTime = Instant.now().toDateTime().plusDays(1)
				.withTime(0, 0, 0, 0).getMillis();
		alarm.set(AlarmManager.RTC, alarmTime, wakeIntent);
		this.stopSelf();
	}
}
