/*
 * Getters only, so each implementation decides which chapter, word-range, anchor, base URL and
 * href values it fills.
 */
package com.rentalio.customui.datamodel;

/**
 * A place in a book that the reader can move to: a chapter with a word range, or an anchor in a
 * file.
 */
public interface INavigation {

    int getChapterId();

    int getStartWordId();

    int getEndWordId();

    String getAnchor();

    String getBaseUrl();

    String getHref();
}
