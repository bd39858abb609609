/*
 * Callbacks for single and double taps on the link video surface, each given the touch event.
 */
package com.rentalio.bookreader.listener;

import android.view.MotionEvent;

/**
 * Taps on the link video surface (views.link.VideoPlayer).
 */
public interface VplayerListeners {

	void singleTapListener(MotionEvent e);

	void DoubleTapListener(MotionEvent e);
}
