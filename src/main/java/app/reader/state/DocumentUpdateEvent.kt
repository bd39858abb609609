/*
 * The view is held by reference; no getter or setter can swap either value.
 */
package app.reader.state

import android.view.View

/**
 * A view to add to the page of a folio; both are set only at construction.
 */
class DocumentUpdateEvent(private var mView: View, private var folioid: String) {
    val view: View get() = mView
    val folioId: String get() = folioid
}
