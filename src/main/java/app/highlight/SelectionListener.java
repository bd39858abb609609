/*
 * Has a single callback that passes the chosen HighlightVO; the interface keeps no state.
 */
package app.highlight;

import com.rentalio.customui.datamodel.HighlightVO;

/**
 * Told which note was picked from a group of overlapping notes.
 */
public interface SelectionListener {

    void onHighlightTapped(HighlightVO highlightVO);
}
