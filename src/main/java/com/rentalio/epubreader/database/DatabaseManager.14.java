package com.rentalio.epubreader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.util.Log;
import com.rentalio.customui.datamodel.FetchTeacherAnnotationVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.customui.interfaces.IClass;
import com.rentalio.database.datamodels.UserClassVO;
import com.rentalio.epubreader.Utility.EpubConstants;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.datamodel.BookVO;

import app.database.EpubDatabaseHelper;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes reader data in the database opened by EpubDatabaseHelper: pentool strokes,
 * teacher annotations, class lists and reading times.
 */
public class DatabaseManager implements EpubConstants {
    private final EpubDatabaseHelper dbHelper;
    Context context;

    /**
     * Builds a {@link PentoolVO} from the current row of the given cursor,
     * parsing its stored pentool JSON.
     *
     * @param cursor to extract pentool data
     * @return extracted pentool object, or null if the row could not be read
     */
    private PentoolVO parsePentoolFromCursor(Cursor cursor) {
        PentoolVO pentoolVO = new PentoolVO();
        try {
            // Parse the data from the cursor.
            String dataStr = cursor.getString(cursor
                    .getColumnIndex("metadata"));
            dataStr = Utils.unescapeString(dataStr);
            pentoolVO = parsePentoolFromJson(dataStr);
            pentoolVO.setLocalID(cursor.getInt(cursor
                    .getColumnIndex("localId")));
            pentoolVO.setFolioID(cursor.getString(cursor.getColumnIndex("folioID")));
            pentoolVO.setPageId(""
                    + cursor.getInt(cursor.getColumnIndex("pageId")));
            pentoolVO.setDateTime(cursor.getString(cursor
                    .getColumnIndex("createdOn")));
            pentoolVO.setUgcID(cursor.getInt(cursor
                    .getColumnIndex("id")));
            pentoolVO.setMode((cursor.getString(cursor
                    .getColumnIndex("mode"))));
            pentoolVO.setIsSubmitted((cursor.getInt(cursor
                    .getColumnIndex("createdbyme")) == 1) ? true : false);
            pentoolVO.setmPentool((cursor.getInt(cursor
                    .getColumnIndex("isPentool")) == 1) ? true : false);
            pentoolVO.setSyncStatus(cursor.getInt(cursor
                    .getColumnIndex("isSynced")) == 1 ? true : false);
            // This overwrites the submitted flag set from createdbyme above, so issubmit decides
            // the final value.
            pentoolVO.setIsSubmitted((cursor.getInt(cursor
                    .getColumnIndex("issubmit")) == 1) ? true : false);

        } catch (Exception e) {
            // Any read failure, such as a missing column, yields null, so callers must check for
            // it. Malformed JSON does not land here: parsePentoolFromJson returns a default object
            // instead.
            pentoolVO = null;
        }

        return pentoolVO;
    }

