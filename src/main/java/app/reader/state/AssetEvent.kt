/*
 * Pairs an asset type with a folio id; both are fixed at construction and are only read
 * afterwards.
 */
package app.reader.state

import com.rentalio.commons.renderClient.bus.AssetType

/**
 * Asks the reader to show or refresh the assets of one type on the page of a folio.
 */
class AssetEvent(private var type: AssetType, private var mFolioId: String) {
    val assetType: AssetType get() = type
    val folioId: String get() = mFolioId
}
