/*
 * Receives the user's sort choice: by date or by page ID.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews

public interface MyDataSortByCallback {
    fun sortByDate()
    fun sortByPageID()
}
