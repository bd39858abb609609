/*
 * Pairs a folio id with its custom annotations and exposes both read-only, with folioID exposed as
 * folioId.
 */
package app.reader.state

import com.rentalio.customui.views.CustomAnnotationsVO

class FolioAnnotations(
    private var folioID: String,
    private var customAnnotationsVO: CustomAnnotationsVO
) {
    val folioId: String get() = folioID
    val annotation: CustomAnnotationsVO get() = customAnnotationsVO
}
