/*
 * Each callback either hands the host a view the grid has just built (root view, seek bar, history
 * buttons), so the host can keep or style it, or passes on a tap that the host must turn into
 * navigation or dismissal. The interface keeps no state and sets no call order of its own.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

/**
 * Callbacks of the thumbnail grid (CustomMobileThumbFragment) to the panel that hosts it.
 */
public interface CustomThumbnailsListner {
    /** A thumbnail was tapped; requriedpage is its index in the thumbnail list. */
    void ThumbnailpageNavigation(long requriedpage);

    void navigate(String page);

    void navigatePageByFolioId(String page_id, int flag);

    /** The grid's root view has been built. */
    void onThumbnailViewCreated(View layout);

    /** The "back in page history" button was tapped. */
    void NavigatePreviousPage();

    /** The "forward in page history" button was tapped. */
    void NavigateNextPage();

    /** The seek bar that scrolls the grid has been built. */
    void onSeekbarViewCreated(SeekBar layout);

    void onGotoClick(String pageNumber);

    /** The page history buttons have been built: forward first, then back. */
    void onPageHistoryButtonsCreated(Button layout, Button layout1);

    void onThumbnailDismiss();
}
