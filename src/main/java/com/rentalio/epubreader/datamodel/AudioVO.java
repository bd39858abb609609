/*
 * Holds one word id, set when BookLoadTask reads the media overlays and kept in book order in
 * SDKManager's audio list.
 */
package com.rentalio.epubreader.datamodel;

/**
 * One word of a reflowable book's audio sync: the id of the word element in the chapter that the
 * audio reads.
 */
public class AudioVO {
    private String wordId;

    public String getWordId() {
        return wordId;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }
}
