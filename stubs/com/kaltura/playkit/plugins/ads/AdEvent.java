// Stand-in for the Kaltura Playkit's com.kaltura.playkit.plugins.ads.AdEvent.
package com.kaltura.playkit.plugins.ads;

import com.kaltura.playkit.PKEvent;

/**
 * The ad plugin's events. The stand-in player plays no ads, so none of them ever comes.
 */
public final class AdEvent implements PKEvent {

    /** The content resumes after an ad break. */
    public static final Class<AdEvent> contentResumeRequested = AdEvent.class;

    private AdEvent() {
    }
}
