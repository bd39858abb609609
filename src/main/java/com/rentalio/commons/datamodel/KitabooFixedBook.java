package com.rentalio.commons.datamodel;

import com.rentalio.commons.listener.PopUpVisibilityListener;
import com.rentalio.customui.interfaces.ReadAloudStateControlListener;

import java.util.ArrayList;

/**
 * The open fixed-layout book: its id, its database, its pages and the page shown now, and its
 * read-aloud state (which read-aloud mode is on, whether its audio plays, whether an external
 * markup started it), with the popups and audio players that follow that state.
 */
public class KitabooFixedBook {

    /**
     * How the book reads aloud: not at all, reading every page to the user, playing the audio of a
     * page as it opens, or letting the user read with the audio at hand.
     */
    public enum ReadAloudType {
        NONE,
        READ_TO_ME,
        AUTO_PLAY,
        LET_ME_READ
    }

    private long bookID;
    private String bookDbPath;
    private ArrayList<? extends IPage> allPageColl = new ArrayList<>();
    private int currentPageID;
    private String startTimeOnPage;
    private String openTimeStamp;
    private ReadAloudType readAloudType = ReadAloudType.NONE;
    private ReadAloudType lastReadAloudType = ReadAloudType.NONE;
    private boolean audioIsPlaying;
    private boolean externalMarkUpClicked;
    private final ArrayList<PopUpVisibilityListener> popUpVisibilityListeners = new ArrayList<>();
    private final ArrayList<ReadAloudStateControlListener> readAloudStateListeners = new ArrayList<>();

    public long getBookID() {
        return bookID;
    }

    public void setBookID(long bookID) {
        this.bookID = bookID;
    }

    /** Path of the book's SQLite database of links, words and markups. */
    public String getBookDbPath() {
        return bookDbPath;
    }

    public void setBookDbPath(String bookDbPath) {
        this.bookDbPath = bookDbPath;
    }

    public ArrayList<? extends IPage> getAllPageColl() {
        return allPageColl;
    }

    public void setAllPageColl(ArrayList<? extends IPage> allPageColl) {
        this.allPageColl = allPageColl;
    }

    /** Page id of the page shown now. */
    public int getCurrentPageID() {
        return currentPageID;
    }

    public void setCurrentPageID(int currentPageID) {
        this.currentPageID = currentPageID;
    }

    /** When the page shown now was reached, for page tracking. */
    public void setStartTimeOnPage(String startTimeOnPage) {
        this.startTimeOnPage = startTimeOnPage;
    }

    /** When the book (or the player opened over it) was opened, for page tracking. */
    public void setOpenTimeStamp(String openTimeStamp) {
        this.openTimeStamp = openTimeStamp;
    }

    public ReadAloudType getReadAloudType() {
        return readAloudType;
    }

    public void setReadAloudType(ReadAloudType readAloudType) {
        this.readAloudType = readAloudType;
    }

    public boolean isReadToMe() {
        return readAloudType == ReadAloudType.READ_TO_ME;
    }

    public boolean isIsReadAloudAutoPlay() {
        return readAloudType == ReadAloudType.AUTO_PLAY;
    }

    public boolean isLetMeRead() {
        return readAloudType == ReadAloudType.LET_ME_READ;
    }

    /**
     * The read-aloud audio was closed: the mode that was on is kept as the last one and read aloud
     * is off until it is set again.
     */
    public void setLastReadAloudType() {
        lastReadAloudType = readAloudType;
        readAloudType = ReadAloudType.NONE;
    }

    public ReadAloudType getLastReadAloudType() {
        return lastReadAloudType;
    }

    public boolean isReadAloudAudioPlaying() {
        return audioIsPlaying;
    }

    public void setAudioIsPlaying(boolean audioIsPlaying) {
        this.audioIsPlaying = audioIsPlaying;
    }

    /** Whether the audio playing now was started from a markup outside the page. */
    public boolean isExternalMarkUpClicked() {
        return externalMarkUpClicked;
    }

    public void setExternalMarkUpClicked(boolean externalMarkUpClicked) {
        this.externalMarkUpClicked = externalMarkUpClicked;
    }

    public void addPopUpVisibilityListener(PopUpVisibilityListener listener) {
        if (!popUpVisibilityListeners.contains(listener)) {
            popUpVisibilityListeners.add(listener);
        }
    }

    /** Closes every popup that registered with addPopUpVisibilityListener. */
    public void closePopUps() {
        for (PopUpVisibilityListener listener : new ArrayList<>(popUpVisibilityListeners)) {
            listener.closePopUp();
        }
    }

    public void addReadAloudStateChangedListener(ReadAloudStateControlListener listener) {
        if (!readAloudStateListeners.contains(listener)) {
            readAloudStateListeners.add(listener);
        }
    }

    public void removeReadAloudStateChangedListener(ReadAloudStateControlListener listener) {
        readAloudStateListeners.remove(listener);
    }

    /**
     * Tells every registered audio player the new read-aloud state: 1 play, 2 pause, 3 stop,
     * 4 prepare and start.
     */
    public void readAloudStateChanged(int readAloudState) {
        for (ReadAloudStateControlListener listener : new ArrayList<>(readAloudStateListeners)) {
            listener.ReadAloudStateChanged(readAloudState);
        }
    }
}
