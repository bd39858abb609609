// Stand-in for ExoPlayer 2.9's upstream.DefaultBandwidthMeter, under the renamed package.
package com.rentalio.exoplayer3.upstream;

/**
 * Estimates the bandwidth for adaptive track selection. The stand-in player streams nothing.
 */
public final class DefaultBandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
