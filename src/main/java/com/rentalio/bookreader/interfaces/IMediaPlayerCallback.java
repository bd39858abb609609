/*
 * Callback contract between the link video player and the screen hosting it, used to hand back the
 * end state and full-screen changes.
 */
package com.rentalio.bookreader.interfaces;

/**
 * Host of the link video player view (views.link.MediaPlayer): told when the player wants to end
 * and when it goes in or out of full screen.
 */
public interface IMediaPlayerCallback {

	/**
	 * The player is done: position is the playback position in ms (-1 when none), autoStart
	 * whether playback was running.
	 */
	void finishWithResults(int position, boolean autoStart);

	void clickOnZoomInOut(boolean isFullScreen);
}
