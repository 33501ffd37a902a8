package com.briredor.utils;

/**
 * A view whose content can be reloaded on request.
 */
public interface Refreshable {

    /**
     * Starts reloading; the listener, if not null, is told when the reload has finished.
     */
    void onRefresh(OnRefreshCompleteListener listener);

    interface OnRefreshCompleteListener {
        void onRefreshComplete();
    }
}
