/*
 * Callback interface with three void methods, two of which take a page string.
 */
package com.rentalio.reader.kitaboosdkrenderer;

public interface CustomListener {
    void clearAllPenFromPage(String page);
    void clearAllPenFromPageNext(String page);
    void deleteAllBookPenData();
}
