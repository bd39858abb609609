package com.rentalio.epubreader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.rentalio.bookreader.views.link.ScormVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.database.datamodels.FecthCollaborationDataVO;
import com.rentalio.epubreader.Utility.EpubConstants;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.fixedepubreader.enums.BookState;

import app.database.EpubDatabaseHelper;
import java.net.URLDecoder;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes updates and deletes for reader data (UGCData, ActivityScorm, CFIDReadingTime,
 * UsersAndBooksMapping, Highlight) through one EpubDatabaseHelper. Most methods catch every
 * exception and report it as false or -1 instead of throwing.
 */
public class DatabaseManager implements EpubConstants {
	private static DatabaseManager instance;
	Context context;
	private final EpubDatabaseHelper dbHelper;

	/**
	 * A null bookState is stored as an empty string. Returns true only if the statement ran.
	 */
	public boolean updateBookStateIntoUserMappingTable(long userId, long bookId, BookState bookState) {
		String sql = "UPDATE UsersAndBooksMapping SET bookState = ?  WHERE UserID = ? AND BookId = ?";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SQLiteStatement st = null;
		boolean result = false;
		try {
			st = db.compileStatement(sql);
			String state = bookState!=null ? bookState.toString() : "";
			st.bindString(1, state);
			st.bindLong(2, userId);
			st.bindLong(3, bookId);
			st.execute();
			st.clearBindings();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			db.close();
			st.close();
		}
		return result;
	}

