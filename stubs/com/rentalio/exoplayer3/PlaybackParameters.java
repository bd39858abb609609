// Stand-in for ExoPlayer 2.9's PlaybackParameters, under the renamed package.
package com.rentalio.exoplayer3;

/**
 * The playback speed: 1 is normal speed, 2 plays twice as fast.
 */
public final class PlaybackParameters {

    public final float speed;

    public PlaybackParameters(float speed) {
        // ExoPlayer rejects a speed of 0 or less; this stub keeps any value.
        this.speed = speed;
    }
}
