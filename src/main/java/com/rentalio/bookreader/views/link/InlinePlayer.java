/*
 * VideoView that keeps its own reference to the MediaController it is given, so that
 * hideMediaController can hide it later; playerRef is only stored and returned.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * The one video surface shared by every inline video on the pages (InlineVideoHelper hands it
 * out): it sits in the play area of the InlineVideoPlayer that plays now, which it keeps as its
 * player reference.
 */
public class InlinePlayer extends VideoView {

	private InlineVideoPlayer playerRef;
	private MediaController mediaController;

	public InlinePlayer(Context context) {
		super(context);
	}

	public InlineVideoPlayer getPlayerRef() {
		return playerRef;
	}

	public void setPlayerRef(InlineVideoPlayer playerRef) {
		this.playerRef = playerRef;
	}

	@Override
	public void setMediaController(MediaController controller) {
		super.setMediaController(controller);
		this.mediaController = controller;
	}

	public void hideMediaController() {
		// Does nothing before any controller is set, or after null was passed to
		// setMediaController.
		if (mediaController != null) {
			mediaController.hide();
		}
	}
}
