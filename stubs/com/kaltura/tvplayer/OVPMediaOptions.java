// Stand-in for the Kaltura Player's com.kaltura.tvplayer.OVPMediaOptions.
package com.kaltura.tvplayer;

import com.kaltura.playkit.providers.ovp.OVPMediaAsset;

/**
 * Loads the OVP entry of a media asset.
 */
public class OVPMediaOptions extends MediaOptions {

    final OVPMediaAsset mediaAsset;

    public OVPMediaOptions(OVPMediaAsset mediaAsset) {
        this.mediaAsset = mediaAsset;
    }
}
