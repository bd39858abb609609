// Stand-in for ExoPlayer 2.9's ExoPlaybackException, under the renamed package.
package com.rentalio.exoplayer3;

/**
 * A playback failure, passed to Player.EventListener.onPlayerError. The cause says what failed,
 * for example an unreadable media file.
 */
public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
