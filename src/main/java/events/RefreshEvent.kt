/*
 * Both values are nullable and fixed at construction; the no-argument constructor passes two
 * nulls, which is the refresh-pages form.
 */
package events

import android.view.View

/**
 * With a view and a folio id, the fixed-layout reader attaches the view to that page; without
 * them (both null), the reflowable reader refreshes its pages.
 */
class RefreshEvent(private var mView: View?, private var mFolioId: String?) {
    val view: View? get() = mView
    val folioId: String? get() = mFolioId

    constructor() : this(null, null)
}
