/*
 * Two non-null values fixed at construction: which asset type to refresh and the folio whose page
 * holds it.
 */
package events

import com.rentalio.commons.renderClient.bus.AssetTypeForReview

/**
 * Asks the reader to refresh the review assets of one type on the page of a folio.
 */
class PenDrawEvent(private var type: AssetTypeForReview, private var mFolioId: String) {
    val assetType: AssetTypeForReview get() = type
    val folioId: String get() = mFolioId
}
