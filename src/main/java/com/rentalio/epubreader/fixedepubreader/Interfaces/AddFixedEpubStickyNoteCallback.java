/*
 * Declares a single callback through which the reader hands the moved note's HighlightVO to its
 * host.
 */
package com.rentalio.epubreader.fixedepubreader.Interfaces;

import com.rentalio.customui.datamodel.HighlightVO;

/**
 * Implemented by the host of the fixed-layout EPUB reader: a sticky note was dragged on a page.
 */
public interface AddFixedEpubStickyNoteCallback {
    void onStickyNoteDragged(HighlightVO highlightVO);
}
