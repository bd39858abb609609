// Stand-in for ExoPlayer 2.9's DefaultRenderersFactory, under the renamed package.
package com.rentalio.exoplayer3;

import android.content.Context;

/**
 * The default renderers: video, audio and text, at renderer indexes 0, 1 and 2 of the player.
 */
public class DefaultRenderersFactory implements RenderersFactory {

    public DefaultRenderersFactory(Context context) {
    }
}
