package app.bookopen;

import java.util.ArrayList;
import java.util.List;

import model.TocItem2;

/**
 * What the fixed-layout EPUB reader navigates by: the table of contents, and for each page of the
 * spine its file (relative to the OPF folder) and its spine id.
 */
public class NavigationData {
    private ArrayList<TocItem2> tocItems = new ArrayList<TocItem2>();
    private ArrayList<String> manifestIds = new ArrayList<String>();
    private ArrayList<String> spineIds = new ArrayList<String>();

    public ArrayList<TocItem2> getTocItems() {
        return tocItems;
    }

    public void setTocItems(ArrayList<TocItem2> tocItems) {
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
        return manifestIds;
    }
}
