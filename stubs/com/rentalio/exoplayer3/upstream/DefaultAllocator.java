// Stand-in for ExoPlayer 2.9's upstream.DefaultAllocator, under the renamed package.
package com.rentalio.exoplayer3.upstream;

/**
 * The buffer memory of a load control. The stand-in player buffers nothing.
 */
public final class DefaultAllocator {

    /**
     * Accepts a non-positive size, which ExoPlayer rejects.
     */
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
