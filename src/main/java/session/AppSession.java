/*
 * Holds the open book's state in one lazily created, process-wide object that reader screens read
 * and write through getters and setters. Several getters are aliases for the same field (getBook,
 * getBookVO and getBookSettings; getUser and getCurrentUser; getCurrentChapter and getBookData;
 * getChapterItems and getPages), so one setter is seen through all of its aliases. Pending targets
 * such as the bookmark, TOC anchor, pending range and folio index are left here by one step and
 * read after a chapter loads. clear resets every field in place to its starting value.
 */
package session;

import com.rentalio.commons.datamodel.IPage;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.UserVO;
import com.rentalio.customui.toc.TableOfContentVO;
import com.rentalio.epubreader.datamodel.BookVO;

import java.util.ArrayList;

import model.ChapterItem;

/**
 * The open EPUB book's session: the book and user, its pages and table of contents, where the
 * reader is and where it is about to go, and the screen it is shown on. One instance, reached
 * through getInstance() or getSession(); clear() empties it when the reader closes.
 */
public class AppSession {

    /**
     * Created on the first getInstance call and reused; clear empties it but keeps the same
     * object.
     */
    private static AppSession instance;

    private BookVO book;
    private UserVO user;
    private ChapterItem currentPage;
    /**
     * Starts at 0, the first pager position, and clear sets it back to 0.
     */
    private int currentPageIndex;
    private ChapterItem currentChapter;
    private ArrayList<ChapterItem> chapterItems;
    /**
     * Starts as an empty list, unlike chapterItems, which is null until set.
     */
    private ArrayList<TableOfContentVO> tocList = new ArrayList<TableOfContentVO>();
    private IPage selectedItem;
    private BookMarkVO selectedBookmark;
    /**
     * An empty string, not null, means no anchor; clear restores this.
     */
    private String tocAnchor = "";
    private String pendingRange = "";
    private String pendingFolioIndex = "";
    private boolean pending;
    /**
     * Separate from ReaderState's search keyword; setting one does not change the other.
     */
    private String searchKeyword = "";
    /**
     * These start null, and clear sets them back to null.
     */
    private String chapterUrl;
    private String wordRange;
    private String jumpPosition;
    private String pageData;
    private String openDateTime;
    /**
     * 0 equals Configuration.ORIENTATION_UNDEFINED, the value before a setter runs and after
     * clear.
     */
    private int orientation;
    /**
     * Width and height are 0 until set and after clear.
     */
    private int screenWidth;
    private int screenHeight;
    private String basePath;
    private String opfDirectory;

    private AppSession() {
    }

    /**
     * synchronized, so concurrent first calls share one instance.
     */
    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    /**
     * Same object as getInstance().
     */
    public static AppSession getSession() {
        // Delegates, so it also creates the instance on the first call.
        return getInstance();
    }

    public BookVO getBook() {
        return book;
    }

    /**
     * Same as getBook.
     */
    public BookVO getBookVO() {
        return book;
    }

    /**
     * Same as getBook.
     */
    public BookVO getBookSettings() {
        return book;
    }

    public void setBook(BookVO book) {
        this.book = book;
    }

    public UserVO getUser() {
        return user;
    }

    /**
     * Same as getUser.
     */
    public UserVO getCurrentUser() {
        return user;
    }

    public void setUser(UserVO user) {
        this.user = user;
    }

