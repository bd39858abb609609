/*
 * Single callback that receives the tapped icon view itself.
 */
package com.rentalio.customui.interfaces;

import android.view.View;

/**
 * Told when the reader taps a page's bookmark icon.
 */
public interface BoomarkActionListner {

    void onBookmarkTap(View bookmarkIcon);
}
