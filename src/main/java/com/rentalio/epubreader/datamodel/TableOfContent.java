/*
 * Holds a reflowable book's structure as two plain lists: spine file names in reading order, and
 * one ChapterEntry per table-of-contents entry. Neither this class nor its entries check or derive
 * anything. Each value is read back exactly as it was last set.
 */
package com.rentalio.epubreader.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.OverlayItem;

/**
 * A reflowable book's reading order (the spine files, in order) and its table of contents, one
 * ChapterEntry per entry.
 */
public class TableOfContent {
    private ArrayList<String> spines = new ArrayList<String>();
    private ArrayList<ChapterEntry> chapterList = new ArrayList<ChapterEntry>();

    /**
     * Returns the stored list itself, so changes a caller makes show in this object. The setters
     * likewise keep the caller's list without copying it.
     */
    public ArrayList<String> getSpines() {
        return spines;
    }

    public void setSpines(ArrayList<String> spines) {
        this.spines = spines;
    }

    public ArrayList<ChapterEntry> getChapterList() {
        return chapterList;
    }

    public void setChapterList(ArrayList<ChapterEntry> chapterList) {
        this.chapterList = chapterList;
    }

    /**
     * One entry of the table of contents: its title, the file it opens (file name, href and full
     * URL, with the anchor in the file), its spine item id and position, and its media overlay
     * (the SMIL path and its items, by paragraph id in reading order).
     */
    public static class ChapterEntry {
        private String title;
        private String fileName;
        private String href;
        private String url;
        private String anchor;
        private String overlayPath;
        private String idRef;
        /**
         * Stays 0 until setSequence is called.
         */
        private int sequence;
        /**
         * Public and never set or read inside this class.
         */
        public String header;
        /**
         * Both overlay collections start empty and are public, so callers fill them directly.
         * Nothing here keeps the id list and the map in step.
         */
        public List<String> overlayIds = new ArrayList<String>();
        public Map<String, OverlayItem> overlayMap = new HashMap<String, OverlayItem>();

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getAnchor() {
            return anchor;
        }

        public void setAnchor(String anchor) {
            this.anchor = anchor;
        }

        public String getOverlayPath() {
            return overlayPath;
        }

        public void setOverlayPath(String overlayPath) {
            this.overlayPath = overlayPath;
        }

        public String getIdRef() {
            return idRef;
        }

        /**
         * The same id as getIdRef.
         */
        public String getIdref() {
            return idRef;
        }

        public void setIdRef(String idRef) {
            this.idRef = idRef;
        }

        public int getSequence() {
            return sequence;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }
    }
}
