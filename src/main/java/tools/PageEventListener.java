/*
 * Merges the two callback interfaces into one type and adds a single call for when the pager's
 * book is reset.
 */
package tools;

import callbacks.BookInteractionListener;
import callbacks.PageMarkupListener;

/**
 * Everything the fixed-layout page pager reports to its reader: taps, cleared selections, pages
 * drawn, and a reset when a book is (re)loaded into it.
 */
public interface PageEventListener extends BookInteractionListener, PageMarkupListener {

    void onReaderReset();
}
