/*
 * Each constant carries its key string, and toString returns that key instead of the constant
 * name. For example, BOOKOPEN gives "Bookopen" and HIGHLIGHT_CREATED gives
 * "NormalHighlightCreated", while name() still gives the constant name.
 */
package com.rentalio.Analytics;

/**
 * Reader events that are tracked for analytics. toString() is the event's key in the tracked
 * data, the key KitabooAnalytics reads each event group under.
 */
public enum EventName {
    BOOKOPEN("Bookopen"),
    HIGHLIGHT_CREATED("NormalHighlightCreated"),
    IMP_HIGHLIGHT_CREATED("ImpHighlightCreated"),
    HIGHLIGHT_DELETED("NormalHighlightDeleted"),
    IMP_HIGHLIGHT_DELETED("ImpHighlightDeleted"),
    NOTE_CREATED("NoteCreated"),
    NOTE_DELETED("NoteDeleted"),
    NOTE_SHARED("NoteShared"),
    RESOURCE_CLICKED("ResourceClicked"),
    TIME_SPENT_ON_PAGE("TimeSpentOnPage");

    private final String key;

    EventName(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