    /**
     * The page the reader shows (the first page of a spread).
     */
    public ChapterItem getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(ChapterItem currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * The index of the current page (or spread) in the pager.
     */
    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    /**
     * The chapter (spine file) being read, with its id and bookmark path.
     */
    public ChapterItem getCurrentChapter() {
        return currentChapter;
    }

    /**
     * Same as getCurrentChapter.
     */
    public ChapterItem getBookData() {
        return currentChapter;
    }

    public void setCurrentChapter(ChapterItem currentChapter) {
        this.currentChapter = currentChapter;
    }

    /**
     * The book's pages (spine files) in reading order.
     */
    public ArrayList<ChapterItem> getChapterItems() {
        return chapterItems;
    }

    /**
     * Same as getChapterItems.
     */
    public ArrayList<ChapterItem> getPages() {
        return chapterItems;
    }

    public void setChapterItems(ArrayList<ChapterItem> chapterItems) {
        this.chapterItems = chapterItems;
    }

    public ArrayList<TableOfContentVO> getTableOfContents() {
        // Returns the stored list itself, so changes made through it stay in the session.
        return tocList;
    }

    public void setTocList(ArrayList<TableOfContentVO> tocList) {
        this.tocList = tocList;
    }

    /**
     * The table-of-contents entry the reader chose.
     */
    public IPage getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(IPage selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * The bookmark to go to once its chapter has loaded; null when none is pending.
     */
    public BookMarkVO getSelectedBookmark() {
        return selectedBookmark;
    }

    public void setSelectedBookmark(BookMarkVO selectedBookmark) {
        this.selectedBookmark = selectedBookmark;
    }

    /**
     * The anchor to scroll to once the chapter has loaded; empty when none.
     */
    public String getTocAnchor() {
        return tocAnchor;
    }

    public void setTocAnchor(String tocAnchor) {
        this.tocAnchor = tocAnchor;
    }

    /**
     * A word range to go to once the page at getPendingFolioIndex has loaded; empty when none.
     */
    public String getPendingRange() {
        return pendingRange;
    }

    public void setPendingRange(String pendingRange) {
        this.pendingRange = pendingRange;
    }

    public String getPendingFolioIndex() {
        return pendingFolioIndex;
    }

    public void setPendingFolioIndex(String pendingFolioIndex) {
        this.pendingFolioIndex = pendingFolioIndex;
    }

    /**
     * Whether a page is still waiting for its data to load.
     */
    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    /**
     * The chapter file of the last position jumped to.
     */
    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    /**
     * The word range ("start_end") of the last position jumped to.
     */
    public String getWordRange() {
        return wordRange;
    }

    public void setWordRange(String wordRange) {
        this.wordRange = wordRange;
    }

    /**
     * The position in the chapter to open at.
     */
    public String getJumpPosition() {
        return jumpPosition;
    }

    public void setJumpPosition(String jumpPosition) {
        this.jumpPosition = jumpPosition;
    }

    public String getPageData() {
        return pageData;
    }

    public void setPageData(String pageData) {
        this.pageData = pageData;
    }

    /**
     * When the book was opened ("yyyy-MM-dd HH:mm:ss").
     */
    public String getOpenDateTime() {
        return openDateTime;
    }

    public void setOpenDateTime(String openDateTime) {
        this.openDateTime = openDateTime;
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * The folder the book's package was extracted to.
     */
    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * The folder of the OPF file, relative to the base path.
     */
    public String getOpfDirectory() {
        return opfDirectory;
    }

    public void setOpfDirectory(String opfDirectory) {
        this.opfDirectory = opfDirectory;
    }

    /**
     * Forgets the book, the user and every position, as when no book is open.
     */
    public void clear() {
        // Fields are reset in place rather than the instance being replaced, so code holding this
        // reference sees the cleared state.
        book = null;
        user = null;
        currentPage = null;
        currentPageIndex = 0;
        currentChapter = null;
        chapterItems = null;
        // A fresh empty list rather than null, so getTableOfContents stays non-null; a list a
        // caller got earlier is not emptied.
        tocList = new ArrayList<TableOfContentVO>();
        selectedItem = null;
        selectedBookmark = null;
        // Strings that start empty go back to empty, and the others go back to null, matching
        // their starting values.
        tocAnchor = "";
        pendingRange = "";
        pendingFolioIndex = "";
        pending = false;
        searchKeyword = "";
        chapterUrl = null;
        wordRange = null;
        jumpPosition = null;
        pageData = null;
        openDateTime = null;
        orientation = 0;
        screenWidth = 0;
        screenHeight = 0;
        basePath = null;
        opfDirectory = null;
    }
}
