/*
 * Lets saving and syncing code treat every kind of user item alike through one set of ids, folio,
 * time, mode and sync flag.
 */
package com.rentalio.commons.listener;

/**
 * A user-generated item (bookmark, highlight, note, pen stroke, link answer) as it is saved and
 * synced: its ids, folio, time, change mode and sync state. Only links keep a sequence, so the
 * sequence members have defaults that other items leave alone.
 */
public interface IUgc {
    String getDateTime();

    void setDateTime(String dateTime);

    String getFolioID();

    void setFolioID(String folioID);

    long getLocalID();

    void setLocalID(long localID);

    String getMode();

    boolean getSyncStatus();

    void setSyncStatus(boolean syncStatus);

    long getUGCID();

    /**
     * Non-link items inherit these defaults: the getters always return 0 and the setters drop the
     * value.
     */
    default int getLinkSequence() {
        return 0;
    }

    default void setLinkSequence(int linkSequence) {
    }

    default int getLocalSequenceNumber() {
        return 0;
    }

    default void setLocalSequenceNumber(int localSequenceNumber) {
    }
}
