package com.rentalio.epubreader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.rentalio.bookreader.views.link.ScormVO;
import com.rentalio.commons.Constants.Constants;
import com.rentalio.commons.utils.HexValidator;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.CommentsVO;
import com.rentalio.customui.datamodel.FetchTeacherAnnotationVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.UserVO;
import com.rentalio.customui.interfaces.IUser;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.epubreader.Utility.EpubConstants;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.fixedepubreader.enums.BOOK_TYPE;

import app.database.EpubDatabaseHelper;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the reader's SQLite tables through EpubDatabaseHelper. Most methods catch their
 * own exceptions and return a default value instead.
 */
public class DatabaseManager implements EpubConstants {
    Context context;
    private final EpubDatabaseHelper dbHelper;
    private static String databaseName;
    private static DatabaseManager instance;

    public boolean updateUerAndBookMappingIsSubmitted(int issubmitted, long bookId, long userId, String time) {
        SQLiteDatabase myWritableDb = this.dbHelper.getWritableDatabase();
        try {
            // The timestamp is bound as a parameter, and the numeric values are inlined into the
            // SQL.
            myWritableDb.execSQL("UPDATE UsersAndBooksMapping SET issubmitted = " + issubmitted + ",timestamp = ? WHERE UserID = " + userId + " AND BookId = " + bookId,
                    new Object[]{String.valueOf(time)});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            myWritableDb.close();
        }
    }

    public boolean updateUser(long userId, IUser userVO) {
        SQLiteDatabase myWritableDb = this.dbHelper.getWritableDatabase();
        try {
            // String.valueOf turns a null field into the text "null". The password is encrypted
            // before it is stored, and IsLogin is always set to 1.
            myWritableDb.execSQL("UPDATE Users SET FirstName = ?, LastName = ?, EMail = ?, UserName = ?, Password = ?, RoleName = ?, ClientID = ?, ColorCode = ?, LogoURL = ?, ProfilePic = ?, Token = ?, clientAuth = ?, IsLogin = 1 WHERE UserID = " + userId,
                    new Object[]{
                            String.valueOf(userVO.getFirstName()),
                            String.valueOf(userVO.getLastName()),
                            String.valueOf(userVO.getEMail()),
                            String.valueOf(userVO.getUserName()),
                            String.valueOf(com.rentalio.commons.utils.Utils.EnCryptPassword(userVO.getPassword(), Constants.RENTALIO_ENCRYPTION_KEY_FOR_DB)),
                            String.valueOf(userVO.getRoleName()),
                            String.valueOf(userVO.getClientID()),
                            String.valueOf(userVO.getColor()),
                            String.valueOf(userVO.getLogoUrl()),
                            String.valueOf(userVO.getProfilePic()),
                            String.valueOf(userVO.getToken()),
                            String.valueOf(userVO.getClientAuth())
                    });
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            this.dbHelper.close();
        }
    }

    public void deleteAnalyticsData(long bookId, long userId) {
        SQLiteDatabase sqliteDb = null;
        try {
            String[] whereArgs = {userId + "", bookId + ""};
            sqliteDb = this.dbHelper.getWritableDatabase();
            sqliteDb.delete("ANALYTICS", "UserID=? AND bookID=?", whereArgs);
        } catch (Exception e) {
        } finally {
            sqliteDb.close();
        }
    }

