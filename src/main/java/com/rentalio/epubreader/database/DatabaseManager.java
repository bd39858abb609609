package com.rentalio.epubreader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Base64;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.epubreader.Utility.EpubConstants;
import com.rentalio.epubreader.Utility.Utils;

import app.database.EpubDatabaseHelper;
import model.ChapterItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseManager implements EpubConstants
{
	private final EpubDatabaseHelper dbHelper;
	private static DatabaseManager instance;
	Context context;
	private static String databaseName;

	private DatabaseManager(Context context)
	{
		this.context = context;
		dbHelper = new EpubDatabaseHelper(this.context);
		try
		{
			// A failure here is only logged, and the manager is still created.
			dbHelper.getDatabase(1);
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The first caller's context is the one kept. Later contexts are ignored.
	 */
	public synchronized static DatabaseManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new DatabaseManager(context);
		}

		return instance;
	}

	/**
	 * Every matching row overwrites chapterID, so the last row read wins. 0 is returned when
	 * nothing matches or the query fails.
	 */
	private int getBookmarkChapterID(final String chaperName, final long uid, final long bid)
	{

		int chapterID = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery("SELECT DISTINCT bookmarkChapterID FROM ugcData WHERE UserID=" + uid + " AND type=4"
					+ " AND bookID=" + bid + " AND bookmarkChapterName= ?"
					+ " AND " + "mode != 'D'", new String[] { String.valueOf(chaperName) });
			if (cursor.moveToFirst())
			{
				do
				{
					BookMarkVO bookMarkVo = new BookMarkVO();
					chapterID = cursor.getInt(cursor.getColumnIndex("bookmarkChapterID"));
					bookMarkVo.setChapterID(chapterID);
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		return chapterID;
	}

	/**
	 * Produces {"receivers":[{"id":n},...]}, and an empty collection gives {"receivers":[]}.
	 */
	private String toReceiversJson(HighlightVO pHighlightVO)
	{
		JSONObject jReceivers = null;
		try
		{
			jReceivers = new JSONObject();

			JSONArray jsonArray = new JSONArray();
			JSONObject jReceProfileID;
			Iterator<Integer> sc = pHighlightVO.getUserShareColl().iterator();
			while (sc.hasNext())
			{
				jReceProfileID = new JSONObject();
				jReceProfileID.put("id", sc.next().intValue());
				jsonArray.put(jReceProfileID);
			}

			jReceivers.put("receivers", jsonArray);
		}
		catch (Exception e)
		{
		}

		return jReceivers.toString();
	}

	/**
	 * Returns true for either a JSON object or a JSON array.
	 */
	private boolean isValidJson(String json)
	{
		try
		{
			new JSONObject(json);
		}
		catch (JSONException e)
		{
			try
			{
				new JSONArray(json);
			}
			catch (JSONException e1)
			{
				return false;
			}
		}
		return true;
	}


	/**
	 * Mode is matched ignoring case: N, empty, null or "NULL" give NEW, M gives UPDATE and D gives
	 * DELETE.
	 */
	private String getStatusForMode(String mode)
	{
		if (mode == null || mode.isEmpty() || mode.equalsIgnoreCase("NULL") || mode.equalsIgnoreCase("N"))
			return "NEW";
		else if (mode.equalsIgnoreCase("M"))
			return "UPDATE";
		else if (mode.equalsIgnoreCase("D"))
			return "DELETE";
		else
			return null;
	}

	/**
	 * Besides returning the decoded text, this also stores it in the static databaseName. Null or
	 * empty input returns null and leaves databaseName untouched.
	 */
	public static String decompressString(String compressedString) throws IOException
	{

		if (compressedString == null || compressedString.length() == 0)
		{
			return null;
		}

		byte[] gzipBytes = Base64.decode(compressedString, Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(gzipBytes);
		GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream);

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = gzipInputStream.read(buffer)) != -1)
		{
			byteArrayOutputStream.write(buffer, 0, len);
		}

		gzipInputStream.close();
		byteArrayOutputStream.close();
		databaseName = byteArrayOutputStream.toString("UTF-8");
		return byteArrayOutputStream.toString("UTF-8");
	}

	/**
	 * Only an IOException counts as "not compressed", and in that case the raw input is kept in
	 * databaseName. Null or empty input returns true without decoding anything.
	 */
	public static boolean isCompressed(String compressedString)
	{
		try
		{
			decompressString(compressedString);
		}
		catch (IOException e)
		{
			databaseName = compressedString;
			return false;
		}
		return true;
	}

	public static boolean isGzipCompressed(String compressedString)
	{
		if (compressedString == null || compressedString.length() == 0)
		{
			return false;
		}
		try
		{
			byte[] gzipBytes = Base64.decode(compressedString, Base64.DEFAULT);

			if (gzipBytes.length < 2)
			{
				return false;
			}

			// Check the GZIP magic number
			int magic = (0x00ff & gzipBytes[0]) | ((gzipBytes[1] << 8) & 0xff00);

			return magic == GZIPInputStream.GZIP_MAGIC;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	public long addPenMarkers(PentoolVO mPentoolVO, long bid, long uid, boolean faclrd)
	{
		long updatedID = -1;

		// The first character is dropped whenever a '#' appears anywhere in the colour, so
		// "#FF0000" is stored as "FF0000". When faclrd is true the colour is stored as given.
		if (!faclrd)
		{
			if (mPentoolVO != null && mPentoolVO.getColor() != null && mPentoolVO.getColor().contains("#"))
			{
				mPentoolVO.setColor(mPentoolVO.getColor().substring(1));
			}
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try
		{
			ContentValues values = new ContentValues();
			values.put("ugcData", "");
			values.put("pageId", mPentoolVO.getPageID());
			values.put("metadata", mPentoolVO.getpentoolData());
			values.put("UserID", uid);
			values.put("createdOn", mPentoolVO.getDateTime());
			values.put("id", mPentoolVO.getUGCID());
			values.put("isSynced", 0);
			values.put("isPentool", mPentoolVO.ismPentool() ? 1 : 0);
			if (mPentoolVO.ismPentool())
			{
				values.put("type", "3");

			}
			else
			{
				values.put("type", "6");
			}
			values.put("doneClicked", 0);
			values.put("mode", mPentoolVO.getMode());
			values.put("issubmit", 0);
			values.put("lastSyncedOn", "");
			values.put("bookID", bid);
			values.put("createdbyme", mPentoolVO.isCreatedbyME() ? 1 : 0);
			values.put("folioID", mPentoolVO.getFolioID());
			// Modes other than null, empty, "NULL", N, M or D map to a null status.
			values.put("status", getStatusForMode(mPentoolVO.getMode()));


			// CONFLICT_IGNORE makes a clashing row return -1 instead of throwing. A null
			// mPentoolVO or any other failure also ends with -1.
			updatedID = db.insertWithOnConflict("UGCData", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return updatedID;
	}

	/**
	 * A failed query is reported the same way as an empty result, as false.
	 */
	private boolean queryHasRows(String query)
	{
		boolean haveData = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery(query, null);
			haveData = cursor.moveToFirst();
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return haveData;
	}

	public boolean deleteBookMarkOLD(BookMarkVO bmVo, long uid, long bid)
	{
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		try
		{
			String sqlRawQuery = "DELETE from Bookmark where user_id=" + uid + " and chapter_id = " + bmVo.getChapterID()
					+ " and hl_book_id = " + bid + " and folioID = ?;";
			db.execSQL(sqlRawQuery, new Object[] { String.valueOf(bmVo.getFolioID()) });
			return true;
		}
		catch (Exception pE)
		{
			return false;
		}
		finally
		{
			db.close();
		}
	}

	public synchronized boolean deleteHighlightOLD(HighlightVO pHighlightVO)
	{
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		try
		{

			db.delete("Highlight", "_id=?", new String[] { String.valueOf(pHighlightVO.getLocalID()) });
			return true;
		}
		catch (Exception pE)
		{
			return false;
		}
		finally
		{
			db.close();
		}
	}

	public boolean deleteBookByBookID(long bookID, long userID)
	{

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		try
		{
			String sqlRawQuery = "DELETE from Books where UserID=" + userID + " and BookId = " + bookID + ";";
			db.execSQL(sqlRawQuery);
			return true;
		}
		catch (Exception pE)
		{
			return false;
		}
		finally
		{
			// This closes the whole helper rather than just this database handle.
			dbHelper.close();
		}

	}

	public void deleteMarkedUGCData(long uid, long bid)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try
		{
			// Only rows already synced and marked 'D' are removed. Unsynced deletions stay in both
			// tables.
			db.execSQL("DELETE FROM UGCData WHERE UserID=" + uid + " AND isSynced=1 AND bookID=" + bid + " AND mode='D'");

			db.execSQL("DELETE FROM Bookmark WHERE UserID=" + uid + " AND isSynced=1 AND BookId=" + bid + " AND mode='D'");
		}
		catch (Exception e)
		{
		}
		finally
		{
			db.close();
		}
	}

	public boolean checkForActivitySubmitData(long uid, boolean onlyActivity, long bookId, boolean onlyPentool)
	{
		boolean returnVal = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String queryPentool = "", queryActivity = "";
		queryActivity = "SELECT * FROM UGCData WHERE issubmit = 0 " + " AND UserID = " + uid + " AND bookID = "
				+ bookId + " AND type = 5" + " AND userinput != ' ' "
				+ " AND userinput != 'Select' ";
		queryPentool = "SELECT * FROM UGCData WHERE issubmit = 0 " + " AND UserID=" + uid + " AND mode != 'D' "
				+ " AND type = 3" + " AND isPentool = 1"
				+ " AND " + "bookID=" + bookId + " ORDER BY createdOn;";

		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery(queryActivity, null);
			if (cursor.moveToFirst())
			{
				do
				{
					returnVal = true;
				}
				while (cursor.moveToNext());
			}

			// Pen-tool rows are checked only when onlyActivity is set and onlyPentool is not. A
			// row in either query makes the result true.
			if (onlyActivity && !onlyPentool)
			{
				cursor = db.rawQuery(queryPentool, null);
				if (cursor.moveToFirst())
				{
					do
					{
						returnVal = true;
					}
					while (cursor.moveToNext());
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
			db.close();
		}
		return returnVal;
	}

	public boolean checkForFIBDropDownData(long uid, long bookId, String folioID, boolean rndmMode)
	{
		boolean returnVal = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String query = "";
		// In rndmMode the issubmit filter is dropped, so submitted rows count too.
		if (rndmMode)
		{
			query = "SELECT * FROM UGCData WHERE UserID = " + uid + " AND bookID = " + bookId + " AND type = 5"
					+ " AND folioID= ?";
		}
		else
		{
			query = "SELECT * FROM UGCData WHERE issubmit = 0 " + " AND UserID = " + uid + " AND bookID = " + bookId
					+ " AND type = 5" + " AND folioID= ?";
		}
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery(query, new String[] { String.valueOf(folioID) });
			if (cursor.moveToFirst())
			{
				do
				{
					returnVal = true;
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
			db.close();
		}
		return returnVal;
	}

	public boolean checkIndividualFIBDropDownData(long uid, long bookId, String folioID)
	{
		boolean returnVal = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String query = "";
		query = "SELECT * FROM UGCData WHERE UserID = " + uid + " AND bookID = " + bookId + " AND type = 5"
				+ " AND folioID= ?";
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery(query, new String[] { String.valueOf(folioID) });
			if (cursor.moveToFirst())
			{
				do
				{
					returnVal = true;
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
			db.close();
		}
		return returnVal;
	}

	public boolean clearFibDataPerPage(long userId, long bookId, boolean isCreatedByMe, String folioId, ArrayList<LinkVO> arList)
	{
		boolean bIsSuccess = false;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String query = "";

		// Only unsubmitted, unsynced type 5 rows of this folio are deleted. The follow-up calls
		// run after the database is closed.
		query = "DELETE FROM UGCData WHERE UserID = '" + userId + "' AND issubmit = '0' AND isSynced = ' 0 ' AND folioID = ?"
				+ " AND type = '5' AND BookId = " + bookId + ";";
		try
		{
			db.execSQL(query, new Object[] { String.valueOf(folioId) });
			bIsSuccess = true;
		}
		catch (Exception pE)
		{
			pE.printStackTrace();
		}
		finally
		{
			db.close();
		}

		// arList must not be null. Entries with a zero UGCID or already submitted are skipped.
		for (LinkVO linkVo : arList)
		{
			if (linkVo.getUGCID() != 0 && !linkVo.IsSubmitted())
			{
				deleteOrUpdateFIBToDB(linkVo, userId, bookId);
			}
		}

		return bIsSuccess;
	}

	public boolean clearIndividualFibDataPerPage(long uid, long bookId, String folioId, ArrayList<LinkVO> pFinalFIBs, boolean isIndividual)
	{
		boolean bIsSuccess = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String query = "";
		// Without isIndividual every type 5 row of the folio is removed, synced or not.
		if (!isIndividual)
		{
			query = "DELETE FROM UGCData WHERE UserID = '" + uid + "' AND folioID = ?"
					+ " AND type = '5' AND BookId = " + bookId + ";";
		}
		else
		{
			query = "DELETE FROM UGCData WHERE UserID = '" + uid + "' AND isSynced = ' 0 ' AND folioID = ?"
					+ " AND type = '5' AND BookId = " + bookId + ";";
		}
		try
		{

			db.execSQL(query, new Object[] { String.valueOf(folioId) });
			bIsSuccess = true;

		}
		catch (Exception pE)
		{
			pE.printStackTrace();
		}
		finally
		{
			db.close();
		}

		if (pFinalFIBs != null && pFinalFIBs.size() > 0)
		{
			for (LinkVO linkVo : pFinalFIBs)
			{
				if (linkVo.getUGCID() != 0)
				{
					deleteOrUpdateFIBToDB(linkVo, uid, bookId);
				}
			}
			// With FIB entries to process the result is reported as successful
			bIsSuccess = true;
		}
		return bIsSuccess;
	}

	/**
	 * This method only reads. It returns the page's pen marks oldest first, and nothing is deleted
	 * here.
	 */
	public ArrayList<PentoolVO> clearAllPenMarkByPage(long uid, String folioId, long bookID)
	{
		ArrayList<PentoolVO> penMarkColl = new ArrayList<PentoolVO>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String queryPlroMark = "SELECT * FROM UGCData WHERE UserID=" + uid + " AND mode != 'D' "
				+ " AND type = 3" + " AND folioID= ?"
				+ " AND isPentool = 1" + " AND " + "bookID=" + bookID + " ORDER BY createdOn;";

		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery(queryPlroMark, new String[] { String.valueOf(folioId) });
			if (cursor.moveToFirst())
			{
				do
				{
					PentoolVO mPentoolVO;
					mPentoolVO = parsePentoolFromCursor(cursor);
					// Rows with createdbyme 0 are forced to false after parsing. Other values keep
					// whatever the parser set.
					if (cursor.getInt(cursor.getColumnIndex("createdbyme")) == 0)
					{
						mPentoolVO.setCreatedbyME(false);
					}

					if (mPentoolVO != null)
					{
						penMarkColl.add(mPentoolVO);
					}
				}
				while (cursor.moveToNext());
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return penMarkColl;
	}

	public boolean addUpdatePageTrackingData(long pUserID, long pProfileId, ChapterItem pPageCount, long pBookId,
			String pOpenTimeStamp)
	{
		boolean bIsSuccess = true;
		Cursor pageTackingCursor = null;

		try
		{
			// Rows are matched on user, book and folio. An existing row is updated and a missing
			// one inserted.
			String query = "SELECT pageTrackingID FROM PageTrackingTable WHERE userID = " + pUserID + " AND BookId = " + pBookId
					+ " AND folioID = ?";

			SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();
			pageTackingCursor = sqlitedb.rawQuery(query, new String[] { String.valueOf(pPageCount.getFolioID()) });

			ContentValues cv = new ContentValues();
			cv.put("userID", pUserID);
			cv.put("folioID", "" + pPageCount.getFolioID());
			cv.put("BookId", pBookId);
			cv.put("lastSyncedOn", Utils.getDateTime());
			cv.put("resource", "");
			// timeSpent is reset to 0 and resource is emptied on both update and insert, and every
			// counter is overwritten rather than added to.
			cv.put("timeSpent", 0);
			cv.put("ChapterID", pPageCount.getChapterID());
			cv.put("ChapterName", pPageCount.getChapterName());
			cv.put("OpenTimeStamp", pOpenTimeStamp);
			cv.put("impHighLightDeletedCount", pPageCount.getImpHighlightDeletedCount());
			cv.put("normalHighLightDeletedCount", pPageCount.getNormalHighlightDeletedCount());
			cv.put("impHighlightCreatedCount", pPageCount.getImpHighlightCreatedCount());
			cv.put("imphighlightReceivedCount", pPageCount.getImpHighlightReceivedCount());
			cv.put("imphighlightSharedCount", pPageCount.getImpHighlightSharedCount());
			cv.put("normHighlightCreatedCount", pPageCount.getNormalHighlightCreatedCount());
			cv.put("highlightReceivedCount", pPageCount.getHighlightReceivedCount());
			cv.put("highlightSharedCount", pPageCount.getHighlightSharedCount());
			cv.put("noteCreatedCount", pPageCount.getNoteCreatedCount());
			cv.put("noteReceivedCount", pPageCount.getNoteReceivedCount());
			cv.put("noteSharedCount", pPageCount.getNoteSharedCount());
			cv.put("noteDeletedCount", pPageCount.getNoteDeletedCount());

			if (pageTackingCursor != null && pageTackingCursor.getCount() > 0)
			{
				String[] bookIdArgs = new String[] { "" + pUserID, "" + pPageCount.getFolioID(), "" + pBookId };
				sqlitedb.updateWithOnConflict("PageTrackingTable", cv,
						"userID=? AND folioID=? AND BookId=?",
						bookIdArgs, SQLiteDatabase.CONFLICT_IGNORE);
			}
			else
			{
				sqlitedb.insertWithOnConflict("PageTrackingTable", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			}

		}
		catch (Exception e)
		{
			// Only an exception yields false. An ignored conflict still reports success.
			bIsSuccess = false;
			e.printStackTrace();
		}
		finally
		{
			if (pageTackingCursor != null && !pageTackingCursor.isClosed())
			{
				pageTackingCursor.close();
			}
		}
		return bIsSuccess;
	}

	public boolean deleteCFIDReadingData(long bid, long uid)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean isReadingTimeDeleted = false;
		try
		{
			String sqlRawQuery = "DELETE from CFIDReadingTime where BookID=" + bid + " and UserID = " + uid;
			db.execSQL(sqlRawQuery);
			isReadingTimeDeleted = true;
		}
		catch (Exception pE)
		{
			pE.printStackTrace();
		}
		// True means the DELETE ran without error, even if no rows matched.
		return isReadingTimeDeleted;
	}

}
