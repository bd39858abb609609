package com.rentalio.epubreader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import app.database.EpubDatabaseHelper;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.datamodel.UserChapterVO;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.customui.interfaces.IUgc;
import com.rentalio.epubreader.Utility.EpubConstants;
import com.rentalio.epubreader.Utility.Utils;
import model.ChapterItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes user content for a book: UGCData rows by type, plus the Bookmark and
 * PageTrackingTable tables. Most methods limit rows to one user and one book.
 */
public class DatabaseManager implements EpubConstants {

    private static DatabaseManager instance;
    Context context;
    private final EpubDatabaseHelper dbHelper;

    public boolean deleteNotesHighlightsData(long userID, long bookID) {

        SQLiteStatement sqLiteStatement;
        // Removes type 1 and type 2 rows outright instead of flagging them, so no DELETE status is
        // left behind for sync.
        String sqliteQuery = "DELETE FROM UGCData WHERE UserID = "
                + userID + " AND bookID = " + bookID + " AND (type = 1"
                + " OR type = 2);";
        try {
            SQLiteDatabase mSQlitedb = dbHelper.getWritableDatabase();
            sqLiteStatement = mSQlitedb.compileStatement(sqliteQuery);
            if (sqLiteStatement != null)
                sqLiteStatement.execute();
            return true;
        } catch (SQLiteException e) {

            e.printStackTrace();
            return false;
        }

    }

