/*
 * A plain mutable holder that only stores values: every setter overwrites one field. Where two
 * setters exist for one value, such as setImpHighlightsCreated and setImpHighlightCreatedCount,
 * both write the same field, so whichever is called last wins. Counts start at 0 and text fields
 * at null, except the time spent, which starts as "0".
 */
package analytics;

/**
 * Reading statistics of one page: time spent, when it was opened, its chapter, and how many notes
 * and highlights were created, shared, received and deleted on it. The page-tracking table and the
 * analytics events fill it under two naming schemes (folio/page id, open/access time, "...Count"
 * setters and plural getters); both reach the same values.
 */
public class PageTrackEntry {

    private String pageId;
    /**
     * Kept as text and never parsed here.
     */
    private String accessTimeStamp;
    private String lastSyncedOn;
    private String chapterId;
    private String chapterName;
    /**
     * Starts as "0" rather than null, so an entry that never gets a time still reads as zero
     * seconds. It is text, so any arithmetic is up to the caller.
     */
    private String timeSpent = "0";
    private int impHighlightsCreated;
    private int normalHighlightsCreated;
    /**
     * Totals are set on their own; nothing here keeps them consistent with the created, received
     * or deleted counts.
     */
    private int totalImpHighlights;
    private int totalNormalHighlights;
    /**
     * The normal shared count is written by setHighlightSharedCount, whose name has no "Normal" in
     * it.
     */
    private int impHighlightsShared;
    private int normalHighlightsShared;
    private int impHighlightsReceived;
    /**
     * Written by setHighlightReceivedCount, whose name has no "Normal" in it.
     */
    private int normalHighlightsReceived;
    private int impHighlightsDeleted;
    private int normalHighlightsDeleted;
    /**
     * Note counts follow the same two-setter pattern as the highlight counts.
     */
    private int notesCreated;
    private int notesShared;
    private int notesReceived;
    private int notesDeleted;

    // Page and chapter

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /** The same as setPageId: a page is tracked by its folio id. */
    public void setFolioId(String folioId) {
        this.pageId = folioId;
    }

    /** The page's name is its folio id. */
    public String getPageName() {
        return pageId;
    }

    public String getAccessTimeStamp() {
        return accessTimeStamp;
    }

    public void setAccessTimeStamp(String accessTimeStamp) {
        this.accessTimeStamp = accessTimeStamp;
    }

    /** The same as setAccessTimeStamp: when the page was opened. */
    public void setOpenTimeStamp(String openTimeStamp) {
        this.accessTimeStamp = openTimeStamp;
    }

    public String getLastSyncedOn() {
        return lastSyncedOn;
    }

    public void setLastSyncedOn(String lastSyncedOn) {
        this.lastSyncedOn = lastSyncedOn;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    /** Seconds spent on the page, as text. */
    public String getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(String timeSpent) {
        this.timeSpent = timeSpent;
    }

    // Highlights

    public int getImpHighlightsCreated() {
        return impHighlightsCreated;
    }

    public void setImpHighlightsCreated(int count) {
        impHighlightsCreated = count;
    }

    /**
     * Second name for setImpHighlightsCreated. Both write the same field, so the later call wins.
     */
    public void setImpHighlightCreatedCount(int count) {
        impHighlightsCreated = count;
    }

    public int getNormalHighlightsCreated() {
        return normalHighlightsCreated;
    }

    public void setNormalHighlightsCreated(int count) {
        normalHighlightsCreated = count;
    }

    /**
     * Despite the shortened name, this writes the same field as setNormalHighlightsCreated.
     */
    public void setNormHighlightCreatedCount(int count) {
        normalHighlightsCreated = count;
    }

    public void setTotalImpHighlights(int count) {
        totalImpHighlights = count;
    }

    public void setTotalNormalHighlights(int count) {
        totalNormalHighlights = count;
    }

    public void setImpHighlightSharedCount(int count) {
        impHighlightsShared = count;
    }

    /**
     * Writes only the normal shared count, not a total of both kinds.
     */
    public void setHighlightSharedCount(int count) {
        normalHighlightsShared = count;
    }

    public int getImpHighlightsReceived() {
        return impHighlightsReceived;
    }

    public void setImpHighlightReceivedCount(int count) {
        impHighlightsReceived = count;
    }

    public int getNormalHighlightsReceived() {
        return normalHighlightsReceived;
    }

    /**
     * Writes only the normal received count.
     */
    public void setHighlightReceivedCount(int count) {
        normalHighlightsReceived = count;
    }

    public int getImpHighlightsDeleted() {
        return impHighlightsDeleted;
    }

    public void setImpHighlightsDeleted(int count) {
        impHighlightsDeleted = count;
    }

    /**
     * Writes the same field as setImpHighlightsDeleted.
     */
    public void setImpHighlightDeletedCount(int count) {
        impHighlightsDeleted = count;
    }

    public int getNormalHighlightsDeleted() {
        return normalHighlightsDeleted;
    }

    public void setNormalHighlightsDeleted(int count) {
        normalHighlightsDeleted = count;
    }

    /**
     * Writes the same field as setNormalHighlightsDeleted.
     */
    public void setNormalHighlightDeletedCount(int count) {
        normalHighlightsDeleted = count;
    }

    // Notes

    public int getNotesCreated() {
        return notesCreated;
    }

    public void setNotesCreated(int count) {
        notesCreated = count;
    }

    /**
     * Writes the same field as setNotesCreated.
     */
    public void setNoteCreatedCount(int count) {
        notesCreated = count;
    }

    public int getNotesShared() {
        return notesShared;
    }

    public void setNotesShared(int count) {
        notesShared = count;
    }

    /**
     * Writes the same field as setNotesShared.
     */
    public void setNoteSharedCount(int count) {
        notesShared = count;
    }

    public int getNotesReceived() {
        return notesReceived;
    }

    /**
     * The only setter of the received note count.
     */
    public void setNoteReceivedCount(int count) {
        notesReceived = count;
    }

    public int getNotesDeleted() {
        return notesDeleted;
    }

    public void setNotesDeleted(int count) {
        notesDeleted = count;
    }

    /**
     * Writes the same field as setNotesDeleted.
     */
    public void setNoteDeletedCount(int count) {
        notesDeleted = count;
    }
}