    public void deleteAnalyticsSessionData(long bookId, long userId, String sessionId) {
        SQLiteDatabase sqliteDb = null;
        try {
            String[] whereArgs = {userId + "", bookId + "", sessionId};
            sqliteDb = this.dbHelper.getWritableDatabase();
            sqliteDb.delete("ANALYTICS", "UserID=? AND bookID=? AND bookID=?", whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqliteDb.close();
        }
    }

    /**
     * Returns "" when no row exists or the newest value is empty.
     */
    public String getLastSyncedDateTime(long userId, long bookId) {
        String returText = "";
        String readTime = null;
        SQLiteDatabase myWritableDb = this.dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // DATETIME() orders by parsed date rather than raw text. Values SQLite cannot parse
            // become NULL and sort last in DESC order.
            String query = "SELECT lastSyncedOn FROM UGCData WHERE UserID = " + userId + " AND BookId = " + bookId + " ORDER BY DATETIME(lastSyncedOn) DESC LIMIT 1";
            cursor = myWritableDb.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                readTime = cursor.getString(cursor.getColumnIndex("lastSyncedOn"));
            }
            if (readTime != null && readTime.length() > 0) {
                returText = readTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return returText;
    }

    public long insertScormData(ScormVO scormVO) {
        long scormId = scormVO.getmSCO_ID();
        // A null CMI core is stored as "" rather than NULL.
        String cmiCore = scormVO.getmCMICORE() != null ? scormVO.getmCMICORE().toString() : "";
        String classsId = scormVO.getmCLASS_ID();
        long bookId = scormVO.getmBOOK_ID();
        String deviceId = scormVO.getmDEVICE_ID();
        String deviceType = scormVO.getmDEVICE_TYPE();
        scormVO.ismIsSync();
        SQLiteDatabase myWritableDb = this.dbHelper.getWritableDatabase();
        long rowId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("scormId", Long.valueOf(scormId));
            values.put("cmicore", cmiCore);
            values.put("classID", classsId);
            values.put("bookId", Long.valueOf(bookId));
            values.put("deviceID", deviceId);
            values.put("deviceType", deviceType);
            values.put("isSynced", Integer.valueOf(scormVO.ismIsSync() ? 1 : 0));
            // Conflict code 4 is CONFLICT_IGNORE. A clashing row is not replaced, and -1 is
            // returned.
            rowId = myWritableDb.insertWithOnConflict("ActivityScorm", null, values, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    public boolean updateActionTakenForHighlights(long id, String type, long userId, long bookId) {
        String scrmMidSql = "";
        // "y" marks the highlight as acted on, and "r" deletes it. The match ignores case, and a
        // null type throws.
        if (type.equalsIgnoreCase("y")) {
            scrmMidSql = " UPDATE UGCData SET actionTaken='" + type + "' WHERE " + "id" + "= " + id + " AND bookID= " + bookId + " AND UserID= " + userId + ";";
        } else if (type.equalsIgnoreCase("r")) {
            scrmMidSql = "DELETE FROM UGCData WHERE UserID=" + userId + " AND id = " + id + ";";
        }
        try {
            SQLiteStatement ugcSts = this.dbHelper.getWritableDatabase().compileStatement(scrmMidSql);
            if (ugcSts != null) {
                ugcSts.execute();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        // true means the statement ran, not that a row matched.
        return true;
    }

    /**
     * Returns "[]" on failure, while createdByUserIDJsonDataN returns "" in that case. Callers
     * must handle both.
     */
    public static String createdByUserIDJsonData(UserVO userVO) {
        String mResonsevoJsonData = "[]";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", userVO.getUserID());
            jsonObject.put("firstName", userVO.getFirstName());
            jsonObject.put("lastName", userVO.getLastName());
            jsonObject.put("userName", userVO.getDisplayName());
            return jsonObject.toString();
        } catch (Exception e) {
            return mResonsevoJsonData;
        }
    }

    /**
     * Re-serializes osn with the four creator keys. JSONObject.get throws when a key is missing,
     * so a missing key or invalid JSON gives "".
     */
    public static String createdByUserIDJsonDataN(String osn) {
        String mResonsevoJsonData = "";
        try {
            JSONObject jsonObject = new JSONObject(osn);
            jsonObject.put("id", jsonObject.get("id"));
            jsonObject.put("firstName", jsonObject.get("firstName"));
            jsonObject.put("lastName", jsonObject.get("lastName"));
            jsonObject.put("userName", jsonObject.get("userName"));
            return jsonObject.toString();
        } catch (Exception e) {
            return mResonsevoJsonData;
        }
    }

    /**
     * A null creator throws inside the try, so the result is "[]".
     */
    public static String getCreatedByUserJsonData(HighlightVO vo) {
        String mResonsevoJsonData = "[]";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", vo.getCreatedByUserVO().getUserID());
            jsonObject.put("firstName", vo.getCreatedByUserVO().getFirstName());
            jsonObject.put("lastName", vo.getCreatedByUserVO().getLastName());
            jsonObject.put("userName", vo.getCreatedByUserVO().getUserName());
            return jsonObject.toString();
        } catch (Exception e) {
            return mResonsevoJsonData;
        }
    }

    /**
     * Returns "" when no link matches. FolioID is bound as a parameter and the numeric IDs are
     * inlined.
     */
    public String getInlineMarkupURL(long BookId, String FolioID, int PageID, long linkID) {
        String regURL = "";
        SQLiteDatabase myWritableDb = this.dbHelper.getReadableDatabase();
        try {
            Cursor cursor = myWritableDb.rawQuery("SELECT LINK_URL FROM Inline_URLS WHERE linkID=" + linkID + " AND book_id=" + BookId + " AND Page_ID=" + PageID + " AND Folio_ID= ?",
                    new String[]{String.valueOf(FolioID)});
            if (cursor.moveToFirst()) {
                regURL = cursor.getString(cursor.getColumnIndex("LINK_URL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return regURL;
    }

    /**
     * Mirrors one server annotation into UGCData. NEW or UPDATE writes the row, and DELETE removes
     * an existing row. Returns -1 if nothing was inserted or on any exception.
     */
    private long saveTeacherAnnotation2(long userId, FetchTeacherAnnotationVO annotation, long BookId) {
        String modeModified = "M";
        String modeNew = "N";
        String emptySuffix = "";
        String idAndUserClause = "id=? AND UserID=?";
        UserVO userVO = new UserVO();
        userVO.setUserID(userId);
        long returnValue = -1;
        SQLiteDatabase myWritableDb;
        try {
            String status = annotation.getStatus();
            int id = Integer.parseInt(annotation.getUGCID());
            String selectQuery = "SELECT * FROM UGCData WHERE UserID=" + userVO.getUserID() + " AND " + "id" + "=" + id;
            // Whether the row exists decides between update and insert, so this check must run
            // before any write.
            boolean isExists = queryHasRows(selectQuery);
            myWritableDb = this.dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            String[] where = null;
            String clause = null;
            if (status.equalsIgnoreCase("NEW") || status.equalsIgnoreCase("UPDATE")) {
                // Type "3" rows are flagged as pen-tool drawings, created by the user and already
                // submitted.
                if (annotation.getType().equals("3")) {
                    values.put("createdbyme", Integer.valueOf(1));
                    values.put("isPentool", Integer.valueOf(1));
                    values.put("issubmit", Integer.valueOf(1));
                }
                values.put("type", Integer.valueOf(Integer.parseInt(annotation.getType())));
                if (!annotation.getPageID().isEmpty()) {
                    values.put("pageId", annotation.getPageID());
                }
                values.put("important", Integer.valueOf(annotation.getImportant().equals("Y") ? 1 : 0));
                values.put("id", annotation.getUGCID());
                values.put("bookID", Long.valueOf(BookId));
                values.put("createdOn", annotation.getTimestamp());
                // This second put replaces the string pageId from above with its integer value, so
                // the stored column is numeric.
                if (!annotation.getPageID().isEmpty()) {
                    values.put("pageId", Integer.valueOf(Integer.parseInt(annotation.getPageID())));
                }
                values.put("folioID", annotation.getFolioID());
                String ugcData = annotation.getUGCData();
                if (!TextUtils.isEmpty(ugcData)) {
                    ugcData = URLDecoder.decode(ugcData, "UTF-8");
                    if (ugcData.length() > 0) {
                        values.put("ugcData", Utils.escapeString(ugcData));
                    }
                }
                // Rows written from teacher annotations count as already synced, with lastSyncedOn
                // set to the server timestamp.
                values.put("isSynced", Integer.valueOf(1));
                values.put("lastSyncedOn", annotation.getTimestamp());
                String metaData = annotation.getMetaData();
                if (metaData != null && metaData.length() > 0) {
                    metaData = URLDecoder.decode(metaData, "UTF-8");
                    JSONObject metaDataJSON = new JSONObject(metaData);
                    // A createdOn inside the metadata takes the place of the annotation timestamp
                    // set earlier.
                    if (metaDataJSON.has("createdOn")) {
                        values.put("createdOn", metaDataJSON.getString("createdOn"));
                    }
                    values.put("metadata", Utils.escapeString(metaData));
                }
                where = new String[]{"" + id, userVO.getUserID() + emptySuffix};
                clause = idAndUserClause;
            }
            if (isExists) {
                if (status.equalsIgnoreCase("DELETE")) {
                    myWritableDb.execSQL("DELETE FROM UGCData WHERE " + "id" + "=" + id);
                } else {
                    values.put("mode", modeModified);
                    values.put("status", getStatusForMode(modeModified));
                    // Conflict code 4 is SQLiteDatabase.CONFLICT_IGNORE, so a row that would break
                    // a constraint is left as it was and the returned count does not include it.
                    returnValue = myWritableDb.updateWithOnConflict("UGCData", values, clause, where, 4);
                }
            } else if (!status.equalsIgnoreCase("DELETE")) {
                values.put("status", getStatusForMode(modeNew));
                values.put("UserID", Long.valueOf(userVO.getUserID()));
                values.put("id", Integer.valueOf(id));
                values.put("mode", modeNew);
                values.put("actionTaken", "Y");
                values.put("createdBy", createdByUserIDJsonData(userVO));
                values.put("sharedWith", emptySuffix);
                values.put("sharedDataSyncStatus", Integer.valueOf(1));
                returnValue = myWritableDb.insertWithOnConflict("UGCData", null, values, 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    private ArrayList<BookMarkVO> loadBookmarks(ArrayList<BookMarkVO> list, String bookmarkChapterName, long userId, long bookId) {
        ArrayList<BookMarkVO> bookmarkVOs = new ArrayList<>();
        SQLiteDatabase myWritableDb = null;
        Cursor cursor = null;
        try {
            myWritableDb = this.dbHelper.getWritableDatabase();
            // type=4 selects bookmarks, and mode 'D' rows are left out. The chapter name is bound
            // as a parameter.
            String selectQuery = "SELECT * FROM ugcData WHERE UserID=" + userId + " AND bookID=" + bookId + " AND bookmarkChapterName= ? AND type=4 AND mode != 'D'";
            cursor = myWritableDb.rawQuery(selectQuery, new String[]{String.valueOf(bookmarkChapterName)});
            if (cursor.moveToFirst()) {
                do {
                    BookMarkVO bookmarkVO = new BookMarkVO();
                    bookmarkVO.setBookmarkTitle(Utils.unescapeString(cursor.getString(cursor.getColumnIndex("ugcData"))));
                    bookmarkVO.setBookmarkPageID(cursor.getInt(cursor.getColumnIndex("pageId")));
                    bookmarkVO.setFolioID(cursor.getString(cursor.getColumnIndex("folioID")));
                    bookmarkVO.setDateTime(cursor.getString(cursor.getColumnIndex("createdOn")));
                    bookmarkVO.setChapterID(cursor.getInt(cursor.getColumnIndex("bookmarkChapterID")));
                    try {
                        // A non-numeric or null id gives UGCID 0 rather than dropping the
                        // bookmark.
                        bookmarkVO.setUGCID((long) Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                    } catch (Exception e) {
                        bookmarkVO.setUGCID(0);
                    }
                    bookmarkVO.setLocalID(cursor.getInt(cursor.getColumnIndex("localId")));
                    bookmarkVOs.add(bookmarkVO);
                    // Each bookmark is also appended to the caller's list in query order. Only the
                    // returned list is sorted.
                    list.add(bookmarkVO);
                } while (cursor.moveToNext());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Sorts ascending by page ID. Bookmarks on the same page keep their query order, because
        // Collections.sort is stable.
        synchronized (this) {
            Collections.sort(bookmarkVOs, new Comparator<BookMarkVO>() {
                @Override
                public int compare(BookMarkVO o1, BookMarkVO o2) {
                    return Integer.compare(o1.getBookmarkPageID(), o2.getBookmarkPageID());
                }
            });
        }
        return bookmarkVOs;
    }

    public boolean checkForActivitySubmitData(long userId, long bookId, boolean flag) {
        // Counts unsubmitted type-5 rows whose userinput is not the 'Select' placeholder. One such
        // row is enough for true.
        String query = "SELECT * FROM UGCData WHERE issubmit = 0  AND type = 5 AND UserID = " + userId + " AND BookId = " + bookId + " AND userinput != 'Select' ";
        Cursor cursor = null;
        boolean isDataFounded = false;
        try {
            cursor = this.dbHelper.getReadableDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    isDataFounded = true;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isDataFounded;
    }

    private String getJsonString(JSONObject metaData, String key) throws JSONException {
        // A null object, a null key or an absent key gives "", so callers cannot tell a missing
        // key from an empty value.
        if (metaData == null || key == null) {
            return "";
        }
        if (metaData.has(key)) {
            return metaData.getString(key);
        }
        return "";
    }

    private String commentsToJson(HighlightVO highlightVO) {
        try {
            JSONArray commentsArray = new JSONArray();
            // Any failure, including a null comment list, gives "[]" rather than a partial array.
            for (CommentsVO commentsVO : highlightVO.getCommentVos()) {
                JSONObject commentsJson = new JSONObject();
                commentsJson.put("UserID", commentsVO.getUserID());
                commentsJson.put("DisplayName", commentsVO.getDisplayName());
                commentsJson.put("Text", commentsVO.getCommentData());
                commentsJson.put("Date", commentsVO.getDateTime());
                commentsArray.put(commentsJson);
            }
            return commentsArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "[]";
        }
    }

    private String receiversToJson(ArrayList<Integer> reciverIdArray) {
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject();
            JSONArray recivers = new JSONArray();
            // Example: [7, 9] gives {"receivers":[{"id":7},{"id":9}]}. jsonData exists before
            // anything can throw, so a null list gives "{}".
            for (Integer reciverId : reciverIdArray) {
                JSONObject jr = new JSONObject();
                jr.put("id", reciverId.intValue());
                recivers.put(jr);
            }
            jsonData.put("receivers", recivers);
        } catch (Exception e) {
            // whatever was built so far is returned
        }
        return jsonData.toString();
    }

    private String getTextSnippet(String highlightString, String actualString, int left, int right) {
        // Strings no longer than right are returned unchanged.
        if (highlightString.length() > right) {
            String prefix = "";
            String postfix = "";
            // The match ignores case, but the result holds actualString in its own case.
            int startIndex = highlightString.toLowerCase().indexOf(actualString.toLowerCase());
            if (startIndex != -1) {
                if (startIndex > left) {
                    prefix = highlightString.substring(highlightString.toLowerCase().indexOf(actualString.toLowerCase()) - left, startIndex);
                } else {
                    prefix = highlightString.substring(0, startIndex);
                }
            }
            // Worked example: highlightString "The quick brown fox jumps", actualString "brown",
            // left 4, right 10 gives prefix "ick ", postfix " fox", result "ick brown fox". Here
            // left caps both sides and right is only the length threshold.
            postfix = highlightString.substring(highlightString.toLowerCase().indexOf(actualString.toLowerCase()) + actualString.length());
            highlightString = prefix + actualString + (postfix.length() > left ? postfix.substring(0, left) : postfix);
            highlightString.contains(" ");
            highlightString.contains(" ");
        }
        return highlightString;
    }

    /**
     * Matches ignoring case. Any unrecognised name falls back to DEFAULT, and a null type throws.
     */
    private BOOK_TYPE getBookType(String type) {
        BOOK_TYPE returnVaue = BOOK_TYPE.DEFAULT;
        if (type.equalsIgnoreCase(BOOK_TYPE.DEFAULT.toString())) {
            return BOOK_TYPE.DEFAULT;
        }
        if (type.equalsIgnoreCase(BOOK_TYPE.EPUB.toString())) {
            return BOOK_TYPE.EPUB;
        }
        return type.equalsIgnoreCase(BOOK_TYPE.FIXED_EPUB_IMAGE.toString()) ? BOOK_TYPE.FIXED_EPUB_IMAGE : returnVaue;
    }

    /**
     * Reads every row from the cursor's current result set. The caller keeps ownership of the
     * cursor and must close it.
     */
    private ArrayList<CustomAnnotationsVO> cursorToAnnotations(Cursor cursor) {
        ArrayList<CustomAnnotationsVO> annotationsVOArrayList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                CustomAnnotationsVO annotationsVO = new CustomAnnotationsVO();
                try {
                    annotationsVO.setLocalID(cursor.getInt(cursor.getColumnIndex("localId")));
                    annotationsVO.setUgcID(cursor.getLong(cursor.getColumnIndex("id")));
                    annotationsVO.setMode(cursor.getString(cursor.getColumnIndex("mode")));
                    if (cursor.getInt(cursor.getColumnIndex("isSynced")) == 1) {
                        annotationsVO.setSynced(true);
                    } else {
                        annotationsVO.setSynced(false);
                    }
                    annotationsVO.setFolioID(cursor.getString(cursor.getColumnIndex("folioID")));
                    annotationsVO.setDateTime(cursor.getString(cursor.getColumnIndex("createdOn")));
                    annotationsVO.setPageID(cursor.getInt(cursor.getColumnIndex("pageId")));
                    String metaData = Utils.unescapeString(cursor.getString(cursor.getColumnIndex("metadata")));
                    // A null metadata column becomes "[]". A JSON array cannot be parsed as a
                    // JSONObject, so that row keeps default text and frame values.
                    if (metaData == null) {
                        metaData = "[]";
                    }
                    try {
                        JSONObject metaDataJson = new JSONObject(metaData);
                        if (metaDataJson.length() > 0) {
                            if (metaDataJson.has("textSize")) {
                                annotationsVO.setTextSize(metaDataJson.getInt("textSize"));
                            }
                            if (metaDataJson.has("userinput")) {
                                annotationsVO.setData(metaDataJson.getString("userinput"));
                            }
                            if (metaDataJson.has("textColor")) {
                                String colorcode = metaDataJson.getString("textColor");
                                // A color is used only if it is non-empty, isValidJson rejects it
                                // and HexValidator accepts it. A missing '#' is added, e.g. FF0000
                                // becomes #FF0000.
                                if (!(colorcode.isEmpty() || isValidJson(colorcode))) {
                                    try {
                                        if (new HexValidator().validate(colorcode)) {
                                            if (!colorcode.contains("#")) {
                                                colorcode = "#" + colorcode;
                                            }
                                            annotationsVO.setTextColor(colorcode);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (metaDataJson.has("frameWidth")) {
                                annotationsVO.setFrameWidth(metaDataJson.getInt("frameWidth"));
                            }
                            if (metaDataJson.has("frameHeight")) {
                                annotationsVO.setFrameHeight(metaDataJson.getInt("frameHeight"));
                            }
                            if (metaDataJson.has("frameXPosition")) {
                                annotationsVO.setFrameX(metaDataJson.getInt("frameXPosition"));
                            }
                            if (metaDataJson.has("frameYPosition")) {
                                annotationsVO.setFrameY(metaDataJson.getInt("frameYPosition"));
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                annotationsVOArrayList.add(annotationsVO);
            } while (cursor.moveToNext());
        }
        return annotationsVOArrayList;
    }

}
