/*
 * Holds three lists filled by the code that parses the book: the table of contents, and, for each
 * spine entry, its page file and its spine id. The getters return the live lists, so callers
 * change them in place, while the setters swap in a whole new list.
 */
package app.bookopen;

import java.util.ArrayList;
import java.util.List;

import model.TocItem;

/**
 * What the fixed-layout EPUB reader navigates by: the table of contents, and for each page of the
 * spine its file (relative to the OPF folder) and its spine id.
 */
public class NavigationData {
    /**
     * Each list starts empty rather than null, so a holder that was never filled reads as a book
     * with no pages.
     */
    private ArrayList<TocItem> tocItems = new ArrayList<TocItem>();
    private ArrayList<String> manifestIds = new ArrayList<String>();
    private ArrayList<String> spineIds = new ArrayList<String>();

    public ArrayList<TocItem> getTocItems() {
        return tocItems;
    }

    public void setTocItems(ArrayList<TocItem> tocItems) {
        this.tocItems = tocItems;
    }

    /**
     * The page files, one per page in spine order.
     */
    public ArrayList<String> getManifestIds() {
        return manifestIds;
    }

    public void setManifestIds(ArrayList<String> manifestIds) {
        this.manifestIds = manifestIds;
    }

    public ArrayList<String> getSpineIds() {
        return spineIds;
    }

    public void setSpineIds(ArrayList<String> spineIds) {
        this.spineIds = spineIds;
    }

    /**
     * The page files, one per page in spine order (the same list as getManifestIds).
     */
    public List getChapterFiles() {
        // Returns the very manifestIds object as a raw List, so changes made through either getter
        // show in both.
        return manifestIds;
    }
}
