/*
 * Pairs a print page view with a folio id, which data returns.
 */
package app.reader.state

import android.view.View

class PrintPageViewHolder(private var printPageView: View, private var folioid: String) {
    val view: View get() = printPageView
    val data: String get() = folioid
}
