/*
 * Background service, woken by an alarm, that decides whether a fresh location is needed. A check
 * arriving while idle either sleeps at once when the last passive fix is good, or holds a partial
 * wake lock, waits for accelerometer movement and then listens to network location, with Timer
 * tasks enforcing timeouts. goSleep removes the listeners and timers and releases the lock; by
 * default it also schedules the next check 5 minutes later and stops the service. The passive
 * listener stays registered from onCreate until onDestroy.
 */
package com.briredor.locationlistener;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.analytics.externalanalytics.ExternalAnalyticsProperties;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.Log;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Service for monitoring location (in background)
 */
public final class LocationMonitorService extends Service {

    private static final String TAG = LocationMonitorService.class.getName();
    
    /**
     * Intent extra holding the action; when it is missing, getIntExtra returns -1, which reaches
     * the default branch and sleeps.
     */
    public static final String EXTRA_ACTION = LocationMonitorService.class.getName() + ".EXTRA_ACTION";
    public static final int ACTION_CHECK = 0;
    public static final int ACTION_DISABLE = 1;

    /**
     * Period of the location timeout task (30 s); the accelerometer task runs every 2 s and
     * TRIGGER_TIME, 300000 ms, is the 5 minute wait before the next alarm check.
     */
    private static final long TIMER_LOCATION_DELAY = 30000;
    private static final long TIMER_ACCELEROMETER_DELAY = 2000;
    private static final long TRIGGER_TIME = 300000;

    private enum State {
        IDLE,
        WORKING,
    }

    /**
     * IDLE means no check is running; a check intent that arrives while WORKING only cancels the
     * pending alarm.
     */
    private State state;

    private AlarmManager alarm;

    private Handler handler;

    private TimerTask monitor;
    private Timer timer;

    private PendingIntent checkIntent;
    private PowerManager.WakeLock lock;

