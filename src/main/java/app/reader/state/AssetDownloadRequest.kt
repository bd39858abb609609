/*
 * Pairs an asset type with a folio id, both kept in private fields.
 */
package app.reader.state

import com.rentalio.commons.renderClient.bus.AssetType

class AssetDownloadRequest(
    private var type: AssetType,
    private var folioId: String
)
