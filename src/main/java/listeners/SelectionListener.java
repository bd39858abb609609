/*
 * Selections and highlight taps carry the positions the page reports; a sticky note tap carries
 * only the note's highlight record.
 */
package listeners;

import com.rentalio.customui.datamodel.HighlightVO;

/**
 * Told by the fixed-layout EPUB page about a text selection, a tapped highlight and a tapped
 * sticky note (page coordinates as the page reports them).
 */
public interface SelectionListener {

    void onTextSelected(String text, float x, float y, float paraX, float paraY, float x1, float y1);

    void onHighlightClicked(HighlightVO highlightVO, float x, float y, float x1, float y1);

    void onStickyNoteClicked(HighlightVO highlightVO);
}