    private LocationMonitor locationRetreiver;
    private AccelerometerMonitor accelerometerRetreiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "SERVICE CREATED");

        state = State.IDLE;

        handler = new Handler(Looper.getMainLooper());

        locationRetreiver = new LocationMonitor(getApplicationContext());
        if (AccelerometerMonitor.isPresent(getApplicationContext())) {
            accelerometerRetreiver = new AccelerometerMonitor(getApplicationContext());
        }

        Intent intent = new Intent(getApplicationContext(), LocationMonitorService.class);
        intent.putExtra(EXTRA_ACTION, ACTION_CHECK);
        // Built once, with request code 0, so alarm.set and alarm.cancel always refer to the same
        // PendingIntent.
        checkIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        
        PowerManager  pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        
        alarm = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // Registered at creation so that fixes requested by other apps keep the last received
        // location current between checks.
        locationRetreiver.registerPassive();
        
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	int result = Service.START_NOT_STICKY;
    	
        // Cancelled first so at most one check is scheduled; each sleep with needSetAlarm true
        // sets a new one.
        alarm.cancel(checkIntent);
        
        // A null intent means a restart without a redelivered intent; the service sleeps and
        // reschedules.
        if (intent == null) {
            goSleep(true);
        } else {
            switch(intent.getIntExtra(EXTRA_ACTION, -1)) {
                case ACTION_CHECK:
                    if (state == State.IDLE) {
                        state = State.WORKING;

                        // A recent, accurate passive fix makes active listening unnecessary this
                        // round.
                        if (LocationMonitor.PassiveListener.isLastLocationGood()) {
                            goSleep(true);
                        } else {
                            // Held while listening; released in goSleep.
                            lock.acquire();
                            

                            // Both coarse and fine permission must be granted here, unlike in
                            // LocationMonitor, where either is enough; a denial shows a toast and
                            // sleeps.
                            if((ContextCompat.checkSelfPermission(getBaseContext(),
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) || (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED)) {
                                Toast.makeText(getBaseContext(), R.string.msg_err_permission, Toast.LENGTH_LONG).show();
                                goSleep(true);
                            } else {
                                if (accelerometerRetreiver != null) {
                                    startAccelerometerListening();
                                } else {
                                    startLocationListening();
                                }
                            }
                        }

                    }

                    // If the process is killed, the system restarts the service with this same
                    // intent.
                    result = Service.START_REDELIVER_INTENT;
                    break;
                case ACTION_DISABLE:
                    // onDestroy follows; the alarm was already cancelled above and is not set
                    // again, so checks stop.
                    stopSelf();

                    result = Service.START_REDELIVER_INTENT;
                    break;
                default:
                    goSleep(true);
            }
        }
        
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops a pending startLocationListening post so it cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        if (state == State.WORKING) {
            // false, so destruction cancels the alarm instead of scheduling another check.
            goSleep(false);
        }

        state = State.IDLE;

        locationRetreiver.unregisterPassive();

        Log.d(TAG, "SERVICE DESTROYED");
    }

    /**
     * Stops the accelerometer, timers and network listener in any state. With true it schedules
     * the next check, marks the state idle, releases the lock and stops the service; with false it
     * cancels the alarm, releases the lock and leaves the state to the caller.
     */
    private void goSleep(boolean needSetAlarm) {
        if (accelerometerRetreiver != null) {
            accelerometerRetreiver.stopListening();
        }
        if (monitor != null) {
            monitor.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        locationRetreiver.stop();

        if (needSetAlarm) {
            Log.d(TAG, "GOING TO SLEEP");
            alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + TRIGGER_TIME, checkIntent);
            state = State.IDLE;

            if (lock.isHeld()) {
                lock.release();
            }
            this.stopSelf();
        } else {
            alarm.cancel(checkIntent);
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }



    private final class AccelerometerMonitorTask extends TimerTask {

        /**
         * 30000000000 ns is 30 s; with the 2 s period that is about 15 runs before sleeping.
         */
        private static final long TIMEOUT = 30000000000L;

        private long startTime = System.nanoTime();
        private int movements = 0;

        @Override
        public void run() {
            // More than two means at least three onMoved calls since this task was created.
            if (movements > 2) {
                onAccelerometerDetectedMovement();
            } else {
                if (System.nanoTime() - this.startTime >= TIMEOUT) {
                    goSleep(true);
                }
            }
        }

    }

    private final class LocationMonitorTask extends TimerTask {

        /**
         * 300000000000 ns is 300 s; each fix resets startTime, so sleep comes after 5 minutes
         * without a fix.
         */
        private static final long TIMEOUT = 300000000000L;

        private long startTime = System.nanoTime();

        @Override
        public void run() {
            if (System.nanoTime() - this.startTime >= TIMEOUT) {
                goSleep(true);
            }
        }

    }

    private void startAccelerometerListening() {
        Log.d(TAG, "START ACCELEROMETER MONITOR");

        monitor = new AccelerometerMonitorTask();
        timer = new Timer();
        // Starts at once, then runs every 2 s on the Timer thread.
        timer.schedule(monitor, 0, TIMER_ACCELEROMETER_DELAY);

        accelerometerRetreiver.startListening(new AccelerometerMonitor.MovementListener() {

            // Captures the task created above, so movements count toward this session's task even
            // if monitor is later replaced.
            final AccelerometerMonitorTask task = (AccelerometerMonitorTask)monitor;

            @Override
            public void onMoved() {
                task.movements++;
            }

        });
    }

    private void onAccelerometerDetectedMovement() {
        Log.d(TAG, "ACCELEROMETER DETECTED MOVEMENT");

        accelerometerRetreiver.stopListening();
        // Runs on the Timer thread and cancels the timer that is running it.
        monitor.cancel();
        timer.cancel();
        timer.purge();

        // The Timer thread has no Looper, which requestLocationUpdates needs to deliver callbacks,
        // so the next step is posted to the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                startLocationListening();
            }
        });
    }

    private void startLocationListening() {
        Log.d(TAG, "START LOCATION MONITOR");

        // Assigned before start so the fix callback, which casts monitor, finds this new task.
        monitor = new LocationMonitorTask();
        
        // Each fix resets the task's start time, extending the 5 minute timeout.
        if (locationRetreiver.start(new LocationMonitor.LocationChangeListener() {

           @Override
           public void onLocationChanged(Location location) {
               ((LocationMonitorTask)monitor).startTime = System.nanoTime();
           }
           
        })) {
            timer = new Timer();
            timer.schedule(monitor, 0, TIMER_LOCATION_DELAY);
        } else {
            // No enabled network provider, so the service sleeps until the next alarm.
            Log.d("LOCATION MONITOR", "NO LOCATION PROVIDERS");
            goSleep(true);
        }
    }

    /**
     * Reverse-geocodes the last passive fix into state, town and postal code for the analytics
     * properties; it returns unchanged when there is no fix or no address, and tracks geocoder IO
     * errors.
     */
    private void getLocationValuesForExternalAnalytics(){
        Location location = LocationMonitor.PassiveListener.getLastReceived();

        if(location == null){
            return;
        }else {
            String state, town, zip;
            Geocoder gcd = new Geocoder(this);
            try {
                // Asks for at most one address.
                List<Address> addressLst =  gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if(addressLst != null && addressLst.size() > 0){
                    Address address = addressLst.get(0);
                    if(address == null){
                        return;
                    }else{
                        state = address.getAdminArea();
                        town = address.getLocality();
                        zip = address.getPostalCode();

                        ExternalAnalyticsProperties.setState(state);
                        ExternalAnalyticsProperties.setTown(town);
                        ExternalAnalyticsProperties.setZip(zip);
                    }
                }
            } catch (IOException e) {
               ExternalAnalytics.trackError(TAG, e);
            }
        }
    }
}
