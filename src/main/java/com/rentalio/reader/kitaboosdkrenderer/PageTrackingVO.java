/*
 * Carries one page's reading-tracking record: strings for page ID, time spent and timestamps, plus
 * counters for notes and highlights created, shared, received and deleted. Each field has a plain
 * getter and setter with no validation or conversion. Callers therefore own the values, the string
 * formats of times, and any counting logic.
 */
package com.rentalio.reader.kitaboosdkrenderer;

public class PageTrackingVO {

    /**
     * The page ID starts as "1", and time spent and the access timestamp start as "0", all held as
     * strings rather than numbers.
     */
    private String mPageID = "1";
    private String mTimeSpent = "0";
    private String mAccessTimestamp = "0";
    /**
     * Counters for notes and important highlights start at zero. Setters replace them outright, so
     * incrementing means a get followed by a set.
     */
    private int mTotalNotesCreated = 0;
    private int mTotalImpHightlightCreated = 0;
    private int mTotalImpHighlightsShared = 0;
    private int mTotalImpHighlightsReceived = 0;


    /**
     * Counters for normal highlights and for shared and received notes and highlights, all
     * starting at zero.
     */
    private int mTotalNormalHightlightCreated = 0;
    private int mTotalNotesShared = 0;
    private int mTotalNotesReceived = 0;
    private int mTotalHighlightsShared = 0;
    private int mTotalHighlightsReceived = 0;



    /**
     * These descriptive fields have no default and stay null until a setter runs, unlike the ID
     * and timestamp strings above.
     */
    private String mDateTime;
    private String mDisplayNum;
    private String mChapterName;
    private String mChapterID;

    /**
     * Also null until set, and held as a string like the other timestamps.
     */
    private String mOpenTimeStamp;

    /**
     * Deletion counters start at zero and are kept apart from the creation counters rather than
     * subtracted from them.
     */
    private int mTotalNotesDeleted = 0;
    private int mTotalImpHighlightDeleted = 0;
    private int mTotalNormalHighlightDeleted = 0;



    public PageTrackingVO() {
        super();
    }


    /**
     * Returns "1" unless setPageID has replaced it, possibly with null.
     */
    public String getPageID() {
        return mPageID;
    }


    public void setPageID(String pageID) {
        this.mPageID = pageID;
    }


    /**
     * Returns the stored string as is; no unit or number format is enforced here.
     */
    public String getTimeSpent() {
        return mTimeSpent;
    }


    public void setTimeSpent(String timeSpent) {
        this.mTimeSpent = timeSpent;
    }


    public String getAccessTimestamp() {
        return mAccessTimestamp;
    }


    public void setAccessTimestamp(String accessTimestamp) {
        this.mAccessTimestamp = accessTimestamp;
    }


    public int getTotalNotesCreated() {
        return mTotalNotesCreated;
    }


    public int getTotalImpHightlightCreated() {
        return mTotalImpHightlightCreated;
    }


    public int getTotalNormalHightlightCreated() {
        return mTotalNormalHightlightCreated;
    }


    public int getTotalNotesShared() {
        return mTotalNotesShared;
    }


    public int getTotalNotesReceived() {
        return mTotalNotesReceived;
    }


    public int getTotalHighlightsShared() {
        return mTotalHighlightsShared;
    }


    public int getTotalHighlightsReceived() {
        return mTotalHighlightsReceived;
    }


    /**
     * Overwrites the count, and a negative number is stored as given.
     */
    public void setTotalNotesCreated(int totalNotesCreated) {
        this.mTotalNotesCreated = totalNotesCreated;
    }


    public void setTotalImpHightlightCreated(int totalImpHightlightCreated) {
        this.mTotalImpHightlightCreated = totalImpHightlightCreated;
    }


    public void setTotalNormalHightlightCreated(int totalNormalHightlightCreated) {
        this.mTotalNormalHightlightCreated = totalNormalHightlightCreated;
    }


    public void setTotalNotesShared(int totalNotesShared) {
        this.mTotalNotesShared = totalNotesShared;
    }


    public void setTotalNotesReceived(int totalNotesReceived) {
        this.mTotalNotesReceived = totalNotesReceived;
    }


    public void setTotalHighlightsShared(int totalHighlightsShared) {
        this.mTotalHighlightsShared = totalHighlightsShared;
    }


    public void setTotalHighlightsReceived(int totalHighlightsReceived) {
        this.mTotalHighlightsReceived = totalHighlightsReceived;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String mDateTime) {
        this.mDateTime = mDateTime;
    }


    public String getDisplayNum() {
        return mDisplayNum;
    }


    public void setDisplayNum(String mDisplayNum) {
        this.mDisplayNum = mDisplayNum;
    }


    public int getTotalImpHighlightsReceived() {
        return mTotalImpHighlightsReceived;
    }


    public void setTotalImpHighlightsReceived(int mTotalImpHighlightsReceived) {
        this.mTotalImpHighlightsReceived = mTotalImpHighlightsReceived;
    }


    public int getTotalImpHighlightsShared() {
        return mTotalImpHighlightsShared;
    }


    public void setTotalImpHighlightsShared(int mTotalImpHighlightsShared) {
        this.mTotalImpHighlightsShared = mTotalImpHighlightsShared;
    }


    public String getChapterName() {
        return mChapterName;
    }

    public void setChapterName(String mChapterName) {
        this.mChapterName = mChapterName;
    }

    public String getChapterID() {
        return mChapterID;
    }

    public void setChapterID(String mChapterID) {
        this.mChapterID = mChapterID;
    }

    public String getOpenTimeStamp() {
        return mOpenTimeStamp;
    }

    public void setOpenTimeStamp(String mOpenTimeStamp) {
        this.mOpenTimeStamp = mOpenTimeStamp;
    }


    public int getTotalNotesDeleted() {
        return mTotalNotesDeleted;
    }

    public void setTotalNotesDeleted(int mTotalNotesDeleted) {
        this.mTotalNotesDeleted = mTotalNotesDeleted;
    }

    public void setTotalImpHighlightDeleted(int mTotalImpHighlightDeleted) {
        this.mTotalImpHighlightDeleted = mTotalImpHighlightDeleted;
    }

    public int getTotalImpHighlightDeleted() {
        return mTotalImpHighlightDeleted;
    }

    public void setTotalNormalHighlightDeleted(int mTotalNormalHighlightDeleted) {
        this.mTotalNormalHighlightDeleted = mTotalNormalHighlightDeleted;
    }

    public int getTotalNormalHighlightDeleted() {
        return mTotalNormalHighlightDeleted;
    }
}
