/*
 * Gives the reader one constant per kind of change, so a caller names what to update instead of
 * passing several flags.
 */
package com.rentalio.commons.renderClient.bus;

/**
 * What changed among a page's assets when the reader is asked to show, refresh or load them:
 * canvas (pen) drawings added, highlights and notes, a pen stroke undone or deleted, or the
 * whole canvas to redraw.
 */
public enum AssetType {
    AddCanvas,
    HighlightNote,
    PentoolUndoAndDelete,
    RefreshCanvas
}
