/*
 * Sends UpdateEvent objects to the web API through a single-thread executor and retries failures
 * after a delay that doubles each time. sendUpdate queues an event, and loadNext wraps it in an
 * UpdateWorker. A success resets the delay and loads the next event. A failure makes a Timer call
 * sendUpdate again with the same event. The delay is shared by all events rather than kept per
 * event.
 */
package com.briredor.api.updates;

import com.crashlytics.android.Crashlytics;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.UpdateEvent;
import com.briredor.utils.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UpdatesService {

    private static final String TAG = UpdatesService.class.getSimpleName();

    /**
     * Backoff start in milliseconds, the unit Timer.schedule uses; it is also the value restored
     * after any success.
     */
    private static final long INITIAL_REQUEST_DELAY = 1000;

    private static final int CORE_POOL_SIZE = 1;
    /**
     * With core and maximum size both one, workers run one after another in submission order.
     */
    private static final int MAX_POOL_SIZE = 1;

    private static final int ALIVE_TIME = 30;

    private BlockingQueue<UpdateEvent> updateEventsQueue;
    private long delayTime;
    private BlockingQueue<Runnable> queue;
    private ThreadPoolExecutor threadPool;
    private Timer timer;

    private UpdatesService() {
        updateEventsQueue = new LinkedBlockingQueue<UpdateEvent>();
        delayTime = INITIAL_REQUEST_DELAY;
        queue = new LinkedBlockingQueue<Runnable>();
        threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, ALIVE_TIME,
                TimeUnit.SECONDS, queue);
    }

    /**
     * The holder class is initialised only on the first call, so the single instance is created
     * lazily and only once.
     */
    public static UpdatesService getSerivce() {
        return UpdatesServiceHolder.service;
    }

    private static class UpdatesServiceHolder {
        public static UpdatesService service = new UpdatesService();
    }

    private void startRequestTimer(final UpdateEvent event) {
        if (timer == null) {
            timer = new Timer();
        }
        // Repeated doubling of a long eventually overflows to zero or a negative value; this check
        // resets it to the start delay.
        if (delayTime <= 0) {
            delayTime = INITIAL_REQUEST_DELAY;
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The retried event goes back through sendUpdate, so it joins the tail of the
                // queue.
                sendUpdate(event);
            }
        }, delayTime);
    }

    public void sendUpdate(UpdateEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("UpdateEvent can't be null.");
        }
        updateEventsQueue.add(event);
        Log.d(TAG, "New event added, queue size: " + updateEventsQueue.size());
        loadNext();
    }

    private synchronized void loadNext() {
        if (!updateEventsQueue.isEmpty()) {
            UpdateEvent obj = updateEventsQueue.poll();
            if (obj != null) {
                try {
                    UpdateWorker worker = new UpdateWorker(obj);
                    threadPool.execute(worker);
                } catch (RejectedExecutionException e) {
                    Crashlytics.logException(e);
                    Log.e(TAG, "Unable to send update event, will try again later", e);
                    // A refused event returns to the tail and waits for the next loadNext call.
                    updateEventsQueue.add(obj);
                }
            }
            Log.d(TAG, "Event polled from queue, queue count: " + updateEventsQueue.size());
        }
    }

    /**
     * Only run is used: the executor calls it on its pool thread instead of starting this object
     * as a separate thread.
     */
    private class UpdateWorker extends Thread {

        private UpdateEvent event;

        public UpdateWorker(UpdateEvent event) {
            super();
            this.event = event;
        }

        @Override
        public void run() {
            if (event != null) {
                try {
                    BrireDorWebApiAccessor.updateWS(event,
                            new BrireDorResultListener<String>() {
                                @Override
                                public void onResult(String data) {
                                    delayTime = INITIAL_REQUEST_DELAY;
                                    loadNext();
                                }

                                @Override
                                public void onError(BrireDorWebException error) {
                                    startRequestTimer(event);
                                    Log.w(TAG, "Update event will be sent in " + delayTime + " ms");
                                    // The retry uses the current delay before it doubles, so
                                    // repeated failures give retries after 1000, 2000 and then
                                    // 4000 ms until a success resets it.
                                    delayTime = 2 * delayTime;
                                }
                            });
                } catch (BrireDorWebException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    // A call that throws is treated like a failed request and is retried on the
                    // same backoff schedule.
                    startRequestTimer(event);
                    Log.w(TAG, "Update event will be sent in " + delayTime + " ms");
                    delayTime = 2 * delayTime;
                }
            }
        }
    }
}
