package com.rentalio.epubreader.reflowableViewPager;

/**
 * Read-aloud word highlighting on a reflowable page, driven by GlobalDataManager's audio
 * broadcasts. The page fragment acts on every call; the reader fragment that hosts the pages also
 * registers under this name and ignores them, so each call has an empty default.
 */
public interface AudioSyncListener {

    /** The audio started: the page needs its audio word list to highlight. */
    default void onAudioWordsRequired() {
    }

    /** Highlight the word that is being read now. */
    default void highlightAudioWord() {
    }

    /** The audio ended: clear the word highlight. */
    default void removeAudioHighlight() {
    }

    /** Bring the word that is being read into view. */
    default void scrollToAudioWord() {
    }

    /** Highlight the first word visible on the given folio. */
    default void highlightFirstVisibleElement(String folioId) {
    }
}
