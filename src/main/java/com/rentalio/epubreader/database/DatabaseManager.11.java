package com.rentalio.epubreader.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.rentalio.epubreader.Utility.EpubConstants;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.service.datamodel.UGCFetchResponseObject;

import app.database.EpubDatabaseHelper;
import java.net.URLDecoder;
import java.util.ArrayList;
import org.json.JSONObject;

public class DatabaseManager implements EpubConstants {
    private final EpubDatabaseHelper dbHelper;

    /**
     * Imports UGC records from the old database into the UGCData table.
     * Records with status DELETE are not inserted; rows that already exist are left untouched.
     */
    public boolean updateUGCDataFromOldDb(long userId, ArrayList<UGCFetchResponseObject> ugcList, long bookId) {
        boolean isDataAdded = false;
        // A null list throws out of the method, since the loop sits outside the try.
        for (UGCFetchResponseObject ugc : ugcList) {
            try {
                String status = ugc.getStatus();
                int ugcId = Integer.parseInt(ugc.getUGCID());
                // Only validates that the local id and type are numeric
                Integer.parseInt(ugc.getLocalID());
                Integer.parseInt(ugc.getType());

                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();

                if (status.equalsIgnoreCase("NEW")
                        || status.equalsIgnoreCase("UPDATE")) {

                    if (ugc.getType().equals("3")) {
                        boolean isSubmitted = ugc.issubmited();
                        values.put("createdbyme", 1);
                        values.put("isPentool", 1);
                        values.put("issubmit", (isSubmitted ? 1 : 0));
                    }
                    if (ugc.getType().equalsIgnoreCase("5")) {
                        values.put("userinput", ugc.getUGCData());
                        values.put("isSynced",
                                ugc.isSynced());
                        values.put("ugcData",
                                Utils.escapeString(ugc.getUGCData()));
                    }
                    if (ugc.getType().equalsIgnoreCase("9")) {
                        values.put("userinput", ugc.getUGCData());
                        values.put("isSynced",
                                ugc.isSynced());
                        values.put("ugcData",
                                Utils.escapeString(ugc.getUGCData()));
                    }
                    values.put("type", Integer.parseInt(ugc.getType()));
                    if (ugc.getType().equalsIgnoreCase("6")) {
                        values.put("isPentool", false);
                    }
                    if (!ugc.getPageID().isEmpty()) {
                        values.put("pageId", ugc.getPageID());
                    }
                    // Only an exact "Y" marks the record important.
                    values.put("important",
                            (ugc.getImportant().equals("Y") ? 1 : 0));

                    values.put("id", ugc.getUGCID());
                    values.put("bookID", bookId);
                    values.put("createdOn", ugc.getCreatedOn());

                    // Replaces the string pageId put above with an integer, so a non-numeric page
                    // id throws and skips the record.
                    if (!ugc.getPageID().isEmpty()) {
                        values.put("pageId",
                                Integer.parseInt(ugc.getPageID()));
                    }

                    values.put("folioID", ugc.getFolioID());
                    String ugcData = ugc.getUGCData();

                    try {
                        if (!TextUtils.isEmpty(ugcData)) {
                            ugcData = URLDecoder.decode(ugcData, "UTF-8");

                            if (ugcData.length() > 0) {
                                values.put("ugcData",
                                        Utils.escapeString(ugcData));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A decode failure stores an escaped "<" in place of the data. When the
                        // decoded text is empty, any ugcData put above for types 5 and 9 stays.
                        values.put("ugcData",
                                Utils.escapeString("<"));
                    }

                    values.put("isSynced", ugc
                            .isSynced());

                    values.put("lastSyncedOn",
                            ugc.getTimestamp());
                    String metaData = ugc.getMetaData();

                    if (metaData != null && metaData.length() > 0) {
                        // Type 3 metadata is stored still URL-encoded. For other types a malformed
                        // escape throws and skips the record.
                        if (!ugc.getType().equals("3")) {

                            metaData = URLDecoder.decode(metaData,
                                    "UTF-8");
                        }
                        if (!ugc.getType().equalsIgnoreCase("5")) {

                            // Metadata for types other than 5 must be JSON, otherwise the record
                            // is skipped.
                            JSONObject jsonObject = new JSONObject(metaData);

                            if (jsonObject.has("createdOn")) {
                                // A createdOn in the metadata takes precedence over the one from
                                // the record.
                                values.put("createdOn",
                                        jsonObject
                                                .getString("createdOn"));
                            }

                            if (ugc.getType().equalsIgnoreCase("4")) {
                                JSONObject mdJsonObject = new JSONObject(
                                        metaData);
                                // ChapterName is required for type 4, and only the text before its
                                // first comma is kept, e.g. "Intro, Part 1" stores "Intro".
                                values.put("bookmarkChapterName", mdJsonObject
                                        .getString("ChapterName").split(",")[0]);

                                if (mdJsonObject.has("ChapterId")) {
                                    values.put("bookmarkChapterID", mdJsonObject
                                            .getString("ChapterId"));
                                }
                            }

                            values.put("metadata",
                                    Utils.escapeString(metaData));

                        } else {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(metaData);
                                boolean reviewStatus = false;
                                if (jsonObject.has("Review")) {
                                    try {
                                        // Review may be a number, where only 1 counts as
                                        // submitted, or else a boolean.
                                        reviewStatus = jsonObject.getInt("Review") == 1 ? true
                                                : false;
                                    } catch (Exception e) {
                                        reviewStatus = jsonObject
                                                .optBoolean("Review");
                                    }
                                }
                                if (reviewStatus) {
                                    values.put("issubmit", 1);
                                } else {
                                    values.put("issubmit", 0);
                                }
                                if (jsonObject.has("LinkID")) {
                                    try {
                                        int linkID = Integer
                                                .parseInt(jsonObject
                                                        .getString("LinkID"));
                                        values.put("linkID", linkID);
                                        // Writes LinkID back as a number so the stored metadata
                                        // matches the linkID column, e.g. "12" becomes 12.
                                        jsonObject.put("LinkID", linkID);
                                        metaData = jsonObject.toString();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                // Metadata is not JSON: treat it as a plain link id
                                jsonObject = new JSONObject();
                                // If the metadata is not an integer either, this throws out of the
                                // catch and the record is skipped.
                                jsonObject
                                        .put("LinkID",
                                                Integer.parseInt(metaData));
                                values.put("linkID",
                                        Integer.parseInt(metaData));
                                metaData = jsonObject.toString();
                            }

                            if (ugc.getType().equalsIgnoreCase("9")) {
                                values.put("isMathView", 1);
                            } else if (jsonObject.has("type")) {
                                values.put("isMathView", 1);
                            } else {
                                values.put("isMathView", 0);
                            }

                            Log.d("FIB", "updateUGCDataFromOldDb: " + values.get("isMathView"));
                            values.put("metadata",
                                    Utils.escapeString(metaData));
                        }
                    }
                }

                // DELETE records are never written. Statuses other than NEW, UPDATE and DELETE
                // still insert a row that holds only the fields below.
                if (!status.equalsIgnoreCase("DELETE")) {
                    values.put("status", status);
                    values.put("UserID", userId);
                    // Overwrites the string id put earlier with the parsed integer.
                    values.put("id", ugcId);

                    values.put("mode", "N");
                    values.put("actionTaken", "Y");

                    if (ugc.getType().equalsIgnoreCase("2")) {
                        values.put("createdBy",
                                ugc.getMcreatedBy());
                    }

                    values.put("sharedWith",
                            ugc.sharedWith());
                    values.put("sharedDataSyncStatus",
                            ugc.isSynced());

                    try {
                        // The returned row id is not checked. Insert errors are logged and do not
                        // stop the loop.
                        db.insertWithOnConflict("UGCData", null,
                                values, SQLiteDatabase.CONFLICT_IGNORE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Set for every record that gets this far, including DELETE records and inserts
                // that were ignored or failed, so the method returns false only when the list is
                // empty or every record threw.
                isDataAdded = true;

            } catch (Exception exp) {
                exp.printStackTrace();
            }

        }
        return isDataAdded;
    }
}
