/*
 * Pairs a button with the folio id of its page, both non-null; receivers get them through
 * read-only properties.
 */
package events

import com.rentalio.customui.textAnnotation.CustomFloatingActionButton

/**
 * A floating button to attach to the page of a folio; both are set only at construction.
 */
class PageRangeEvent(private var fab: CustomFloatingActionButton, private var mFolioId: String) {
    val button: CustomFloatingActionButton get() = fab
    val folioId: String get() = mFolioId
}
