/*
 * Single-method callback through which a chapter's highlight JSON reaches the page on the main
 * thread.
 */
package com.rentalio.epubreader.reflowableViewPager;

/**
 * Told by BookmarkLoadTask when a chapter's highlights are ready as JSON for the page script;
 * clear is true when the page's drawn highlights are to be removed first.
 */
public interface ChapterLoadCallback {

    void onLoaded(String highlights, boolean clear);
}