    /**
     * Parses the given pentool JSON text and sets its values to a
     * {@link PentoolVO} object.
     *
     * @param jsonText pentool JSON text
     * @return extracted pentool object
     */
    private PentoolVO parsePentoolFromJson(String jsonText) {
        PentoolVO pentoolVO = new PentoolVO();
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            // LineWidth, PathPoints and LineStyle are required. LineColor and toolData default to
            // "" and DeletedPath to false. All setters run after every read, so a missing required
            // key leaves the object at its defaults.
            int lineWidth = jsonObject.getInt("LineWidth");
            String lineColor = jsonObject.optString("LineColor");
            boolean deletePath = jsonObject.optBoolean("DeletedPath");
            JSONArray pointsArrayChild = jsonObject.getJSONArray("PathPoints");
            int lineStyle = jsonObject.getInt("LineStyle");
            String toolData = jsonObject.optString("toolData");

            pentoolVO.setmToolData(toolData);
            pentoolVO.setColor(lineColor);
            pentoolVO.setThickness(lineWidth);
            pentoolVO.setStyle(lineStyle);
            // Thickness is set above before this call on purpose: a path carrying its own
            // LineWidth overrides the top-level one, and the last such path wins.
            pentoolVO.setPointarray(parsePathPoints(pentoolVO,
                    pointsArrayChild));
            pentoolVO.setDeletePath(deletePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pentoolVO;
    }

    /**
     * Parses the given path array, updating the pentool's thickness and drawn
     * time, and collects the points of the last path.
     *
     * @param pentoolVO pentool object to update
     * @param jsonArray array of paths to parse
     * @return {@link ArrayList<Point>} of parsed points to attach.
     */
    private ArrayList<Point> parsePathPoints(PentoolVO pentoolVO,
                                             JSONArray jsonArray) {
        String timeStamp = "";
        ArrayList<Point> tempArrayList = new ArrayList<Point>();
        int lineWidth = 1;
        try {
            for (int count = 0; count < jsonArray.length(); count++) {

                JSONObject jsonArrObject = jsonArray.getJSONObject(count);
                // TimeStamp is required. A path without it stops the loop, and the partly filled
                // current path is returned.
                timeStamp = jsonArrObject.getString("TimeStamp");
                if (jsonArrObject.has("LineWidth")) {
                    // LineWidth is read as a string and parsed, so both 3 and "3" work. A
                    // non-numeric value throws, which ends parsing with the points collected so
                    // far.
                    lineWidth = Integer.parseInt((jsonArrObject
                            .getString("LineWidth")));
                    pentoolVO.setThickness(lineWidth);
                }
                pentoolVO.setDrawnTime(timeStamp);

                // The list is replaced for every path, so only the last path's points are
                // returned. For paths
                // [{TimeStamp:"a",Points:[{x:1,y:2}]},{TimeStamp:"b",Points:[{x:3,y:4},{x:5,y:6}]}]
                // the result is (3,4),(5,6) and the drawn time is "b".
                tempArrayList = new ArrayList<Point>();
                JSONArray pointArray = jsonArrObject.getJSONArray("Points");
                for (int ptct = 0; ptct < pointArray.length(); ptct++) {
                    JSONObject pointObject = pointArray.getJSONObject(ptct);
                    int xCord = pointObject.getInt("x");
                    int yCord = pointObject.getInt("y");
                    Point point = new Point(xCord, yCord);
                    tempArrayList.add(point);
                }
            }
        } catch (Exception e) {
            // Return the points parsed so far.
        }
        return tempArrayList;
    }

    private String findCfid(long bookID, long userId, String cfid) {
        Cursor cursor = null;
        // Returns "" when no row matches or the query fails.
        String cfidKept = "";
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // The ids are numeric and concatenated directly, while the CFID text is bound as an
        // argument.
        String sql = "SELECT * FROM CFIDReadingTime WHERE BookID=" + bookID
                + " AND UserID=" + userId + " AND CFID= ?";
        try {
            cursor = database.rawQuery(sql, new String[]{cfid});
            if (cursor != null && cursor.moveToFirst()) {
                cfidKept = cursor.getString(cursor.getColumnIndex("CFID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // The helper's database is closed after every lookup. Later calls reopen it through
            // getWritableDatabase.
            dbHelper.close();
        }
        return cfidKept;
    }

    /**
     * Saving fetched teacher annotation to Database
     *
     * @param userId   id of the user
     * @param metaData annotation to be stored
     * @param bookId   bookId
     * @return row id of the inserted or updated row, or -1
     */
    private long saveTeacherAnnotation(long userId,
                                       FetchTeacherAnnotationVO metaData, long bookId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = null;
        String[] WhereArgs = null;
        long row_Id = -1;
        // Insert the values into table.
        JSONObject metaJson = null;
        ContentValues values = new ContentValues();
        if (metaData.getStatus().equalsIgnoreCase("NEW")
                || metaData.getStatus().equalsIgnoreCase(
                "UPDATE")) {
            values.put("folioID", metaData.getFolioID());
            values.put("userinput", metaData.getUGCData());
            values.put("ugcData", metaData.getUGCData());
            values.put("dateTime", metaData.getTimestamp());
            values.put("isSynced", 0);
            values.put("lastSyncedOn", metaData.getTimestamp());
            // The annotation counts as the user's own only when the user created it.
            values.put("createdbyme", userId == metaData.getCreatedByID() ? 1 : 0);

            values.put("bookID", bookId);

            try {
                if (metaData.getMetaData() != null && metaData.getMetaData().length()>0) {
                    // The stored metadata is URL-encoded and must be decoded before it is parsed
                    // as JSON.
                    String metaDataDecoder = URLDecoder.decode(metaData.getMetaData(), "UTF-8");
                    metaJson = new JSONObject(metaDataDecoder);
                }
                values.put("linkID", getJsonString(metaJson, "LinkID"));
                // The presence of a "type" key, whatever its value, marks the annotation as a math
                // view.
                if (metaJson.has("type")) {
                    values.put("isMathView", 1);
                } else {
                    values.put("isMathView", 0);
                }
                Log.d("FIB", "updateFFTDataFromServerForAnnotation: " + values.get("isMathView"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported.
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // The where clause matches the same linkID and UserID as the existence query
                // below, so an update touches exactly the row that was found.
                WhereArgs = new String[]{getJsonString(metaJson, "LinkID"), userId + ""};
                whereClause = "linkID=? AND UserID=?";
            } catch (JSONException e) {
                e.printStackTrace();
                whereClause = "linkID=? AND UserID=?";
            }

        }
        String sql = null;
        String[] linkArgs = null;
        try {
            linkArgs = new String[]{getJsonString(metaJson, "LinkID")};
            sql = "SELECT * FROM UGCData WHERE "
                    + "UserID=" + userId + " AND "
                    + "linkID=?";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean hasRows = false;
        if (sql != null) {
            Cursor rowCursor = null;
            try {
                rowCursor = db.rawQuery(sql, linkArgs);
                // Only the existence of a matching row matters here; its contents are never read.
                hasRows = rowCursor != null && rowCursor.getCount() > 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (rowCursor != null && !rowCursor.isClosed()) {
                    rowCursor.close();
                }
            }
        }
        // An existing row for this link and user is marked "M", a new one "N". Both get issubmit
        // reset to 0.
        if (hasRows) {
            if (!metaData.getStatus().equalsIgnoreCase(
                    "DELETE")) {
                values.put("mode", "M");
                values.put("issubmit", 0);
                // updateWithOnConflict returns the number of rows affected, so on this path the
                // result is a count, not a row id.
                row_Id = db.updateWithOnConflict("UGCData", values, whereClause,
                        WhereArgs, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                db.delete("UGCData", whereClause,
                        WhereArgs);

            }
        } else {

            if (!metaData.getStatus().equalsIgnoreCase(
                    "DELETE")) {
                // Add NEW annotation
                values.put("UserID", userId);
                values.put("mode", "N");
                values.put("issubmit", 0);
                // The result is the new row id, or -1 when the insert is ignored or fails. A
                // delete also leaves -1.
                row_Id = db.insertWithOnConflict("UGCData", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }

        db.close();
        return row_Id;
    }

    /**
     * Reads the book's class list JSON from the cursor and sets the parsed
     * classes to the given book, if there are any.
     *
     * @param cursor
     * @param userData
     */
    private void parseClassList(Cursor cursor, BookVO userData) {
        try {

            // A missing class list is treated as empty.
            String jsonText = cursor.getString(cursor
                    .getColumnIndex("BookClassLIST"));
            // A null column is parsed as an empty array, so the book gets no classes.
            jsonText = (jsonText == null) ? "[]" : jsonText;
            JSONArray jsonArray = new JSONArray(jsonText);
            // The book's existing list is cleared in place before parsing. If parsing fails or
            // yields no classes, the book keeps the emptied list.
            if (userData.getClassList() != null)
                userData.getClassList().clear();

            ArrayList<IClass> mClassList = new ArrayList<IClass>();
            for (int i = 0; i < jsonArray.length(); i++) {
                UserClassVO tuclassVO = new UserClassVO();
                // Absent keys leave the class's default values; present ones are copied as
                // strings.
                if (jsonArray.getJSONObject(i).has("classID")) {
                    tuclassVO.setID(jsonArray.getJSONObject(i).getString(
                            "classID"));
                }
                if (jsonArray.getJSONObject(i).has("roleID")) {
                    tuclassVO.setRoleID(jsonArray.getJSONObject(i).getString(
                            "roleID"));
                }
                if (jsonArray.getJSONObject(i).has("roleName")) {
                    tuclassVO
                            .setRoleName(jsonArray.getJSONObject(i).getString(
                                    "roleName"));
                }
                if (jsonArray.getJSONObject(i).has(
                        "lastPageFolio")) {
                    tuclassVO.setLastPageSyncID(jsonArray.getJSONObject(i)
                            .getString("lastPageFolio"));
                }
                if (jsonArray.getJSONObject(i).has(
                        "suspendData")) {
                    tuclassVO.setSuspendData(jsonArray.getJSONObject(i)
                            .getString("suspendData"));
                }

                mClassList.add(tuclassVO);
            }

            // The list is only replaced when at least one class was parsed.
            if (mClassList.size() > 0) {
                userData.setClassList(mClassList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getStartTime(long bookId, long userId, String currentCfi) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Returns "" when no row matches or the query fails.
        String cfiStartTime = "";
        try {
            Cursor cursorTime = db.rawQuery("SELECT StartTime FROM "
                    + "CFIDReadingTime WHERE UserID="
                    + userId + " AND BookID=" + bookId + " AND "
                    + "CFID= ?", new String[]{currentCfi});
            if (cursorTime.moveToFirst()) {
                cfiStartTime = cursorTime.getString(cursorTime
                        .getColumnIndex("StartTime"));
            }
        } catch (Exception ignored) { ignored.printStackTrace();
        }

        return cfiStartTime;
    }

}
