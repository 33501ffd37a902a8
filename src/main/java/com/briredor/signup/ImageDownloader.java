/*
 * Downloads bitmaps keyed by an id, caches them in memory and runs at most MAX_TASKS AsyncTasks at
 * once. getImage returns a cached bitmap, or null while it starts or queues the download. Each
 * finished task stores its bitmap, makes the adapter redraw so the caller asks again and gets a
 * cache hit, and then starts the next queued request.
 */
package com.briredor.signup;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Stack;

public class ImageDownloader {
    /**
     * Maps an id to an empty string while it is queued or running and to DONE when it has
     * finished, so each id is fetched once until reset; a failed download stays DONE and is not
     * retried.
     */
    private Hashtable<String, String> mPositionRequested;
    private int mRunningCounter = 0;
    private static final int MAX_TASKS = 15;
    private static final String DONE = "done";
    private Hashtable<String,Bitmap> mImage = new Hashtable<String,Bitmap>();
    /**
     * A stack, so the most recently requested ids download first.
     */
    private Stack<ItemPair> mQueue = new Stack<ItemPair>();
    /**
     * Must be set before any download succeeds, because onPostExecute notifies it.
     */
    private BaseAdapter mAdapter;

    public ImageDownloader() {
        mPositionRequested = new Hashtable<String, String>();
    }

    public void setAdapter(BaseAdapter theAdapter) {
        this.mAdapter = theAdapter;
        // Clears queued and finished ids but keeps bitmaps already downloaded and downloads in flight.
        reset();
    }

    private void reset() {
        for (ItemPair item : mQueue) {
            mPositionRequested.remove(item.uid);
        }
        // Only DONE entries are removed here; entries for running tasks stay, so those ids are not
        // requested twice.
        mPositionRequested.values().removeAll(Collections.singleton(DONE));
        mQueue.clear();
    }

    public Bitmap getImage(String theObject, String theUrl) {
        Bitmap bmp = mImage.get(theObject);
        if (bmp == null) {
            if (!mPositionRequested.containsKey(theObject)) {
                mPositionRequested.put(theObject, "");
                // While 15 tasks are running, a 16th request waits on the stack until one
                // finishes.
                if (mRunningCounter >= MAX_TASKS) {
                    mQueue.push(new ItemPair(theObject, theUrl));
                } else {
                    mRunningCounter++;
                    new ImageAsyncTask().execute(theObject, theUrl);
                }
            }
            bmp = null;
        } 

        return bmp;
    }

    private void getNextImage() {
        if (!mQueue.isEmpty()) {
            ItemPair item = mQueue.pop();
            mRunningCounter++;
            new ImageAsyncTask().execute(item.uid, item.url);
        }
    }

    private class ItemPair {
        String uid;
        String url;

        public ItemPair(String theUid, String theUrl) {
            uid = theUid;
            url = theUrl;
        }
    }

    private class ImageAsyncTask extends AsyncTask<Object, Void, Bitmap> {
        private String uid;

        @Override
        protected Bitmap doInBackground(Object... theParams) {
            uid = (String) theParams[0];
            String url = (String) theParams[1];

            return Utility.getBitmap(url);
        }

        @Override
        protected void onPostExecute(Bitmap theResult) {
            mRunningCounter--;
            mPositionRequested.put(uid, DONE);
            if (theResult != null) {
                mImage.put(uid, theResult);
                mAdapter.notifyDataSetChanged();
            }
            getNextImage();
        }
    }
}
