/*
 * A three-value enum whose ordinals follow declaration order, so inserting a value shifts those
 * after it.
 */
package com.rentalio.commons.Constants;

/**
 * The kind of book the reader has open: a fixed-layout EPUB, a fixed-layout book of PDF pages, or
 * a reflowable EPUB.
 */
public enum EBookType {
    FIXEDEPUB,
    FIXEDKITABOO,
    REFLOWEPUB
}
