package com.rentalio.epubreader.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import app.database.EpubDatabaseHelper;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.datamodel.UserVO;
import com.rentalio.epubreader.Utility.EpubConstants;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.service.datamodel.UGCFetchResponseObject;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class stores reader user content in the local EpubDatabaseHelper database. Server sync data
 * is translated into UGCData rows here.
 */
public class DatabaseManager implements EpubConstants {

    private final EpubDatabaseHelper dbHelper;
    private static DatabaseManager instance;

    /**
     * This merges UGC records fetched from the server into UGCData for the given user and book.
     * Records with status NEW or UPDATE are inserted or updated, and DELETE removes the local row.
     * A failure in one record is logged and only skips that record. It returns true once at least
     * one record gets through. It returns false for an empty list, or when every record throws.
     */
    public boolean updateUGCDataFromServer(UserVO userVO, ArrayList<UGCFetchResponseObject> ugcFetchResponseObjects, long bookId) {

        String strCreateOn;
        String strMetadata = "";
        int intLinkId = 0;
        boolean bCheck = false;
        // stays set when storing the erased pen paths of a record fails; while set, the final
        // insert or update of the following records is skipped until a pen tool record completes
        boolean pathEraseFailed = false;

        for (UGCFetchResponseObject ugcFetchResponseObject : ugcFetchResponseObjects) {
            try {

                String dbStatus = ugcFetchResponseObject.getStatus();
                // A non-numeric UGC id throws here, and the record is skipped by the catch at the
                // end of the loop.
                int ugcID = Integer.parseInt(ugcFetchResponseObject.getUGCID());

                String query = "SELECT * FROM UGCData WHERE UserID=" + userVO.getUserID() + " AND id=" + ugcID;
                // The existence check looks at this user's rows only. It decides below between
                // update and insert.
                boolean isUgcIDExists = queryHasRows(query);

                SQLiteDatabase database = dbHelper.getWritableDatabase();
                ContentValues contentValues = new ContentValues();

                String where = null;
                String[] args = null;

                // Status is compared without regard to case. For any other status, contentValues
                // stays empty and where stays null.
                if (dbStatus.equalsIgnoreCase("NEW") || dbStatus.equalsIgnoreCase("UPDATE")) {

                    if (ugcFetchResponseObject.getType().equals("2")) {
                        if (ugcFetchResponseObject.getMetaData() != null && !ugcFetchResponseObject.getMetaData().isEmpty())  {
                            // Server metadata arrives escaped. It is unescaped to parse as JSON
                            // and escaped again before being stored back on the response object.
                            JSONObject jsonObject = new JSONObject(Utils.unescapeString(ugcFetchResponseObject.getMetaData()));
                            if (SDKManager.getInstance().isPEReader()) {
                                if (jsonObject.has("color")) {
                                    if (jsonObject.getString("color").equalsIgnoreCase("#FFFF00")
                                            || jsonObject.getString("color").equalsIgnoreCase("#ffff00")
                                            || jsonObject.getString("color").equalsIgnoreCase("FFFF00")
                                            || jsonObject.getString("color").equalsIgnoreCase("ffff00")) {
                                        jsonObject.put("color", "#82DB4F");

                                    } else if (jsonObject.getString("color").equalsIgnoreCase("#FC5454")
                                            || jsonObject.getString("color").equalsIgnoreCase("#FC5454")
                                            || jsonObject.getString("color").equalsIgnoreCase("FC5454")
                                            || jsonObject.getString("color").equalsIgnoreCase("FC5454")) {

                                        jsonObject.put("color", "#20CACA");
                                    }
                                }
                            }

                            ugcFetchResponseObject.setMetaData(Utils.escapeString(jsonObject.toString()));
                        }
                    }

                    if (ugcFetchResponseObject.getType().equals("3")) {
                        boolean status = ugcFetchResponseObject.issubmited();
                        contentValues.put("createdbyme", 1);
                        contentValues.put("isPentool", 1);
                        contentValues.put("issubmit", status ? 1 : 0);
                    }

                    if(ugcFetchResponseObject.getType().equalsIgnoreCase("5") || ugcFetchResponseObject.getType().equalsIgnoreCase("9")){
                        contentValues.put("userinput", ugcFetchResponseObject.getUGCData());
                        contentValues.put("isSynced", 1);
                        contentValues.put("ugcData", Utils.escapeString(ugcFetchResponseObject.getUGCData()));
                        Log.d("FIB", "updateUGCDataFromServer: "+Integer.parseInt(ugcFetchResponseObject.getType()));
                    }

                    // The type is stored as an integer, so a non-numeric type throws and skips the
                    // record.
                    contentValues.put("type", Integer.parseInt(ugcFetchResponseObject.getType()));

                    if (ugcFetchResponseObject.getType().equalsIgnoreCase("6")) {
                        contentValues.put("isPentool", false);
                    }

                    if (!ugcFetchResponseObject.getPageID().isEmpty()) {
                        contentValues.put("pageId", ugcFetchResponseObject.getPageID());
                    }

                    // Only an exact "Y" marks the row important.
                    int intTmp = (ugcFetchResponseObject.getImportant().equals("Y")) ? 1 : 0;
                    contentValues.put("important", intTmp);

                    if (ugcFetchResponseObject.getType().equals("2") || ugcFetchResponseObject.getType().equals("1")) {
                        JSONObject jsonObject = new JSONObject(Utils.unescapeString(ugcFetchResponseObject.getMetaData()));
                        // In the PE reader, the color is set purely by the important flag:
                        // "#20CACA" when it is "Y" in any case, otherwise "#82DB4F".
                        if(SDKManager.getInstance().isPEReader()) {
                            if (ugcFetchResponseObject.getImportant().equalsIgnoreCase("Y")) {
                                jsonObject.put("color", "#20CACA");
                            } else {
                                jsonObject.put("color", "#82DB4F");
                            }
                            if (jsonObject.has("color")) {
                                if (!(jsonObject.getString("color").equalsIgnoreCase("#82DB4F")) && !(jsonObject.getString("color").equalsIgnoreCase("#20CACA")) && !(jsonObject.getString("color").equalsIgnoreCase("#9B64FF")) && !(jsonObject.getString("color").equalsIgnoreCase("#E94E87")) && !(jsonObject.getString("color").equalsIgnoreCase("#E97C3D")) && !(jsonObject.getString("color").equalsIgnoreCase("#ccccb3"))) {
                                    if (ugcFetchResponseObject.getImportant().equalsIgnoreCase("Y")) {
                                        jsonObject.put("color", "#20CACA");
                                    } else {
                                        jsonObject.put("color", "#82DB4F");
                                    }
                                }
                            } else {
                                if (ugcFetchResponseObject.getImportant().equalsIgnoreCase("Y")) {
                                    jsonObject.put("color", "#20CACA");
                                } else {
                                    jsonObject.put("color", "#82DB4F");
                                }

                            }
                        }
                        ugcFetchResponseObject.setMetaData(Utils.escapeString(jsonObject.toString()));
                    }

                    contentValues.put("id", ugcFetchResponseObject.getUGCID());
                    contentValues.put("bookID", bookId);
                    contentValues.put("createdOn", ugcFetchResponseObject.getCreatedOn());

                    // This replaces the string pageId put above with an integer. A page id that is
                    // not numeric throws here, and the record is skipped.
                    if (!ugcFetchResponseObject.getPageID().isEmpty()) {
                        contentValues.put("pageId", Integer.parseInt(ugcFetchResponseObject.getPageID()));
                    }

                    contentValues.put("folioID", ugcFetchResponseObject.getFolioID());

                    //sync changes for UGC data
                    String strUGCData = ugcFetchResponseObject.getUGCData();
                    try {
                        if (!TextUtils.isEmpty(strUGCData)) {
                            // If decoding fails, ugcData is stored as the escaped "<" instead of
                            // the raw server text. For types 5 and 9, a non-empty decoded value
                            // replaces the raw value put above.
                            String responses = URLDecoder.decode(strUGCData, "UTF-8");
                            if (responses.length() > 0) {
                                contentValues.put("ugcData", Utils.escapeString(responses));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        contentValues.put("ugcData", Utils.escapeString("<"));
                    }

                    contentValues.put("isSynced", 1);

                    contentValues.put("lastSyncedOn", ugcFetchResponseObject.getTimestamp());
                    //metadata for UGC data
                    strMetadata = ugcFetchResponseObject.getMetaData();

                    if (strMetadata != null && strMetadata.length() > 0) {
                        if (ugcFetchResponseObject.getType().equalsIgnoreCase("3")) {
                            // Pen tool metadata may come gzip-compressed. It is decompressed first
                            // and then URL-decoded, while other types are only URL-decoded.
                            if (isGzipCompressed(strMetadata)) {
                                Log.d("Compressed_String", strMetadata);
                                String UnComprmetadata = decompressString(strMetadata);
                                UnComprmetadata = URLDecoder.decode(UnComprmetadata, "UTF-8");
                                strMetadata = UnComprmetadata;
                            } else {
                                strMetadata = URLDecoder.decode(strMetadata, "UTF-8");
                            }
                        } else {
                            strMetadata = URLDecoder.decode(strMetadata, "UTF-8");
                        }

                        if (ugcFetchResponseObject.getType().equalsIgnoreCase("5") || ugcFetchResponseObject.getType().equalsIgnoreCase("9")) {
                            JSONObject metaDataJson;
                            try {
                                metaDataJson = new JSONObject(strMetadata);

                                Log.d("strMetadata", "strMetadata: " + metaDataJson.toString());

                                if (metaDataJson.has("Review")) {
                                    try {
                                        metaDataJson.getInt("Review");
                                    } catch (Exception e) {
                                        metaDataJson.optBoolean("Review");
                                    }
                                }

                                if (ugcFetchResponseObject.issubmited()) {
                                    contentValues.put("issubmit", 1);
                                } else {
                                    contentValues.put("issubmit", 0);
                                }

                                if (metaDataJson.has("LinkID")) {
                                    try {
                                        // The LinkID is written back as a number, so the stored
                                        // metadata keeps it as a JSON integer even when the server
                                        // sent a string.
                                        intLinkId = Integer.parseInt(metaDataJson.getString("LinkID"));
                                        contentValues.put("linkID", intLinkId);
                                        metaDataJson.put("LinkID", intLinkId);
                                        strMetadata = metaDataJson.toString();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception ex) {
                                // metadata that is not JSON holds the link id alone
                                ex.printStackTrace();
                                // If the text is not a number either, parseInt throws here, and
                                // the whole record is skipped by the outer catch.
                                intLinkId = Integer.parseInt(strMetadata);
                                metaDataJson = new JSONObject();
                                metaDataJson.put("LinkID", intLinkId);
                                contentValues.put("linkID", intLinkId);
                                strMetadata = metaDataJson.toString();
                            }

                            // Type 9, and type 5 whose metadata "type" is "EE", are both stored as
                            // math-view rows with type "5". After sync, such rows cannot be told
                            // apart by type.
                            if (ugcFetchResponseObject.getType().equalsIgnoreCase("9") || (metaDataJson.has("type") && metaDataJson.get("type").toString().equalsIgnoreCase("EE")
                                    && ugcFetchResponseObject.getType().equalsIgnoreCase("5"))) {
                                contentValues.put("isMathView", 1);
                                contentValues.put("type", "5");
                            } else {
                                contentValues.put("isMathView", 0);
                            }
                            Log.d("FIB", "updateUGCDataFromServer: "+ contentValues.get("isMathView"));


                            contentValues.put("metadata", Utils.escapeString(strMetadata));
                        } else {
                            // normal metadata
                            // for bookmarks the chapter name and id are stored as well
                            JSONObject metaDataObj = new JSONObject(strMetadata);
                            // A createdOn inside the metadata overrides the server createdOn that
                            // was put earlier.
                            if (metaDataObj.has("createdOn")) {
                                String strCreatedOn = metaDataObj.getString("createdOn");
                                contentValues.put("createdOn", strCreatedOn);
                            }

                            if (ugcFetchResponseObject.getType().equalsIgnoreCase("4")) {
                                metaDataObj = new JSONObject(strMetadata);
                                String name = metaDataObj.getString("ChapterName");
                                // Only the text before the first comma is kept. For example,
                                // "Intro,Part 1" stores "Intro".
                                String st[] = name.split(",");
                                contentValues.put("bookmarkChapterName", st[0]);
                                if (metaDataObj.has("ChapterId")) {
                                    contentValues.put("bookmarkChapterID", metaDataObj.getString("ChapterId"));
                                }
                            }

                            contentValues.put("metadata", Utils.escapeString(strMetadata));
                        }

                        if (ugcFetchResponseObject.getType().equals("3")) {
                            try {
                                JSONObject metaDataJson = new JSONObject(strMetadata);
                                JSONObject pathJSON = new JSONObject();
                                JSONArray jsAry = metaDataJson.getJSONArray("PathPoints");
                                JSONObject jsonObject;
                                // An erased stroke is split so that every entry of PathPoints
                                // becomes its own row, keyed by its index 0, 1, 2 and so on,
                                // rather than by the server UGC id. For example, three points give
                                // rows with ids "0", "1" and "2".
                                if (metaDataJson.getString("DeletedPath").equalsIgnoreCase("true")) {
                                    JSONArray jsonEraseArray = new JSONArray();
                                    // This is raised before the loop and cleared only after every
                                    // point is stored. A JSONException thrown midway therefore
                                    // leaves it set for the records that follow.
                                    pathEraseFailed = true;
                                    for (int i = 0; i < jsAry.length(); i++) {
                                        jsonObject = jsAry.getJSONObject(i);
                                        jsonEraseArray = new JSONArray();
                                        jsonEraseArray.put(jsonObject);
                                        pathJSON.put("PathPoints", jsonEraseArray);
                                        // With zero alpha this ARGB color draws nothing, so the
                                        // erased path stays stored but is invisible.
                                        pathJSON.put("LineColor", "#00FFFFFF");
                                        // A point without its own LineWidth falls back to the
                                        // width stored at record level.
                                        if (!jsonObject.has("LineWidth")) {
                                            pathJSON.put("LineWidth", metaDataJson.getString("LineWidth"));
                                        } else {
                                            pathJSON.put("LineWidth", jsonObject.getString("LineWidth"));
                                        }

                                        pathJSON.put("TimeStamp", jsonObject.getString("TimeStamp"));
                                        pathJSON.put("LineStyle", 0);
                                        pathJSON.put("DeletedPath", true);
                                        String strJSON = pathJSON.toString();
                                        contentValues.put("metadata", Utils.escapeString(strJSON));
                                        contentValues.put("createdOn", jsonObject.getString("TimeStamp"));
                                        String id = Integer.toString(i);
                                        contentValues.put("status", getStatusForMode("N"));
                                        contentValues.put("UserID", userVO.getUserID());
                                        contentValues.put("id", id);
                                        contentValues.put("mode", "N");
                                        contentValues.put("actionTaken", "Y");
                                        contentValues.put("createdBy", createdByUserIDJsonData(userVO));
                                        contentValues.put("sharedWith", "");
                                        contentValues.put("sharedDataSyncStatus", 1);

                                        // On a conflict the insert is ignored, so an existing row
                                        // is kept rather than replaced.
                                        database.insertWithOnConflict("UGCData", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                                    }
                                    pathEraseFailed = false;
                                } else {
                                    // A drawn stroke takes its creation time from its first point.
                                    // An empty PathPoints array throws, and the record is skipped.
                                    strCreateOn = jsAry.getJSONObject(0).getString("TimeStamp");
                                    contentValues.put("createdOn", strCreateOn);
                                    pathEraseFailed = false;
                                }
                            } catch (JSONException e) {
                                // Turning this into an unchecked exception sends it to the
                                // per-record catch below. The record is dropped, and the loop goes
                                // on with the next one.
                                throw new RuntimeException(e);
                            }
                        }
                    }

                    where = "id=? AND UserID=?";
                    args = new String[]{ugcID + "", userVO.getUserID() + ""};
                }

                // Records that reach this point while an erase failure is pending are neither
                // written nor deleted, but they still count toward the returned flag.
                if (!pathEraseFailed) {
                    if (isUgcIDExists) {
                        if (dbStatus.equalsIgnoreCase("DELETE")) {
                            database.execSQL("DELETE FROM UGCData WHERE id=" + ugcID);
                            bCheck = true;
                            // bCheck is set before the continue because the assignment at the end
                            // of the loop is skipped for deletes.
                            continue;
                        } else {
                            // Rows already present locally are marked modified ("M"), and new rows
                            // are inserted as "N".
                            contentValues.put("mode", "M");
                            contentValues.put("status", getStatusForMode("M"));
                            database.updateWithOnConflict("UGCData", contentValues, where, args, SQLiteDatabase.CONFLICT_IGNORE);
                        }
                    } else if (!dbStatus.equalsIgnoreCase("DELETE")) { //if record doesn't exist locally and status is DELETE then don't insert that record
                        contentValues.put("status", getStatusForMode("N"));
                        contentValues.put("UserID", userVO.getUserID());
                        contentValues.put("id", ugcID);
                        // The server UGC id replaces any index id left in contentValues by the
                        // erased-path loop.
                        contentValues.put("mode", "N");
                        contentValues.put("actionTaken", "Y");
                        contentValues.put("createdBy", createdByUserIDJsonData(userVO));
                        contentValues.put("sharedWith", "");
                        contentValues.put("sharedDataSyncStatus", 1);

                        database.insertWithOnConflict("UGCData", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
                bCheck = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bCheck;
    }

}