	/**
	 * Returns true whenever no exception occurs, even if no row matched. The ids are concatenated
	 * into the SQL; only endtime is bound.
	 */
	public boolean updateCFIDReadingTime(long uId, long bId, String endtime) {
		boolean result = true;
		String query = "UPDATE CFIDReadingTime SET EndTime = ? WHERE BookID = " + bId + " AND UserID="
				+ uId;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL(query, new Object[] { endtime });
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			dbHelper.close();
		}
		return result;
	}

	/**
	 * The value passed as endTime is written to the StartTime column. Only the row with the
	 * matching CFID changes.
	 */
	public boolean updateCFIDStartTime(long uId, long bId, String cfid, String endTime) {
		boolean result = true;
		String query = "UPDATE CFIDReadingTime SET StartTime = ? WHERE BookID = " + bId + " AND UserID="
				+ uId + " AND CFID=?";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL(query, new Object[] { endTime, cfid });
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			dbHelper.close();
		}
		return result;
	}

	/**
	 * Applies server collaboration records one by one. Each record has its own try, so a bad
	 * record is skipped and the rest still run. Returns true if at least one record finished
	 * without an exception; an empty list returns false.
	 */
	public boolean updateCollabDataFromServer(long userId, ArrayList<FecthCollaborationDataVO> collabDataList,
			long bookID) {
		boolean result = false;
		for (FecthCollaborationDataVO collabData : collabDataList) {
			try {
				String status = collabData.getStatus();
				// A non-numeric UGCID throws NumberFormatException; the catch below skips this
				// record.
				int id = Integer.parseInt(collabData.getUGCID());
				String query = "SELECT * FROM UGCData WHERE UserID=" + userId + " AND type = 2 AND id="
						+ collabData.getUGCID();
				// The existence check also requires type = 2, but the later update matches on id
				// and UserID only.
				boolean exist = queryHasRows(query);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String where = null;
				String[] where_value = null;
				ContentValues v = new ContentValues();
				if (status.equalsIgnoreCase("NEW") || status.equalsIgnoreCase("UPDATE")) {
					// Type "3" rows are marked as pen tool entries created by this user.
					if (collabData.getType().equals("3")) {
						v.put("isPentool", 1);
						v.put("createdbyme", 1);
					}
					v.put("type", Integer.parseInt(collabData.getType()));
					if (!collabData.getPageID().isEmpty())
						v.put("pageId", collabData.getPageID());
					boolean val = collabData.getImportant().equals("Y");
					v.put("important", val == true ? 1 : 0);
					v.put("createdBy", collabData.getCreatedBy());
					v.put("id", collabData.getUGCID());
					v.put("bookID", bookID);
					v.put("createdOn", collabData.getCreatedOn());
					// ContentValues keeps the last put, so this replaces the string pageId set
					// above with an int. A non-numeric page id throws here and the record is
					// skipped.
					if (!collabData.getPageID().isEmpty())
						v.put("pageId", Integer.parseInt(collabData.getPageID()));
					v.put("folioID", collabData.getFolioID());
					v.put("actionTaken", collabData.getActionTaken());
					String ugcData = collabData.getUGCData();
					// The data is URL-decoded and then parsed to check that it is JSON. A parse
					// failure skips the record. An empty object stores nothing and sets
					// actionTaken to "Y" instead.
					if (!TextUtils.isEmpty(ugcData)) {
						ugcData = URLDecoder.decode(ugcData, "UTF-8");
						JSONObject ugcdataJson = new JSONObject(ugcData);
						if (ugcdataJson.length() > 0) {
							v.put("ugcData", Utils.escapeString(ugcData));
						} else {
							v.put("actionTaken", "Y");
						}
					}
					v.put("isSynced", 1);
					v.put("lastSyncedOn", collabData.getTimestamp());
					String mData = collabData.getMetaData();
					if (mData != null && mData.length() > 0) {
						mData = URLDecoder.decode(mData, "UTF-8");
						JSONObject metadataJson = new JSONObject(mData);
						// A createdOn inside the metadata overrides the createdOn taken from the
						// record above.
						if (metadataJson.has("createdOn")) {
							String createdOnTime = metadataJson.getString("createdOn");
							v.put("createdOn", createdOnTime);
						}
						v.put("metadata", Utils.escapeString(mData));
					}
					where = "id=? AND UserID=?";
					where_value = new String[] { id + "", userId + "" };
				}
				// New rows get mode "N"; rows already stored get mode "M". CONFLICT_IGNORE means a
				// clashing insert or update is dropped without an exception.
				if (!exist) {
					if (!status.equalsIgnoreCase("DELETE")) {
						v.put("status", getStatusForMode("N"));
						v.put("UserID", userId);
						v.put("id", collabData.getUGCID());
						v.put("mode", "N");
						v.put("createdBy", collabData.getCreatedBy());
						v.put("sharedWith", "");
						v.put("sharedDataSyncStatus", 0);
						db.insertWithOnConflict("UGCData", null, v, SQLiteDatabase.CONFLICT_IGNORE);
					}
				} else {
					if (!status.equalsIgnoreCase("DELETE")) {
						v.put("mode", "M");
						v.put("status", getStatusForMode("M"));
						db.updateWithOnConflict("UGCData", v, where, where_value, SQLiteDatabase.CONFLICT_IGNORE);
					} else {
						// This delete matches on id alone, so it is not limited to this user.
						db.execSQL("DELETE FROM UGCData WHERE id=" + id);
					}
				}
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Stores the receiver list as JSON in sharedWith. Returns the number of rows updated, or -1 on
	 * an exception.
	 */
	public long updateCollabMappingDataFromServer(long userID, String ugcID, ArrayList<Integer> receiversID) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowInserted = -1;
		try {
			ContentValues v = new ContentValues();
			v.put("sharedWith", receiversToJson(receiversID));
			String where = "UserID=? AND id=?";
			String[] where_value = new String[] { userID + "", ugcID };
			rowInserted = db.updateWithOnConflict("UGCData", v, where, where_value, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			return -1;
		}

		return rowInserted;

	}

	/**
	 * Matches on scormId and returns rows changed: 0 when there is no such row, -1 on an
	 * exception. A null cmicore is stored as "".
	 */
	public int updateCurrentScormData(ScormVO callback) {
		int result = -1;
		long mSCO_ID = callback.getmSCO_ID();
		String mCMICORE = callback.getmCMICORE() != null ? callback.getmCMICORE().toString() : "";
		String mCLASS_ID = callback.getmCLASS_ID();
		long mBOOK_ID = callback.getmBOOK_ID();
		String mDEVICE_ID = callback.getmDEVICE_ID();
		String mDEVICE_TYPE = callback.getmDEVICE_TYPE();
		boolean mIsSync = callback.ismIsSync();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues v = new ContentValues();
			v.put("scormId", mSCO_ID);
			v.put("cmicore", mCMICORE);
			v.put("classID", mCLASS_ID);
			v.put("bookId", mBOOK_ID);
			v.put("deviceID", mDEVICE_ID);
			v.put("deviceType", mDEVICE_TYPE);
			v.put("isSynced", callback.ismIsSync() ? 1 : 0);
			String where = "scormId=?";
			String[] where_value = new String[] { mSCO_ID + "" };
			result = db.updateWithOnConflict("ActivityScorm", v, where, where_value,
					SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	/**
	 * Finds the row by local id, not server id, and resets isSynced to 0 so the highlight is sent
	 * again. Returns the number of rows changed, or -1 on any exception, including a non-numeric
	 * page id.
	 */
	public long updateHighlight(HighlightVO highlightVO, long userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = -1;
		try {

			ContentValues values = new ContentValues();

			values.put("id", highlightVO.getUGCID());
			values.put("type", Integer.parseInt("2"));
			values.put("pageId", Integer.valueOf(highlightVO.getPageID()));
			values.put("folioID", highlightVO.getFolioID());
			values.put("createdOn", highlightVO.getDateTime());
			values.put("isSynced", 0);
			values.put("important", highlightVO.isImportant());
			values.put("createdBy", getCreatedByUserJsonData(highlightVO));
			values.put("mode", highlightVO.getMode());
			values.put("status", getStatusForMode(highlightVO.getMode()));
			values.put("color", highlightVO.getColor());
			values.put("isNoteShared", highlightVO.isNoteShared());

			JSONObject metaData = new JSONObject();
			try {
				metaData.put("createdOn", highlightVO.getDateTime());
				metaData.put("ChapterName", highlightVO.getChapterName());
				metaData.put("ChapterId", highlightVO.getChapterId());
				metaData.put("HighlightedText", highlightVO.getHighlightedText());
				metaData.put("StartWordIndex", highlightVO.getStartWordId());
				metaData.put("EndWordIndex", highlightVO.getEndWordId());
				metaData.put("IsImportant", highlightVO.isImportant() ? 1 : 0);
				metaData.put("backgroundColor", highlightVO.getColor());
				metaData.put("XPosition", String.valueOf(highlightVO.getXPosition()));
				metaData.put("YPosition", String.valueOf(highlightVO.getYPosition()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			values.put("metadata", Utils.escapeString(metaData.toString()));

			JSONObject ugcData = new JSONObject();
			// When there is no note, ugcData is stored as "{}".
			if (!highlightVO.getNoteData().isEmpty()) {
				try {
					ugcData.put("x", highlightVO.getX());
					ugcData.put("y", highlightVO.getY());
					ugcData.put("Text", highlightVO.getNoteData());
					ugcData.put("Comments", commentsToJson(highlightVO));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			values.put("ugcData", Utils.escapeString(ugcData.toString()));
			values.put("sharedWith", toReceiversJson(highlightVO));
			// 0 means shared data still has to be synced; 1 means it is up to date.
			values.put("sharedDataSyncStatus", highlightVO.isSharedDataChanged() ? 0 : 1);
			values.put("lastSyncedOn", "");
			values.put("actionTaken", highlightVO.getActionTakenStatus());
			values.put("commentedBy", commentsToJson(highlightVO));

			String where = "UserID=? AND localId=?";
			String[] where_value = new String[] { userId + "", highlightVO.getLocalID() + "" };
			result = db.updateWithOnConflict("UGCData", values, where, where_value, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			return -1;
		}

		return result;
	}

	/**
	 * Joins the ids into an IN list, e.g. [5, 9] gives "5,9" and "WHERE id in(5,9)". An empty list
	 * returns true without touching the database.
	 */
	public boolean updateHighlightAfterCollabs(ArrayList<Long> idList) {
		StringBuffer Ids=new StringBuffer();
		for(Long id :idList){
			Ids.append(id+ ",");
		}
		String Ids1=null;
		if(Ids.length() > 0)
			Ids1 = Ids.substring(0, Ids.length() - 1).trim();
		else
			Ids1 ="";
		
		String updateQuery =null;
		if (!Ids1.equals("")) {
			updateQuery = " UPDATE ugcData SET sharedDataSyncStatus = 1 WHERE id in(" + Ids1 + ");";
			try {
				SQLiteStatement statement = dbHelper.getWritableDatabase().compileStatement(updateQuery);
				if (statement != null) {
					statement.execute();
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes the per-column Highlight table, matching user_id and _id against the local id.
	 */
	public long updateHighlightOLD(HighlightVO highlightVO, long userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = -1;
		try {

			ContentValues values = new ContentValues();

			values.put("chapter_name", highlightVO.getChapterName());
			values.put("actionTaken", highlightVO.getActionTakenStatus());
			values.put("createdBy", getCreatedByUserJsonData(highlightVO));
			values.put("user_data", highlightVO.getNoteData());
			values.put("created_date_time", highlightVO.getDateTime());
			values.put("end_word_id", highlightVO.getEndWordId());
			values.put("start_word_id", highlightVO.getStartWordId());
			values.put("isSynced", highlightVO.getSyncStatus() ? 1 : 0);
			values.put("important", highlightVO.isImportant());
			values.put("mode", highlightVO.getMode());
			values.put("highlight_text", highlightVO.getHighlightedText());
			values.put("user_id", userId);
			values.put("ugcID", highlightVO.getUGCID());
			values.put("sharedWith", toReceiversJson(highlightVO));
			values.put("commentedBy", commentsToJson(highlightVO));
			values.put("xPosition", highlightVO.getX());
			values.put("yPosition", highlightVO.getY());
			values.put("sharedDataSyncStatus", highlightVO.isSharedDataChanged() ? 0 : 1);
			values.put("color", highlightVO.getColor());
			values.put("folioID", highlightVO.getFolioID());
			values.put("isNoteShared", highlightVO.isNoteShared());

			String where = "user_id=? AND _id=?";
			String[] where_value = new String[] { userId + "", highlightVO.getLocalID() + "" };
			result = db.updateWithOnConflict("Highlight", values, where, where_value,
					SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			return -1;
		}

		return result;
	}

	/**
	 * Marks type 5 rows as submitted and unsynced. When isAll is true, it first does the same for
	 * unsubmitted type 3 rows. If the type 3 step fails, it returns false before type 5 is tried.
	 */
	public boolean updateIsSubmitted(long mUserID, long mBookId, String table_name, boolean isAll) {

		SQLiteDatabase db = null;
		String queryForType3 = " UPDATE UGCData SET issubmit= 1 ,isSynced= 0 where UserID= " + mUserID
				+ " AND BookId= " + mBookId + " AND issubmit= 0  AND type = 3";
		String queryForType5 = " update UGCData SET issubmit=1 ,isSynced= 0 where UserID= " + mUserID
				+ " AND type = 5 AND BookId= " + mBookId;
		db = dbHelper.getReadableDatabase();
		if (isAll) {
			try {
				SQLiteStatement statement = db.compileStatement(queryForType3);
				if (statement != null) {
					statement.execute();
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				return false;
			}
		}
		try {
			SQLiteStatement statement = db.compileStatement(queryForType5);
			if (statement != null) {
				statement.execute();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		} finally {
			db.close();
		}
		return true;
	}

	/**
	 * Rewrites only id and metadata, including NoteInOpenState; other columns keep their values.
	 */
	public long updateNoteState(HighlightVO highlightVO, long userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = -1;
		try {

			ContentValues values = new ContentValues();
			values.put("id", highlightVO.getUGCID());
			JSONObject metaData = new JSONObject();
			try {
				metaData.put("createdOn", highlightVO.getDateTime());
				metaData.put("ChapterName", highlightVO.getChapterName());
				metaData.put("ChapterId", highlightVO.getChapterId());
				metaData.put("HighlightedText", highlightVO.getHighlightedText());
				metaData.put("StartWordIndex", highlightVO.getStartWordId());
				metaData.put("EndWordIndex", highlightVO.getEndWordId());
				metaData.put("IsImportant", highlightVO.isImportant() ? 1 : 0);
				metaData.put("backgroundColor", highlightVO.getColor());
				metaData.put("NoteInOpenState", highlightVO.isNoteInOpenState());
				metaData.put("XPosition", String.valueOf(highlightVO.getXPosition()));
				metaData.put("YPosition", String.valueOf(highlightVO.getYPosition()));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			values.put("metadata", Utils.escapeString(metaData.toString()));

			String where = "UserID=? AND localId=?";
			String[] where_value = new String[] { userId + "", highlightVO.getLocalID() + "" };
			result = db.updateWithOnConflict("UGCData", values, where, where_value, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return result;

	}

	/**
	 * Drops the first character of a non-image color that contains "#", e.g. "#FF0000" becomes
	 * "FF0000". The change is made on the caller's object.
	 */
	public long updatePenMarkers(PentoolVO pentoolVO, long userId, long bookId, boolean isImage) {
		if (!isImage && pentoolVO != null && pentoolVO.getColor() != null && pentoolVO.getColor().contains("#"))
			pentoolVO.setColor(pentoolVO.getColor().substring(1));
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = -1;
		try {

			ContentValues values = new ContentValues();
			values.put("metadata", pentoolVO.getpentoolData());
			values.put("createdOn", pentoolVO.getDateTime());
			values.put("id", pentoolVO.getUGCID());
			values.put("isSynced", 0);
			values.put("mode", pentoolVO.getMode());
			values.put("status", getStatusForMode(pentoolVO.getMode()));
			String where = "id=? AND UserID=? AND bookID=?";
			String[] where_value = new String[] { String.valueOf(pentoolVO.getUGCID()), String.valueOf(userId),
					String.valueOf(bookId) };
			result = db.updateWithOnConflict("UGCData", values, where, where_value, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			db.close();
		}

		return result;

	}

	/**
	 * Sets doneClicked on every UGCData row of this user, book and folio. Errors are swallowed and
	 * give false.
	 */
	public boolean updatePenmarks(long user_id, String folioID, long bookID) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			String query = "UPDATE UGCData SET doneClicked=1 WHERE UserID=" + user_id + " AND folioID=?"
					+ " AND bookID=" + bookID;
			db.execSQL(query, new Object[] { folioID });
			result = true;
		} catch (Exception e) {
		}
		return result;

	}

	/**
	 * Removes the ActivityScorm row for this scormId rather than updating it.
	 */
	public boolean updateScormData(long scormId) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			String query = "DELETE from ActivityScorm where scormId = " + scormId + ";";
			db.execSQL(query);
			result = true;
		} catch (Exception e) {
		}
		return result;

	}

	/**
	 * After an upload, replaces the row's id with the server id and marks it synced. Matches on
	 * localId only. Returns -1 on any exception.
	 */
	public long updateServerIDForUGCData(String userId, String localID, String serverID, String lastSyncedOn) {
		long result = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("id", serverID);
			values.put("lastSyncedOn", lastSyncedOn);
			values.put("isSynced", 1);
			String where = "localId=?";
			String[] where_value = new String[] { localID };
			result = db.updateWithOnConflict("UGCData", values, where, where_value, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Writes a type 7 text annotation found by user and local id. There is no catch, so a
	 * non-numeric page id or a database error reaches the caller.
	 */
	public long updateTextAnnotationData(CustomAnnotationsVO customAnnotationsVO, long bookId, long userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowUpdated = -1;
		ContentValues values = new ContentValues();
		values.put("id", customAnnotationsVO.getUgcID());
		values.put("type", Integer.parseInt("7"));
		values.put("pageId", Integer.valueOf(customAnnotationsVO.getPageID()));
		values.put("folioID", customAnnotationsVO.getFolioID());
		values.put("createdOn", customAnnotationsVO.getDateTime());
		values.put("isSynced", customAnnotationsVO.isSynced() ? 1 : 0);
		values.put("mode", customAnnotationsVO.getMode());
		values.put("UserID", userId);
		values.put("bookID", bookId);
		values.put("status", getStatusForMode(customAnnotationsVO.getMode()));
		JSONObject metaData = new JSONObject();
		try {
			metaData.put("textColor", customAnnotationsVO.getTextColor());
			metaData.put("textSize", customAnnotationsVO.getTextSize());
			metaData.put("userinput", customAnnotationsVO.getData());
			metaData.put("frameHeight", customAnnotationsVO.getFrameHeight());
			metaData.put("frameWidth", customAnnotationsVO.getFrameWidth());
			metaData.put("frameXPosition", customAnnotationsVO.getFrameX());
			metaData.put("frameYPosition", customAnnotationsVO.getFrameY());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		values.put("metadata", Utils.escapeString(metaData.toString()));
		String where = "UserID=? AND localId=?";
		String[] where_value = new String[] { userId + "", customAnnotationsVO.getLocalID() + "" };
		rowUpdated = db.updateWithOnConflict("UGCData", values, where, where_value, SQLiteDatabase.CONFLICT_IGNORE);

		return rowUpdated;
	}
}
