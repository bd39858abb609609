// Stand-in for ExoPlayer 2.9's RenderersFactory, under the renamed package.
package com.rentalio.exoplayer3;

/**
 * Builds the player's renderers. The stand-in player decodes nothing, so it asks for none.
 */
public interface RenderersFactory {
}
