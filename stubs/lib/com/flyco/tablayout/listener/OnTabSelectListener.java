/*
 * Stands in for FlycoTabLayout's OnTabSelectListener (that library is served by no registry here). Own
 * code, written from the app's calls.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    /** A tab other than the current one was tapped; the pager has moved to it. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
