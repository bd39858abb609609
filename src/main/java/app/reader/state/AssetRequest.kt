/*
 * Carries an asset type and a folio id, set once at construction and held privately.
 */
package app.reader.state

import com.rentalio.commons.renderClient.bus.AssetType

class AssetRequest(
    private var type: AssetType,
    private var folioId: String
)
