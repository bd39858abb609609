/*
 * Implemented by the caller. The pager shown here calls only onInteraction, once for each change
 * of page index.
 */
package com.rentalio.epubreader.reflowableViewPager;

/**
 * Told by the reflowable web view and pager when the user starts touching or scrolling the page
 * (playing media stops) and when the page has settled again.
 */
public interface ScrollStopListener {

    void onInteraction();

    void onPageIdle();
}
