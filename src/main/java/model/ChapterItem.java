/*
 * Carries the state of one book page through the reader as a mutable bean that satisfies IPage.
 * Nothing is computed: every getter returns what the last setter stored. Fields that are never set
 * keep Java defaults (0, false or null), except bookmarks, which starts as an empty list. The
 * counters are set whole by callers and never incremented here, so recording one more event means
 * reading a count, adding one and setting it back (get 2, set 3).
 */
package model;

import com.rentalio.commons.datamodel.IPage;
import com.rentalio.customui.datamodel.BookMarkVO;

import java.util.ArrayList;

/**
 * One page (chapter file) of an EPUB book: its ids and file, its title, when it was opened, its
 * bookmarks, and the highlight and note counts that page tracking reports for it.
 */
public class ChapterItem implements IPage {
    /**
     * The path of the page's file as its web view loaded it.
     */
    public String chapterPath;
    /**
     * Independent of pageID; nothing here ties the two together, so each must be set on its own.
     */
    private int chapterID;
    /**
     * Returned through IPage and null until set.
     */
    private String folioID;
    private int pageID;
    private String chapterName;
    /**
     * IPage declares getChaptertittle with this spelling, so renaming the field's accessors here
     * alone would break the interface.
     */
    private String chaptertittle;
    /**
     * Kept as text; this class never parses it or checks its format.
     */
    private String openTimeStamp;
    /**
     * The flag and the bookmarks list are not kept in step, so a page can be flagged while its
     * list is empty, or the reverse.
     */
    private boolean bookmarked;
    /**
     * Starts empty, so getBookmarks returns null only after setBookmarks is given null.
     */
    private ArrayList<BookMarkVO> bookmarks = new ArrayList<BookMarkVO>();
    /**
     * index and position are separate ints that default to 0 and have no range check, so 0 cannot
     * be told apart from unset.
     */
    private int index;
    private int position;
    /**
     * Two separate path forms for the bookmark; setting one never changes the other.
     */
    private String bookmarkPath;
    private String cfiBookMarkPath;
    /**
     * Important and normal highlight deletions are counted apart, and no total is derived from
     * them.
     */
    private int impHighlightDeletedCount;
    private int normalHighlightDeletedCount;
    private int impHighlightCreatedCount;
    private int impHighlightReceivedCount;
    private int impHighlightSharedCount;
    private int normalHighlightCreatedCount;
    /**
     * These two counters carry no imp or normal prefix and are separate from the imp counters;
     * nothing here adds one into the other.
     */
    private int highlightReceivedCount;
    private int highlightSharedCount;
    /**
     * The note counters follow the same pattern: plain ints with no lower bound, set only through
     * their setters.
     */
    private int noteCreatedCount;
    private int noteReceivedCount;
    private int noteSharedCount;
    private int noteDeletedCount;

    public int getChapterID() {
        return chapterID;
    }

    public void setChapterID(int chapterID) {
        this.chapterID = chapterID;
    }

    /**
     * Overrides IPage, so its signature must stay as the interface declares it.
     */
    @Override
    public String getFolioID() {
        return folioID;
    }

    public void setFolioID(String folioID) {
        this.folioID = folioID;
    }

    @Override
    public int getPageID() {
        return pageID;
    }

    public void setPageID(int pageID) {
        this.pageID = pageID;
    }

    @Override
    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    @Override
    public String getChaptertittle() {
        return chaptertittle;
    }

    public void setChaptertittle(String chaptertittle) {
        this.chaptertittle = chaptertittle;
    }

    /**
     * Same as setChaptertittle.
     */
    public void setChapterTitle(String chapterTitle) {
        this.chaptertittle = chapterTitle;
    }

    public String getOpenTimeStamp() {
        return openTimeStamp;
    }

    public void setOpenTimeStamp(String openTimeStamp) {
        this.openTimeStamp = openTimeStamp;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    /**
     * Same as setBookmarked: whether the page has a bookmark.
     */
    public void setBookmarks(boolean bookmarked) {
        // Only the flag changes. A call with a list argument goes to the other overload, which
        // leaves this flag alone.
        this.bookmarked = bookmarked;
    }

    public ArrayList<BookMarkVO> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(ArrayList<BookMarkVO> bookmarks) {
        // Stores the caller's list itself, so the caller's later changes to that list show here.
        this.bookmarks = bookmarks;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getBookmarkPath() {
        return bookmarkPath;
    }

    public void setBookmarkPath(String bookmarkPath) {
        this.bookmarkPath = bookmarkPath;
    }

    public String getCFIBookMarkPath() {
        return cfiBookMarkPath;
    }

    public void setCFIBookMarkPath(String cfiBookMarkPath) {
        this.cfiBookMarkPath = cfiBookMarkPath;
    }

    public int getImpHighlightDeletedCount() {
        return impHighlightDeletedCount;
    }

    public void setImpHighlightDeletedCount(int impHighlightDeletedCount) {
        this.impHighlightDeletedCount = impHighlightDeletedCount;
    }

    public int getNormalHighlightDeletedCount() {
        return normalHighlightDeletedCount;
    }

    public void setNormalHighlightDeletedCount(int normalHighlightDeletedCount) {
        this.normalHighlightDeletedCount = normalHighlightDeletedCount;
    }

    public int getImpHighlightCreatedCount() {
        return impHighlightCreatedCount;
    }

    public void setImpHighlightCreatedCount(int impHighlightCreatedCount) {
        this.impHighlightCreatedCount = impHighlightCreatedCount;
    }

    public int getImpHighlightReceivedCount() {
        return impHighlightReceivedCount;
    }

    public void setImpHighlightReceivedCount(int impHighlightReceivedCount) {
        this.impHighlightReceivedCount = impHighlightReceivedCount;
    }

    public int getImpHighlightSharedCount() {
        return impHighlightSharedCount;
    }

    public void setImpHighlightSharedCount(int impHighlightSharedCount) {
        this.impHighlightSharedCount = impHighlightSharedCount;
    }

    public int getNormalHighlightCreatedCount() {
        return normalHighlightCreatedCount;
    }

    public void setNormalHighlightCreatedCount(int normalHighlightCreatedCount) {
        this.normalHighlightCreatedCount = normalHighlightCreatedCount;
    }

    public int getHighlightReceivedCount() {
        return highlightReceivedCount;
    }

    public void setHighlightReceivedCount(int highlightReceivedCount) {
        this.highlightReceivedCount = highlightReceivedCount;
    }

    public int getHighlightSharedCount() {
        return highlightSharedCount;
    }

    public void setHighlightSharedCount(int highlightSharedCount) {
        this.highlightSharedCount = highlightSharedCount;
    }

    public int getNoteCreatedCount() {
        return noteCreatedCount;
    }

    public void setNoteCreatedCount(int noteCreatedCount) {
        this.noteCreatedCount = noteCreatedCount;
    }

    public int getNoteReceivedCount() {
        return noteReceivedCount;
    }

    public void setNoteReceivedCount(int noteReceivedCount) {
        this.noteReceivedCount = noteReceivedCount;
    }

    public int getNoteSharedCount() {
        return noteSharedCount;
    }

    public void setNoteSharedCount(int noteSharedCount) {
        this.noteSharedCount = noteSharedCount;
    }

    public int getNoteDeletedCount() {
        return noteDeletedCount;
    }

    public void setNoteDeletedCount(int noteDeletedCount) {
        this.noteDeletedCount = noteDeletedCount;
    }
}
