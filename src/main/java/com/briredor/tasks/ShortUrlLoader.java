package com.briredor.tasks;

import android.os.AsyncTask;

import org.apache.http.NameValuePair;

/**
 * Short url loader
 */
public class ShortUrlLoader extends AsyncTask<NameValuePair, Void, String> {

    private static final String TAG = ShortUrlLoader.class.getSimpleName();

    private String url;

    public ShortUrlLoader(String url) {
        this.url = url;
    }

    /**
     * Parameters given to execute() are passed on unchanged, and their result becomes the task
     * result.
     */
    @Override
    protected String doInBackground(NameValuePair... params) {
        String result = getSearchResults(params);
        return result;
    }

    private String getSearchResults(NameValuePair... params) {
        return null;
    }

}
