package com.rentalio.epubreader.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import imaging.CoverImageUtils;

import com.rentalio.bookreader.views.link.ScormVO;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.EpubConstants;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.fixedepubreader.enums.BOOK_TYPE;

import app.database.EpubDatabaseHelper;
import analytics.PageTrackEntry;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Read-side access to the reader's local tables: page tracking, analytics, books, bookmarks, CFID
 * reading time and SCORM activity. Most lookups swallow errors and return an empty list, zero or
 * null rather than throwing.
 */
public class DatabaseManager implements EpubConstants {

    private final EpubDatabaseHelper dbHelper ;

    /**
     * Must be set before the bookmark reads. With a null context the resource lookup below throws,
     * the catch around it swallows that, and every bookmark is left out of the returned list.
     * ScormVO objects are also built with it.
     */
    Context context;

    /**
     * Returns the page tracking rows for one user and book, in query order.
     */
    public ArrayList<PageTrackEntry> getAnalayticsTrackingPages(long userId, long bookId) {
        // Locks the helper itself, so this read is serialized with any other code synchronizing on
        // the same helper. getBookInfo locks this manager instead.
        synchronized (dbHelper) {
            ArrayList<PageTrackEntry> pageTrackEntries = new ArrayList<PageTrackEntry>();
            Cursor cursor = null;
            String selectQuery = "SELECT * FROM PageTrackingTable WHERE userID = " + userId + " AND BookId = " + bookId;
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                cursor = db.rawQuery(selectQuery, null);
                // No matching rows gives an empty list.
                if (cursor.moveToFirst()) {
                    do {
                        PageTrackEntry entries = new PageTrackEntry();

                        entries.setFolioId(cursor.getString(cursor.getColumnIndex("folioID")));
                        entries.setLastSyncedOn(cursor.getString(cursor.getColumnIndex("lastSyncedOn")));
                        entries.setChapterId(cursor.getString(cursor.getColumnIndex("ChapterID")));
                        entries.setChapterName(cursor.getString(cursor.getColumnIndex("ChapterName")));
                        // Concatenation turns a NULL column into the text "null", so the open
                        // timestamp is never null.
                        entries.setOpenTimeStamp("" + cursor.getString(cursor.getColumnIndex("OpenTimeStamp")));
                        entries.setTimeSpent(cursor.getString(cursor.getColumnIndex("timeSpent")));
                        entries.setImpHighlightDeletedCount(cursor.getInt(cursor.getColumnIndex("impHighLightDeletedCount")));
                        entries.setNormalHighlightDeletedCount(cursor.getInt(cursor.getColumnIndex("normalHighLightDeletedCount")));
                        entries.setImpHighlightCreatedCount(cursor.getInt(cursor.getColumnIndex("impHighlightCreatedCount")));
                        entries.setImpHighlightSharedCount(cursor.getInt(cursor.getColumnIndex("imphighlightSharedCount")));
                        entries.setImpHighlightReceivedCount(cursor.getInt(cursor.getColumnIndex("imphighlightReceivedCount")));
                        entries.setNormHighlightCreatedCount(cursor.getInt(cursor.getColumnIndex("normHighlightCreatedCount")));
                        entries.setHighlightSharedCount(cursor.getInt(cursor.getColumnIndex("highlightSharedCount")));
                        entries.setHighlightReceivedCount(cursor.getInt(cursor.getColumnIndex("highlightReceivedCount")));
                        entries.setNoteCreatedCount(cursor.getInt(cursor.getColumnIndex("noteCreatedCount")));
                        entries.setNoteSharedCount(cursor.getInt(cursor.getColumnIndex("noteSharedCount")));
                        entries.setNoteDeletedCount(cursor.getInt(cursor.getColumnIndex("noteDeletedCount")));
                        entries.setNoteReceivedCount(cursor.getInt(cursor.getColumnIndex("noteReceivedCount")));

                        pageTrackEntries.add(entries);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // entries read before the failure are still returned
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return pageTrackEntries;
        }
    }


    /**
     * Returns the raw analytics JSON strings for one user and book, in query order. Rows read
     * before a failure are still returned.
     */
    public ArrayList<String> getAnalytics(long userID, long bookID) {
        ArrayList<String> arrayList = new ArrayList<String>();
        JSONObject jsonObject = new JSONObject();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            String query = "SELECT * FROM ANALYTICS WHERE UserID=" + userID + " AND bookID=" + bookID;

            Cursor szCursor = db.rawQuery(query, null);

            if (szCursor.moveToFirst()) {
                do {
                    String jsonAnalytics = szCursor.getString(szCursor.getColumnIndex("analyticdata"));

                    arrayList.add(jsonAnalytics);

                } while (szCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("PageTrackingRequest_DB", "" + arrayList);
        return arrayList;
    }

    /**
     * Reads the details of the book stored under the given path.
     *
     * @param bookPath path of the book file
     * @return BookVO, left empty when no book matches
     */
    public synchronized BookVO getBookInfo(final String bookPath) {
        BookVO bookVO = null;
        String[] columns = {
                "_id",
                "book_type",
                "book_title",
                "book_author",
                "book_publisher",
                "book_isbn",
                "book_language",
                "book_image",
                "book_path"
        };
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The path is bound as an argument, so quotes in it cannot change the statement.
        Cursor cursor = db.query("BOOK", columns,
                "book_path=?", new String[]{bookPath},
                null, null, null);

        // Always non-null. When no row matches the path, the returned BookVO keeps its default
        // fields.
        bookVO = new BookVO();
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String bookName = cursor.getString(cursor.getColumnIndex("book_title"));
            String authorName = cursor.getString(cursor.getColumnIndex("book_author"));
            String publisher = cursor.getString(cursor.getColumnIndex("book_publisher"));
            String bookISBN = cursor.getString(cursor.getColumnIndex("book_isbn"));
            String language = cursor.getString(cursor.getColumnIndex("book_language"));
            byte[] coverImageBlob = cursor.getBlob(cursor
                    .getColumnIndex("book_image"));
            String bookInfoPath = cursor.getString(cursor.getColumnIndex("book_path"));

            bookVO.setBookID(id);
            bookVO.setBookTitle(bookName);
            bookVO.setAuthorName(authorName);
            bookVO.setPublisher(publisher);
            bookVO.setBookISBN(bookISBN);
            bookVO.setLanguage(language);
            bookVO.setCoverImg(CoverImageUtils.decodeCoverImage(coverImageBlob, 120, 160));
            bookVO.setBookFilePath(bookInfoPath);
            // A type other than EPUB, TEXT or HTML, including NULL, leaves the book type unset.
            String bookType=cursor.getString(cursor.getColumnIndex("book_type"));
            if("EPUB".equals(bookType)){
                bookVO.setBookType(BOOK_TYPE.EPUB);
            }else if("TEXT".equals(bookType)){
                bookVO.setBookType(BOOK_TYPE.TEXT);
            }else if("HTML".equals(bookType)){
                bookVO.setBookType(BOOK_TYPE.HTML);
            }
        }
        cursor.close();
        db.close();
        return bookVO;
    }

    /**
     * To get the bookmarks on one page
     *
     * @param userID   Current user ID
     * @param folioID  Current page ID
     * @param bookV2ID Current book ID
     * @return List of bookmarks
     */
    public ArrayList<BookMarkVO> getBookMarkOnPage(long userID, String folioID, long bookV2ID) {
        ArrayList<BookMarkVO> bookmarkList = new ArrayList<BookMarkVO>();
        Cursor szCursor = null;

        // Bookmarks on one page, oldest first. Rows whose mode is 'D' are excluded.
        String szQuery = "SELECT * FROM UGCData WHERE UserID"
                + "=" + userID + " AND mode != 'D' AND type = 4"
                + " AND folioID= ?" + " AND bookID" + "=" + bookV2ID
                + " ORDER BY createdOn;";

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // String.valueOf stops a null folioID from being bound as null. It is bound as the
            // text "null" and matches only rows holding that text.
            szCursor = db.rawQuery(szQuery, new String[]{String.valueOf(folioID)});
            if (szCursor.moveToFirst()) {
                do {
                    try {
                        BookMarkVO bookmark = new BookMarkVO();
                        bookmark.setBookmarkPageID(szCursor.getInt(szCursor.getColumnIndex("pageId")));
                        bookmark.setLocalID(szCursor.getInt(szCursor.getColumnIndex("localId")));
                        bookmark.setUGCID(szCursor.getInt(szCursor.getColumnIndex("id")));
                        bookmark.setMode(szCursor.getString(szCursor.getColumnIndex("mode")));
                        // Only the value 1 counts as synced; any other value reads as not synced.
                        bookmark.setSyncStatus(szCursor.getInt(szCursor.getColumnIndex("isSynced")) == 1);
                        bookmark.setFolioID(szCursor.getString(szCursor.getColumnIndex("folioID")));
                        int pageID = szCursor.getInt(szCursor.getColumnIndex("pageId"));
                        bookmark.setBookmarkPageID(pageID);
                        bookmark.setDateTime(szCursor.getString(szCursor.getColumnIndex("createdOn")));
                        String bookMarkTitle = szCursor.getString(szCursor.getColumnIndex("ugcData"));
                        bookMarkTitle = Utils.unescapeString(bookMarkTitle);
                        bookmark.setBookmarkTitle(bookMarkTitle);
                        String metadata = szCursor.getString(szCursor.getColumnIndex("metadata"));
                        metadata = Utils.unescapeString(metadata);
                        // "[]" is a JSON array, not an object, so the JSONObject parse below
                        // throws and is caught. A bookmark with no metadata keeps its row fields
                        // but gets no chapter, path or colour from metadata.
                        if (metadata == null)
                            metadata = "[]";
                        try {
                            if (!metadata.isEmpty()) {
                                JSONObject json = new JSONObject(metadata);
                                // An empty object "{}" sets nothing from metadata.
                                if (json.length() > 0) {
                                    if (json.has("ChapterId")) {
                                        bookmark.setChapterID(json.getInt("ChapterId"));
                                    } else {
                                        // Without ChapterId, the page ID stands in as the chapter
                                        // ID.
                                        bookmark.setChapterID(pageID);
                                    }
                                    // idref holds a nested JSON string. Only its start and end are
                                    // kept, and it takes precedence over top-level start and end
                                    // keys.
                                    if (json.has("idref") && !TextUtils.isEmpty(json.getString("idref"))) {
                                        JSONObject object = new JSONObject(json.getString("idref"));
                                        JSONObject object2 = new JSONObject();
                                        object2.put("start", object.getString("start"));
                                        object2.put("end", object.getString("end"));
                                        bookmark.setBookMarkPath(object2.toString());

                                    } else if (json.has("start") && json.has("end")) {
                                        JSONObject object = new JSONObject();
                                        object.put("start", json.getString("start"));
                                        object.put("end", json.getString("end"));
                                        bookmark.setBookMarkPath(object.toString());
                                    }
                                    if (json.has("positionIdentifier")) {
                                        bookmark.setCFIBookMarkPath(json.getString("positionIdentifier"));
                                    }
                                    // Computed from the chapter ID set at this point. For example,
                                    // ChapterId 0 gives "1", and pageId 6 with no ChapterId gives
                                    // "7". The later ltpm_client override changes the chapter ID
                                    // but not this page number.
                                    bookmark.setPageNoFixedEpub(String.valueOf(bookmark.getChapterID() + 1));
                                    if (json.has("ChapterName")) {
                                        bookmark.setChaptername(json.getString("ChapterName"));
                                    }

                                    if (json.has("color")) {
                                        bookmark.setBookmarkColor(json.getString("color"));
                                    } else {
                                        // Applies only when metadata is a non-empty object without
                                        // a colour.
                                        bookmark.setBookmarkColor("#E94E87");
                                    }


                                }
                            }
                        } catch (Exception e) {
                            Log.e("TAG", " Medat a : " + metadata);
                            e.printStackTrace();
                        }
                        try {
                            // Runs after the metadata step so that, under this client flag, the
                            // row's own chapter name and ID replace any taken from metadata.
                            if (context.getResources().getBoolean(R.bool.ltpm_client)) {
                                bookmark.setChaptername(szCursor.getString(szCursor.getColumnIndex("bookmarkChapterName")));
                                bookmark.setChapterID(szCursor.getInt(szCursor.getColumnIndex("bookmarkChapterID")));
                            }
                            bookmarkList.add(bookmark);
                        } catch (Exception e1) {
                            // the bookmark is left out of the list
                        }
                    } catch (Exception e1) {
                        // a row that cannot be read is skipped
                    }
                } while (szCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (szCursor != null && !szCursor.isClosed()) {
                szCursor.close();
            }
        }
        return bookmarkList;
    }

    /**
     * To get all the bookmarks
     *
     * @param userID    Current user ID
     * @param bookV2ID  Current book ID
     * @return List of bookmarks
     */
    public ArrayList<BookMarkVO> getBookMarks(long userID, long bookV2ID) {
        ArrayList<BookMarkVO> bookmarkList = new ArrayList<BookMarkVO>();
        Cursor szCursor = null;

        // Newest first, the reverse of the on-page order.
        String szQuery = "SELECT * FROM UGCData WHERE UserID"
                + "=" + userID + " AND mode != 'D' AND type = 4"
                + " AND bookID" + "=" + bookV2ID
                + " ORDER BY createdOn DESC;";

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            szCursor = db.rawQuery(szQuery, null);
            if (szCursor.moveToFirst()) {
                do {
                    try {
                        BookMarkVO bookmark = new BookMarkVO();
                        bookmark.setBookmarkPageID(szCursor.getInt(szCursor.getColumnIndex("pageId")));
                        bookmark.setLocalID(szCursor.getInt(szCursor.getColumnIndex("localId")));
                        bookmark.setUGCID(szCursor.getInt(szCursor.getColumnIndex("id")));
                        bookmark.setMode(szCursor.getString(szCursor.getColumnIndex("mode")));
                        bookmark.setSyncStatus(szCursor.getInt(szCursor.getColumnIndex("isSynced")) == 1);
                        bookmark.setFolioID(szCursor.getString(szCursor.getColumnIndex("folioID")));
                        int pageID = szCursor.getInt(szCursor.getColumnIndex("pageId"));
                        bookmark.setBookmarkPageID(pageID);
                        bookmark.setDateTime(szCursor.getString(szCursor.getColumnIndex("createdOn")));
                        String bookMarkTitle = szCursor.getString(szCursor.getColumnIndex("ugcData"));
                        bookMarkTitle = Utils.unescapeString(bookMarkTitle);
                        bookmark.setBookmarkTitle(bookMarkTitle);
                        String metadata = szCursor.getString(szCursor.getColumnIndex("metadata"));
                        metadata = Utils.unescapeString(metadata);
                        if (metadata == null)
                            metadata = "[]";
                        try {
                            if (!metadata.isEmpty()) {
                                JSONObject json = new JSONObject(metadata);
                                if (json.length() > 0) {
                                    if (json.has("ChapterId")) {
                                        bookmark.setChapterID(json.getInt("ChapterId"));
                                    } else {
                                        bookmark.setChapterID(pageID);
                                    }
                                    // Unlike the on-page read, an empty idref is not skipped here.
                                    // Its parse throws and the catch below ends the metadata step,
                                    // so the position identifier, chapter name, time and file name
                                    // stay unset.
                                    if (json.has("idref")) {
                                        JSONObject object = new JSONObject(json.getString("idref"));
                                        JSONObject object2 = new JSONObject();
                                        object2.put("start", object.getString("start"));
                                        object2.put("end", object.getString("end"));
                                        bookmark.setBookMarkPath(object2.toString());

                                    } else if (json.has("start") && json.has("end")) {
                                        JSONObject object = new JSONObject();
                                        object.put("start", json.getString("start"));
                                        object.put("end", json.getString("end"));
                                        bookmark.setBookMarkPath(object.toString());
                                    }
                                    if (json.has("positionIdentifier")) {
                                        bookmark.setCFIBookMarkPath(json.getString("positionIdentifier"));
                                    }
                                    bookmark.setPageNoFixedEpub(String.valueOf(bookmark.getChapterID() + 1));
                                    if (json.has("ChapterName")) {
                                        bookmark.setChaptername(json.getString("ChapterName"));
                                    }
                                    // Media position and file name are read only for the full
                                    // list. The on-page read skips them and sets a colour instead.
                                    if (json.has("CurrentTime")) {
                                        bookmark.setCurrentTime(json.getInt("CurrentTime"));
                                    }
                                    if (json.has("FileName")) {
                                        bookmark.setFileName(json.getString("FileName"));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (context.getResources().getBoolean(R.bool.ltpm_client)) {
                                bookmark.setChaptername(szCursor.getString(szCursor.getColumnIndex("bookmarkChapterName")));
                                bookmark.setChapterID(szCursor.getInt(szCursor.getColumnIndex("bookmarkChapterID")));
                            }
                            bookmarkList.add(bookmark);
                        } catch (Exception e1) {
                            // the bookmark is left out of the list
                        }
                    } catch (Exception e1) {
                        // a row that cannot be read is skipped
                    }
                } while (szCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (szCursor != null && !szCursor.isClosed()) {
                szCursor.close();
            }
        }
        return bookmarkList;
    }

    /**
     * Returns the stored total time for one CFID, or 0 when no row matches or the query fails.
     * Only the first row is read if several match.
     */
    public int getCFIDTotalTime(long bookID, long userID, String cfid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int totalTime = 0;
        try {
            String query = "SELECT TotalTime FROM "
                    + "CFIDReadingTime WHERE UserID=" + userID + " AND "
                    + "BookID=" + bookID + " AND CFID= ?";

            Cursor szCursor = db.rawQuery(query, new String[]{String.valueOf(cfid)});

            if (szCursor.moveToFirst()) {
                totalTime = szCursor.getInt(szCursor.getColumnIndex("TotalTime"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalTime;
    }

    /**
     * Returns the stored count for one CFID, or 0 when no row matches or the query fails. Only the
     * first row is read if several match.
     */
    public int getCurrentCFIDCount(String cfid, long bookID, long userID) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int cfidCount = 0;
        try {
            String query = "SELECT CFIDCount FROM CFIDDetails"
                    + " WHERE UserID=" + userID + " AND "
                    + "BookID=" + bookID + " AND CFID= ?";

            Cursor szCursor = db.rawQuery(query, new String[]{String.valueOf(cfid)});

            if (szCursor.moveToFirst()) {
                cfidCount = szCursor.getInt(szCursor.getColumnIndex("CFIDCount"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cfidCount;
    }

    /**
     * Returns the activity stored under this SCORM ID. The result is null when no row matches or
     * the query fails before a row is read.
     */
    public ScormVO getCurrentScormData(long SCO_ID) {
        ScormVO scormVO = null ;
        Cursor cursor = null ;
        String selectQuery = "SELECT * FROM ActivityScorm WHERE scormId = " + SCO_ID + " ;" ;
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase() ;
        try {
            cursor = sqLiteDatabase.rawQuery(selectQuery,null) ;
            if(cursor.moveToFirst()) {
                scormVO = new ScormVO(context);
                scormVO.setmSCO_ID(cursor.getLong(cursor.getColumnIndex("scormId")));
                scormVO.setmCLASS_ID(cursor.getString(cursor.getColumnIndex("classID")));
                // The ScormVO already exists when this parse runs. Invalid cmicore JSON therefore
                // returns a partly filled object holding only the SCORM ID and class ID. Null is
                // returned only when no row matches.
                scormVO.setmCMICORE(new JSONObject(cursor.getString(cursor.getColumnIndex("cmicore"))));
                scormVO.setmBOOK_ID(cursor.getLong(cursor.getColumnIndex("bookId")));
                scormVO.setmDEVICE_ID(cursor.getString(cursor.getColumnIndex("deviceID")));
                scormVO.setmDEVICE_TYPE(cursor.getString(cursor.getColumnIndex("deviceType")));
                scormVO.setmIsSync(cursor.getInt(cursor.getColumnIndex("isSynced")) == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor !=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return scormVO;
    }

}
