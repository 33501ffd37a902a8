package com.briredor.utils;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.briredor.snipsnapapp.R;

/**
 * Animates the action bar's refresh button: while a refresh runs, the button is replaced by a
 * spinning progress indicator, and it comes back when the refresh completes.
 */
public class RefreshAnimationHelper {

    private MenuItem mRefreshItem;
    /**
     * The activity of the running refresh, null when no refresh runs.
     */
    private Activity mActivity;

    /**
     * Remembers the menu's refresh item, if it has one. A refresh already running keeps spinning
     * on the new item.
     */
    public void registerRefreshButton(Menu menu) {
        mRefreshItem = menu.findItem(R.id.refresh);
        if (mActivity != null) {
            showSpinner();
        }
    }

    public void onRefresh(Activity activity) {
        mActivity = activity;
        showSpinner();
    }

    public void onRefreshComplete() {
        mActivity = null;
        if (mRefreshItem != null) {
            mRefreshItem.setActionView(null);
        }
    }

    private void showSpinner() {
        if (mRefreshItem != null) {
            ProgressBar spinner = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleSmall);
            spinner.setIndeterminate(true);
            mRefreshItem.setActionView(spinner);
        }
    }
}