    public synchronized boolean deleteORUpdateUGCData(IUgc IUgc, long userID, long bookId) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {

            try {

                // A positive UGCID means the row exists on the server, so it is updated in place.
                // A row with id 0 or below is removed outright by localId.
                if (IUgc.getUGCID() > 0) {
                    ContentValues contentValues;

                    contentValues = new ContentValues();
                    contentValues.put("createdOn", IUgc.getDateTime());
                    contentValues.put("id", IUgc.getUGCID());
                    contentValues.put("isSynced", 0);
                    contentValues.put("mode", IUgc.getMode());
                    contentValues.put("status", getStatusForMode(IUgc.getMode()));
                    // Only rows that already have a server id reach this point. isSynced is reset
                    // to 0 so the next sync sends the change, and status comes from the mode
                    // through getStatusForMode. With CONFLICT_IGNORE, an update that breaks a
                    // constraint leaves the row as it was and raises no exception.
                    db.updateWithOnConflict("UGCData", contentValues, "id=? AND UserID=? AND bookID=?", new String[]{String.valueOf(IUgc.getUGCID()), String.valueOf(userID), String.valueOf(bookId)}, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    db.delete("UGCData", "localId=?", new String[]{IUgc.getLocalID() + ""});
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } finally {
            // The database is closed on the success path and the failure path alike. True is
            // returned only when neither branch threw.
            db.close();
        }
        return true;
    }

    public synchronized long deleteOrUpdateFIBToDB(LinkVO fibvo, long userId, long bookId) {
        try {
            ContentValues values = new ContentValues();
            // userinput, ugcData and metadata are written as a single space, so the row stays but
            // holds no answer text.
            values.put("userinput", " ");
            values.put("ugcData", " ");
            values.put("linkID", fibvo.getLinkID());
            values.put("pageId", fibvo.getPageID());
            JSONObject metaDataJSON = new JSONObject();
            fibvo.ismIsMathView();
            metaDataJSON.put("LinkID", fibvo.getLinkID());
            values.put("metadata", Utils.escapeString(" "));
            values.put("UserID", userId);
            values.put("createdOn", fibvo.getDateTime());
            values.put("id", fibvo.getUGCID());
            values.put("isSynced", 0);
            // Type 5 with mode M and status UPDATE, plus isSynced 0, marks the row as changed for
            // the next sync.
            values.put("type", "5");
            values.put("mode", "M");
            values.put("issubmit", 0);
            values.put("lastSyncedOn", "");
            values.put("bookID", bookId);
            values.put("status", "UPDATE");
            values.put("folioID", fibvo.getFolioID());
            values.put("isMathView", fibvo.ismIsMathView() ? 1 : 0);
            Log.d("FIB", "deleteOrUpdateFIBToDB: " + values.get("isMathView"));

            try {
                // UGCID 0 means a new row, so it is inserted. Otherwise every row for this link,
                // user and book is updated, including its id column. The result is 1 on every
                // path; failures are only printed.
                if (fibvo.getUGCID() == 0) {

                    dbHelper.getWritableDatabase().insert("UGCData", null,
                            values);
                } else {
                    dbHelper.getWritableDatabase().update("UGCData", values,
                            "linkID = ? AND "
                                    + "UserID = ? AND "
                                    + "BookId = ?",
                            new String[]{fibvo.getLinkID() + "", userId + "", bookId + ""});
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return 1;
        } catch (Exception e) {

        }
        return 1;
    }

    /**
     * Removes the page tracking rows outright; no sync flag is set.
     */
    public boolean deletePageTrackingData(long userID, long bookID) {

        SQLiteStatement sqLiteStatement;
        String sqliteQuery = "DELETE FROM PageTrackingTable WHERE userID = "
                + userID + " AND BookId = " + bookID + ";";
        try {
            SQLiteDatabase mSQlitedb = dbHelper.getWritableDatabase();
            sqLiteStatement = mSQlitedb.compileStatement(sqliteQuery);
            if (sqLiteStatement != null)
                sqLiteStatement.execute();
            return true;
        } catch (SQLiteException e) {

            e.printStackTrace();
            return false;
        }

    }

    public boolean deletePenData(long userID, long bookID) {

        SQLiteStatement sqLiteStatement;
        // Pen rows are not removed here. They are flagged mode 'D', status 'DELETE' and isSynced
        // 0, so they stay in the table until sync. Readers that filter on mode != 'D' stop
        // returning them.
        String sqliteQuery = "UPDATE UGCData SET isSynced = 0, status = 'DELETE'"
                + ",mode = 'D'  WHERE UserID = "
                + userID + " AND bookID = " + bookID + " AND type = 3 AND isPentool = 1;";

        try {
            SQLiteDatabase mSQlitedb = dbHelper.getWritableDatabase();
            sqLiteStatement = mSQlitedb.compileStatement(sqliteQuery);
            if (sqLiteStatement != null)
                sqLiteStatement.execute();
            return true;
        } catch (SQLiteException e) {

            e.printStackTrace();
            return false;
        }

    }

    public synchronized boolean deleteTextAnnotation(long localId) {
        SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
        try {
            // The deleted row count is not checked, so a localId with no row still returns true.
            mSQLiteDatabase.delete("UGCData", "localId=?",
                    new String[]{localId + ""});
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            mSQLiteDatabase.close();
        }
    }

    /**
     * this function deletes PenMarker
     *
     * @return true if deleted else false
     */
    public boolean deletePenMarkers(PentoolVO pentoolVO, long userId) {
        SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
        try {
            // Returns false only when execSQL throws. Deleting zero rows still returns true.
            mSQLiteDatabase.execSQL("DELETE from UGCData where UserID"
                    + "="
                    + userId + " and localId = " + pentoolVO.getLocalID() + ";");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // close database
            mSQLiteDatabase.close();
        }
        return true;
    }

    public boolean deleteTransparentPenMarkers(PentoolVO pentoolVO, long userId) {
        SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
        try {
            // Matches every mark of this user on this folio whose ugcData equals the color text,
            // so several rows can go at once. The color is bound as a parameter.
            mSQLiteDatabase.execSQL("DELETE from UGCData where UserID"
                    + "="
                    + userId + " AND folioID=" + pentoolVO.getFolioID() + " and "
                    + "ugcData = ?;", new Object[]{String.valueOf(pentoolVO.getColor())});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // close database
            mSQLiteDatabase.close();
        }
        return true;
    }

    public synchronized boolean deleteUGCData(IUgc object) {
        SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
        try {
            mSQLiteDatabase.delete("UGCData", "localId=?",
                    new String[]{object.getLocalID() + ""});
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            mSQLiteDatabase.close();
        }
    }

    /**
     * This Function Will provide the list For the All The Bookmarks From the
     * DataBase, grouped by chapter and sorted by chapter ID.
     *
     * @return The Arraylist of UserChapterVO objects
     */
    public ArrayList<UserChapterVO> getAllBookMark(long userID, long bookID) {
        ArrayList<UserChapterVO> userBookmarkList = new ArrayList<>();
        ArrayList<BookMarkVO> subBookMarkList = new ArrayList<>();
        Cursor cursorForGettingAllBookmarks = null;
        // One entry per distinct chapter name. Positions are given from 1 in query order before
        // the sort, so after sorting they need not run 1, 2, 3.
        String subQuery = "SELECT DISTINCT "
                + "bookmarkChapterName FROM UGCData"
                + " WHERE UserID=" + userID + " AND type=4"
                + " AND bookID=" + bookID + " AND mode != 'D'";
        try {
            cursorForGettingAllBookmarks = dbHelper.getWritableDatabase().rawQuery(subQuery, null);
            int i = 1;
            if (cursorForGettingAllBookmarks.moveToFirst()) {
                do {
                    UserChapterVO bookmarkChapterVO = new UserChapterVO();
                    String chaptername = cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("bookmarkChapterName"));
                    bookmarkChapterVO.setChapterName(chaptername);
                    bookmarkChapterVO.setPostion(i);
                    bookmarkChapterVO.setBookMarkList(loadBookmarks(subBookMarkList, chaptername, userID, bookID));
                    bookmarkChapterVO.setChapterID(getBookmarkChapterID(chaptername, userID, bookID));
                    userBookmarkList.add(bookmarkChapterVO);
                    i++;
                } while (cursorForGettingAllBookmarks.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorForGettingAllBookmarks != null)
                cursorForGettingAllBookmarks.close();
        }
        synchronized (DatabaseManager.this) {
            // Orders chapters by chapter ID ascending, for example 3, 1, 2 becomes 1, 2, 3.
            // Integer.compare avoids the overflow that subtracting the IDs could cause. Only the
            // sort runs under the instance lock; the query does not.
            Collections.sort(userBookmarkList, new Comparator<UserChapterVO>() {
                @Override
                public int compare(UserChapterVO userChapterVO, UserChapterVO t1) {
                    return Integer.compare(userChapterVO.getChapterID(), t1.getChapterID());
                }
            });
            return userBookmarkList;
        }
    }

    /**
     * This Function Will provide the list of chapters that have Bookmarks From the DataBase..
     *
     * @return The Arraylist of ChapterItem objects
     */
    public ArrayList<ChapterItem> getAllBookMarkFixedLayout(long userID,
                                                            long bookID) {
        ArrayList<ChapterItem> userBookmarkList = new ArrayList<>();
        ArrayList<BookMarkVO> subBookMarkList = new ArrayList<>();
        Cursor cursorForGettingAllBookmarks = null;
        // Reads the Bookmark table, whose columns are user_id and hl_book_id rather than UserID
        // and bookID. DISTINCT covers name, id and folio together, so one chapter with two folio
        // IDs gives two entries. The list keeps query order with positions from 1 and is not
        // sorted.
        String sqliteQuery = "SELECT  DISTINCT chapter_name,chapter_id,folioID FROM "
                + "Bookmark WHERE user_id=" + userID + " AND hl_book_id"
                + "=" + bookID + " AND mode != 'D'";
        try {
            SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();

            cursorForGettingAllBookmarks = mSQLiteDatabase.rawQuery(sqliteQuery, null);

            int i = 1;
            if (cursorForGettingAllBookmarks.moveToFirst()) {
                do {

                    ChapterItem object = new ChapterItem();
                    object.setChapterName(cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("chapter_name")));
                    object.setChapterID(cursorForGettingAllBookmarks.getInt(cursorForGettingAllBookmarks.getColumnIndex("chapter_id")));
                    object.setFolioID(cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("folioID")));
                    object.setPosition(i);
                    userBookmarkList.add(object);
                    i++;
                } while (cursorForGettingAllBookmarks.moveToNext());
            }
        } catch (Exception e) {
            // errors leave the list as filled so far

        } finally {
            if (cursorForGettingAllBookmarks != null)
                cursorForGettingAllBookmarks.close();
        }

        return userBookmarkList;
    }

    public ArrayList<BookMarkVO> getAllBookMarkForToc(long userID,
                                                      long bookID) {

        ArrayList<BookMarkVO> userBookmarkList = new ArrayList<>();
        ArrayList<BookMarkVO> subBookMarkList = new ArrayList<>();
        Cursor cursorForGettingAllBookmarks = null;
        // Rows with mode 'D' are left out. createdOn DESC compares stored values, so this is
        // newest first only if the stored format sorts that way.
        String sqliteQuery = "SELECT * FROM UGCData"
                + " WHERE UserID=" + userID + " AND mode != 'D' AND type = 4 AND "
                + "bookID=" + bookID + " ORDER BY "
                + "createdOn DESC;";
        try {
            SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
            cursorForGettingAllBookmarks = mSQLiteDatabase.rawQuery(sqliteQuery, null);
            if (cursorForGettingAllBookmarks.moveToFirst()) {
                do {
                    BookMarkVO bookMarkObject;
                    try {
                        bookMarkObject = new BookMarkVO();
                        bookMarkObject.setBookmarkPageID(cursorForGettingAllBookmarks.getInt(cursorForGettingAllBookmarks.getColumnIndex("pageId")));
                        bookMarkObject.setLocalID(cursorForGettingAllBookmarks.getInt(cursorForGettingAllBookmarks.getColumnIndex("localId")));
                        bookMarkObject.setUGCID(cursorForGettingAllBookmarks.getInt(cursorForGettingAllBookmarks.getColumnIndex("id")));
                        bookMarkObject.setMode(cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("mode")));
                        bookMarkObject.setSyncStatus(cursorForGettingAllBookmarks.getInt(cursorForGettingAllBookmarks.getColumnIndex("isSynced")) == 1);
                        bookMarkObject.setFolioID(cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("folioID")));
                        int pageID = cursorForGettingAllBookmarks.getInt(cursorForGettingAllBookmarks.getColumnIndex("pageId"));
                        bookMarkObject.setBookmarkPageID(pageID);

                        String modifiedOn = cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("createdOn"));
                        bookMarkObject.setDateTime(modifiedOn);
                        String name = Utils.unescapeString(cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("ugcData")));
                        bookMarkObject.setBookmarkTitle(name);

                        String strJsonHL = Utils.unescapeString(cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("metadata")));
                        // With "[]" the JSONObject constructor throws, the catch below handles it,
                        // and the bookmark is still added with no chapter, color or path set.
                        if (strJsonHL == null)
                            strJsonHL = "[]";
                        JSONObject mDataJSONobj;
                        try {
                            mDataJSONobj = new JSONObject(strJsonHL);
                            // An empty object {} sets none of the fields below.
                            if (mDataJSONobj.length() > 0) {
                                if (mDataJSONobj.has("ChapterId")) {
                                    bookMarkObject.setChapterID(mDataJSONobj.getInt("ChapterId"));
                                } else {
                                    // Without ChapterId, the page id is used as the chapter ID.
                                    bookMarkObject.setChapterID(pageID);
                                }
                                if (mDataJSONobj.has("ChapterName")) {
                                    bookMarkObject.setChaptername(mDataJSONobj.getString("ChapterName"));
                                }
                                if (mDataJSONobj.has("color")) {
                                    bookMarkObject.setBookmarkColor(mDataJSONobj.getString("color"));
                                } else {
                                    bookMarkObject.setBookmarkColor("#E94E87");
                                }
                                // The page number shown is chapter ID plus one, for example
                                // ChapterId 0 gives "1". This relies on setChapterID having run
                                // above.
                                bookMarkObject.setPageNoFixedEpub(String.valueOf(bookMarkObject.getChapterID() + 1));
                                // idref holds JSON as a string and only its start and end are
                                // copied. Without idref, top-level start and end are used. With
                                // neither, no path is set.
                                if (mDataJSONobj.has("idref")) {
                                    JSONObject textObject = new JSONObject(mDataJSONobj.getString("idref"));
                                    JSONObject newTextObject = new JSONObject();
                                    newTextObject.put("start", textObject.getString("start"));
                                    newTextObject.put("end", textObject.getString("end"));
                                    bookMarkObject.setBookMarkPath(newTextObject.toString());
                                } else if(mDataJSONobj.has("start") && mDataJSONobj.has("end")){
                                    JSONObject textObject = new JSONObject();
                                    textObject.put("start", mDataJSONobj.getString("start"));
                                    textObject.put("end", mDataJSONobj.getString("end"));
                                    bookMarkObject.setBookMarkPath(textObject.toString());
                                }
                                if (mDataJSONobj.has("positionIdentifier")) {
                                    bookMarkObject.setCFIBookMarkPath(mDataJSONobj.getString("positionIdentifier"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        userBookmarkList.add(bookMarkObject);
                    } catch (Exception e) {
                        // a broken row is skipped
                    }
                } while (cursorForGettingAllBookmarks.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed only if it is not closed already.
            if (cursorForGettingAllBookmarks != null
                    && !cursorForGettingAllBookmarks.isClosed())
                cursorForGettingAllBookmarks.close();
        }
        return userBookmarkList;
    }

    /**
     * Turns Bookmark table rows into UGCData-shaped JSON for sync. Deleted rows are included, with
     * status taken from their mode. Type is always "4".
     */
    public JSONArray getAllBookmarksForUGC(long userID, long bookID) {

        JSONObject mainJson;
        JSONArray allBookmarkArray = new JSONArray();
        Cursor cursorForGettingAllBookmarks = null;
        String sqliteQuery = "SELECT * FROM Bookmark WHERE "
                + "user_id=" + userID + " AND hl_book_id"
                + "=" + bookID;

        SQLiteDatabase mSQLiteDatabase = dbHelper.getReadableDatabase();

        try {

            cursorForGettingAllBookmarks = mSQLiteDatabase.rawQuery(sqliteQuery, null);

            if (cursorForGettingAllBookmarks.moveToFirst()) {
                do {
                    String status = getStatusForMode(cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("mode")));
                    JSONObject mDataJSON = new JSONObject();
                    mDataJSON.put("ChapterName", cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("chapter_name")));
                    // chapter_id feeds both the metadata ChapterId and the top-level pageId.
                    mDataJSON.put("ChapterId", Utils.Donullcheck(cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("chapter_id"))));

                    mainJson = new JSONObject();
                    mainJson.put("id", cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("ugcID")));
                    mainJson.put("localId", cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("bookmarkid")));
                    mainJson.put("pageId", cursorForGettingAllBookmarks.getInt(cursorForGettingAllBookmarks.getColumnIndex("chapter_id")));
                    mainJson.put("folioID", cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("folioID")));
                    mainJson.put("type", "4");
                    mainJson.put("ugcData", cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("bookmarkname")));
                    mainJson.put("createdOn", cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("bookmarkdate")));
                    mainJson.put("status", status);
                    // The metadata is sent as an escaped JSON string, not as a nested object.
                    mainJson.put("metadata", Utils.escapeString(mDataJSON.toString()));
                    mainJson.put("lastSyncedOn", cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("lastSyncedOn")));
                    // True only when the stored text is "1", in any case. A null value throws
                    // here, which ends the loop; the rows collected so far are returned.
                    mainJson.put("isSynced", cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("isSynced")).equalsIgnoreCase("1"));
                    allBookmarkArray.put(mainJson);

                } while (cursorForGettingAllBookmarks.moveToNext());

            }

        } catch (JSONException e) {
            // rows read so far are returned
        } catch (Exception e) {
            // rows read so far are returned
        } finally {
            if (cursorForGettingAllBookmarks != null)
                cursorForGettingAllBookmarks.close();
        }

        return allBookmarkArray;
    }
}
