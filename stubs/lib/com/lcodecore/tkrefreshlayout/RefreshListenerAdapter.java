/*
 * Stands in for TwinklingRefreshLayout's RefreshListenerAdapter (that library is served by no registry
 * here). Own code, written from the app's calls: screens extend it and override the two callbacks.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    /** Called when the list was pulled down past the header and let go. */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /** Called when the list was pulled up at its end and let go (or reached its end with auto load-more). */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
