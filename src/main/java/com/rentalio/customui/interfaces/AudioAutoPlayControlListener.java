/*
 * Callback contract from the audio views to their host. Each method is one event of a page's
 * audio, and the host, not the caller, decides what plays next.
 */
package com.rentalio.customui.interfaces;

import com.rentalio.commons.datamodel.LinkVO;

/**
 * Drives automatic audio playback across a page's audio links; implemented by the reader's host
 * activity.
 */
public interface AudioAutoPlayControlListener {

    /**
     * The page that was turned to has no audio to play.
     */
    void noAudiosFoundForThePage();

    /**
     * The given audio has finished and the next one should start.
     */
    void playNextAudio(LinkVO linkVO);

    void onAudioClosed();

    /**
     * The given audio was played or paused.
     */
    void AudioStateChanged(LinkVO linkVO);

    /**
     * Asks for the audio sync links of the page with this folio id, to go on with read-aloud.
     */
    void getCurrentPageAudioSyncList(String folioID);
}
