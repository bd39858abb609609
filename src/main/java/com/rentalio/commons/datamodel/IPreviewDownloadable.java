/*
 * Lets whoever downloads a preview identify the book by its id and tell it how the download ended.
 */
package com.rentalio.commons.datamodel;

/**
 * A book whose preview can be downloaded: told when its preview download completes or fails.
 */
public interface IPreviewDownloadable {

    long getBookID();

    void downloadPreviewCompleted();

    void downloadPreviewError();
}
