package com.rentalio.commons.datamodel;

/**
 * One word of a read-aloud audio in the audio sync lists of SDKManager and LinkAudioView. The
 * lists are created and cleared but no code reads or writes a word's fields, so it has none.
 */
public class AudioSyncWordInfo {
}
