/*
 * Names the progress and failure steps of fetching and unpacking a book's package.
 */
package com.rentalio.epubreader.fixedepubreader.enums;

/**
 * Where a book's package is in download and unpacking, stored by name per user and book.
 */
public enum BookState {
    DOWNLOADING,
    DOWNLOADED,
    DOWNLOAD_ERROR,
    UNZIPPING,
    UNZIPPED,
    UNZIP_ERROR
}
