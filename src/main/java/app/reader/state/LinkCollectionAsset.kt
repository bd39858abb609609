/*
 * Ties a list of links to an asset type and a folio id exposed as parentId, and linksList returns
 * the stored list, not a copy.
 */
package app.reader.state

import com.rentalio.commons.datamodel.LinkVO
import com.rentalio.commons.renderClient.bus.AssetType
import java.util.ArrayList

class LinkCollectionAsset(
    private var type: AssetType,
    private var folioId: String,
    private var linkCollection: ArrayList<LinkVO>
) {
    val assetType: AssetType get() = type
    val parentId: String get() = folioId
    val linksList: ArrayList<LinkVO> get() = linkCollection
}
