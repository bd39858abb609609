/*
 * One-method callback that receives the holder after its html field has been filled.
 */
package com.rentalio.epubreader.reflowableViewPager;

/**
 * Told by ParseWebviewTask when a spine's markup has been read for the measuring web view.
 */
public interface ChapterParseListener {

    void onParsed(AudioBookMarksAdapterBinding holder);
}
