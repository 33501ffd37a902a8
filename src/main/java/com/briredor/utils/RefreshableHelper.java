package com.briredor.utils;

/**
 * Helpers for {@link Refreshable} implementations.
 */
public final class RefreshableHelper {

    private RefreshableHelper() {
    }

    /**
     * Tells the listener the refresh is complete; does nothing for a null listener.
     */
    public static void onRefreshCompleteSafe(Refreshable.OnRefreshCompleteListener listener) {
        if (listener != null) {
            listener.onRefreshComplete();
        }
    }
}
