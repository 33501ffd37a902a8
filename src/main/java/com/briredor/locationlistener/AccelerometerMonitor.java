package com.briredor.locationlistener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Monitors user movement to advise for querying location
 */
final class AccelerometerMonitor {

    /**
     * Detects movement from how fast the sum of the three axes changes between samples, and limits
     * how often it dispatches.
     */
    private static final class AccelListener implements SensorEventListener {

        // Min value delta before accept
        private static final int FORCE_THRESHOLD = 100;
        // Anty-aliasing filter lenght
        private static final int TIME_THRESHOLD = 50;
        // Time after which accumulated shakes are reset
        private static final int SHAKE_TIMEOUT = 100;
        // Minimum time between dispatched movements
        private static final int SHAKE_DURATION = 100;
        // Shakes needed before dispatching a movement
        private static final int SHAKE_COUNT = 1;
        
        /**
         * These all start at zero, so on the first sample diff is the whole epoch time in ms and
         * speed comes out near zero.
         */
        private float lastX;
        private float lastY;
        private float lastZ;
        private long lastForce;
        private long lastTime;
        private long lastShake;
        private int shakeCount;

        private MovementListener listener;

        private AccelListener(MovementListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }

        /**
         * Detect value sum for 3 coordinates
         */
        @Override
        public void onSensorChanged(final SensorEvent event) {
            // Events from other sensor types are ignored.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Anty-aliasing filter
                long now = System.currentTimeMillis();

                // Check if timeout expired for commits
                if (now - lastForce > SHAKE_TIMEOUT) {
                    // If true - clear old values
                    shakeCount = 0;
                }

                // Check value difference
                if ((now - lastTime) > TIME_THRESHOLD) {
                    long diff = now - lastTime;
                    // Speed is the change in summed axes per ms, times 10000. Example: a change of
                    // 1.0 over 60 ms gives about 167, which is above FORCE_THRESHOLD.
                    float speed = Math.abs(event.values[0] + event.values[1] + event.values[2] - lastX - lastY - lastZ) / diff * 10000;
                    // Increment commits
                    if (speed > FORCE_THRESHOLD) {
                        // Check if timeout expired for pushing whole data
                        if ((++shakeCount >= SHAKE_COUNT) && (now - lastShake > SHAKE_DURATION)) {
                            lastShake = now;
                            shakeCount = 0;
                            // Dispatch to listener onMoved() event
                            listener.onMoved();
                        }
                        // Update other values
                        lastForce = now;
                    }

                    // Update last time
                    lastTime = now;
                    lastX = event.values[0];
                    lastY = event.values[1];
                    lastZ = event.values[2];
                }
            }
        }
    }

    protected interface MovementListener {

        void onMoved();

    }

    /**
     * Static and shared by all instances; the first context that creates it is kept.
     */
    private static SensorManager manager;
    private SensorEventListener accelListener;
    private Sensor accelerometer;

    protected static boolean isPresent(Context context) {
        if (manager == null) {
            manager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        }
        return !manager.getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty();
    }

    /**
     * The caller checks isPresent() first, so a default accelerometer is expected to exist.
     */
    protected AccelerometerMonitor(Context context) {
        if (manager == null) {
            manager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        }
        accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Each call replaces accelListener, so stopListening() unregisters only the most recent one.
     */
    protected void startListening(MovementListener listener) {
        accelListener = new AccelListener(listener);
        manager.registerListener(accelListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    protected void stopListening() {
        manager.unregisterListener(accelListener, accelerometer);
    }

}
