/*
 * Adds a page number, starting at 1, which getPageInfo renders as a "?p=N" suffix.
 */
package com.briredor.api.netops;

public abstract class PagedNetworkOperation<T> extends NetworkOperation<T>{
    private int mPage = 1;

    public void setPage(int p) {
        mPage = p;
    }

    public String getPageInfo() {
        return "?p=" + mPage;
    }
}
