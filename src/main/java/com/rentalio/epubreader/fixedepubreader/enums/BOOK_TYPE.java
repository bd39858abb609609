/*
 * Lists the five content types a book can be given.
 */
package com.rentalio.epubreader.fixedepubreader.enums;

/**
 * The content type of a book, stored by name in the book tables.
 */
public enum BOOK_TYPE {
    DEFAULT,
    EPUB,
    FIXED_EPUB_IMAGE,
    HTML,
    TEXT
}
