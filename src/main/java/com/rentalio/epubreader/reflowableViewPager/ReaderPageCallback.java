/*
 * Callback through which a page receives its spine content once read, together with the file it
 * asked for.
 */
package com.rentalio.epubreader.reflowableViewPager;

/**
 * Told by BookContentLoadTask when a spine file has been read: the content is the page markup,
 * the "BASE_PATH" marker and the file's path; fileName is the spine item that was asked for.
 */
public interface ReaderPageCallback {

    void onContentLoaded(String content, String fileName);
}
