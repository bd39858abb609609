/*
 * Holds the fixed-layout reader's shared state in one lazily created, process-wide object: the
 * page and spread lists, the current spread, the drawing scale, search flags and text, the device
 * and busy flags, and the two listeners that page views call back into. Every member is a plain
 * field with a getter and setter, and nothing is copied. Callers of getSections and getPageList
 * get the live lists, and a setter replaces the list that every later caller sees. Only
 * getInstance is synchronized; the fields have no locking and no volatile marks.
 */
package readerstate;

import java.util.ArrayList;
import java.util.List;

import listeners.ChapterChangeListener;
import listeners.SelectionListener;
import model.ChapterItem;
import model.ChapterNode;

/**
 * State of the fixed-layout EPUB reader that its pages and their web views share: the spreads and
 * pages, the current spread, the page scale, the search in progress, and the listeners that page
 * events (text selection, chapter change) go to. One instance.
 */
public class ReaderState {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ReaderState instance;

    /**
     * Both lists start empty, so getSections and getPageList return null only if a setter has
     * passed null.
     */
    private ArrayList<ChapterNode> sections = new ArrayList<ChapterNode>();
    private ChapterNode currentSection;
    private ArrayList<ChapterItem> pageList = new ArrayList<ChapterItem>();
    /**
     * 1 until setScale is called.
     */
    private float scale = 1f;
    private boolean searchActive;
    private String searchKeyword = "";
    private String pageText = "";
    private boolean mobile;
    private boolean busy;
    /**
     * Both listeners start null; PageRenderer checks the selection listener for null before it
     * calls it.
     */
    private ChapterChangeListener chapterChangeListener;
    private SelectionListener selectionListener;

    private ReaderState() {
    }

    /**
     * synchronized, so two threads that call first at the same time still share one instance.
     */
    public static synchronized ReaderState getInstance() {
        if (instance == null) {
            instance = new ReaderState();
        }
        return instance;
    }

    /**
     * The spreads, in order.
     */
    public List<ChapterNode> getSections() {
        // Returns the stored list itself, not a copy, so a change made through it is seen by every
        // caller.
        return sections;
    }

    public void setSections(ArrayList<ChapterNode> sections) {
        this.sections = sections;
    }

    public ChapterNode getCurrentSection() {
        return currentSection;
    }

    public void setCurrentSection(ChapterNode currentSection) {
        this.currentSection = currentSection;
    }

    /**
     * The pages, in order.
     */
    public ArrayList<ChapterItem> getPageList() {
        // Also the live list; setPageList swaps in a new one rather than filling this one.
        return pageList;
    }

    public void setPageList(ArrayList<ChapterItem> pageList) {
        this.pageList = pageList;
    }

    /**
     * The scale pages are drawn at (1 = the page's own size).
     */
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Whether search results are being shown on the pages.
     */
    public boolean isSearchActive() {
        return searchActive;
    }

    public void setSearchActive(boolean searchActive) {
        this.searchActive = searchActive;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    /**
     * The text of the search hit to mark on its page.
     */
    public String getPageText() {
        return pageText;
    }

    public void setPageText(String pageText) {
        this.pageText = pageText;
    }

    public boolean isMobile() {
        return mobile;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    /**
     * Whether pages are still loading; work that needs them waits until they are done.
     */
    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public ChapterChangeListener getChapterChangeListener() {
        return chapterChangeListener;
    }

    public void setChapterChangeListener(ChapterChangeListener chapterChangeListener) {
        this.chapterChangeListener = chapterChangeListener;
    }

    public SelectionListener getSelectionListener() {
        return selectionListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
