/*
 * Keeps one instance for the whole process, holding the search-highlight rectangles for the page
 * on screen. Code that reads the list and code that clears and refills it work on that same
 * object.
 */
package com.rentalio.database.dbmanager;

import android.content.Context;

import com.rentalio.customui.datamodel.WordRectVO;

import java.util.ArrayList;

/**
 * Search data the reader keeps while a book is open: the rectangles of the search matches on the
 * page of the selected search result.
 */
public class SdkDatabaseManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SdkDatabaseManager instance;

    private final ArrayList<WordRectVO> searchHighlightRectsForCurrentPage = new ArrayList<>();

    private SdkDatabaseManager() {
    }

    /**
     * Synchronized, so two threads calling at the same moment still get the one instance.
     */
    public static synchronized SdkDatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new SdkDatabaseManager();
        }
        return instance;
    }

    /**
     * The list itself, which callers clear and refill for each search.
     */
    public ArrayList<WordRectVO> getSearchHightlightRectsForCurrentPage() {
        return searchHighlightRectsForCurrentPage;
    }
}
