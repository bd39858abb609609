/*
 * Callback that carries the read-aloud word list as a single JSON string.
 */
package com.rentalio.epubreader.reflowableViewPager;

/**
 * Told by AudioWordsTask when the read-aloud word ids are ready, as a JSON array of
 * {"wordID": id}.
 */
public interface HighlightListener {

    void onAudioWordsLoaded(String audioWords);
}
