/*
 * Callbacks from a sticky-note view on a HighlightVO: delete, posting a comment, sharing, saving
 * with a share flag, and cleanup or dismissal by old note ID.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.widget.RelativeLayout;

import com.rentalio.customui.datamodel.HighlightVO;

public interface AddStickcyNoteActionListeners {
    void onDeleteClicked(HighlightVO highlight, RelativeLayout view);

    void onCommentPostClick(String comment, HighlightVO highlight);

    void onShareClicked(HighlightVO highlight, String comment);

    void onSaveClicked(HighlightVO highlight, boolean shareNote);

    void deleteOldImageID(String oldNoteID);

    void onStickyNoteDismissed(String oldNoteID);
}
