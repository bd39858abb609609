// Stand-in for ExoPlayer 2.9's ExoPlayerFactory, under the renamed package.
package com.rentalio.exoplayer3;

import android.content.Context;

import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector;

/**
 * Creates players.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer(context, trackSelector);
    }

    /**
     * The renderers, the load control and the DRM session manager have no effect on the stand-in
     * player, which decodes nothing.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
            DefaultTrackSelector trackSelector, DefaultLoadControl loadControl, Object drmSessionManager) {
        return new SimpleExoPlayer(context, trackSelector);
    }
}
