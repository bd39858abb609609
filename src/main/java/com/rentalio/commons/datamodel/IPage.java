/*
 * Gives readers and listeners one common view of a page whatever its layout. Markups are kept only
 * by implementations that override setMarkupsList, because the default body drops them.
 */
package com.rentalio.commons.datamodel;

import java.util.ArrayList;

/**
 * One page of an open book, as the readers and their listeners see it: its folio and page ids and
 * its chapter. Only pages of fixed-layout books carry markups.
 */
public interface IPage {

    String getFolioID();

    int getPageID();

    String getChapterName();

    String getChaptertittle();

    /** The markup links shown on this page; pages without markups ignore them. */
    default void setMarkupsList(ArrayList<LinkVO> markupsList) {
    }
}
