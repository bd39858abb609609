/*
 * Holds the same four constants as AssetType, in the same order, as a separate type for review
 * mode.
 */
package com.rentalio.commons.renderClient.bus;

/**
 * What changed among a page's assets in review mode. No code names a constant, so it has the
 * kinds of AssetType.
 */
public enum AssetTypeForReview {
    AddCanvas,
    HighlightNote,
    PentoolUndoAndDelete,
    RefreshCanvas
}
