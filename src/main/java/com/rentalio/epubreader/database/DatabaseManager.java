/*
 * Each method borrows a database from the single EpubDatabaseHelper of the process-wide instance,
 * runs raw SQL or ContentValues against it, and turns cursors into value objects or JSON arrays.
 * Most user content lives in UGCData, where the type column picks the kind: 2 highlight, 3 pen
 * stroke, 4 bookmark, 5 fill-in answer, 6 other drawing and 7 text annotation. Each row's mode N,
 * M or D is mirrored into status by getStatusForMode, and isSynced 0 marks the row as pending
 * upload. Local edits write isSynced 0, getUGCData and getUGCDataPagenated collect those rows,
 * updateServerIDForUGCData then stores the server id with isSynced 1, and deleteMarkedUGCData
 * purges synced rows marked D; the updateUGCDataFromServer family writes incoming rows as already
 * synced. Many methods close the database or the whole helper when they finish, so the next call
 * reopens it through getWritableDatabase or getReadableDatabase.
 */
package com.rentalio.epubreader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.rentalio.bookreader.views.link.ScormVO;
import com.rentalio.commons.Constants.Constants;
import com.rentalio.commons.datamodel.IBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.datamodel.UserChapterVO;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.HexValidator;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.CFIContentVO;
import com.rentalio.customui.datamodel.CFIItemVO;
import com.rentalio.customui.datamodel.CommentsVO;
import com.rentalio.customui.datamodel.FetchTeacherAnnotationVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.customui.datamodel.SearchItemVO;
import com.rentalio.customui.datamodel.UserVO;
import com.rentalio.customui.interfaces.IClass;
import com.rentalio.commons.listener.IUgc;
import com.rentalio.customui.interfaces.IUser;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.database.datamodels.FecthCollaborationDataVO;
import com.rentalio.database.datamodels.UserClassVO;
import com.rentalio.database.datamodels.UserSettingVO;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.EpubConstants;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.epubreader.fixedepubreader.enums.BOOK_TYPE;
import com.rentalio.epubreader.fixedepubreader.enums.BookState;
import com.rentalio.service.datamodel.UGCFetchResponseObject;

import analytics.PageTrackEntry;
import app.database.EpubDatabaseHelper;
import imaging.CoverImageUtils;
import model.ChapterItem;
import model.GlossaryItem;
import model.OverlayItem;
import resource.BookResource;
import search.SearchTextDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reader's local SQLite store, opened through EpubDatabaseHelper: the book catalogue and each
 * book's content index, user content (UGCData rows by type and the older Bookmark and Highlight
 * tables), page tracking and analytics, reading time per CFI, SCORM activity and user settings.
 * One instance per process, from getInstance.
 */
public class DatabaseManager implements EpubConstants
{
	/**
	 * The one helper every method asks for a database. Several methods call db.close() or
	 * dbHelper.close() in their finally blocks, so a SQLiteDatabase taken from here can be closed
	 * by the next call and should not be kept across calls.
	 */
	private final EpubDatabaseHelper dbHelper;
	/**
	 * Created on the first getInstance call and then handed to every caller, so the Context and
	 * helper of that first call stay in use for the life of the process.
	 */
	private static DatabaseManager instance;
	/**
	 * The first caller's context, set by the constructor. Bookmark reads (R.bool), ScormVO objects
	 * and the highlight colours (R.string) use it.
	 */
	Context context;
	/**
	 * Static text written by decompressString (the decoded result) and by isCompressed (the raw
	 * input when it fails to decompress); whichever call ran last, from any thread, decides its
	 * value.
	 */
	private static String databaseName;

	/**
	 * Opens the database once up front through getDatabase(1). A SQLiteException there is only
	 * printed, so construction still succeeds, and later getWritableDatabase or
	 * getReadableDatabase calls try to open the database again.
	 */
	private DatabaseManager(Context context)
	{
		this.context = context;
		dbHelper = new EpubDatabaseHelper(this.context);
		try
		{
			dbHelper.getDatabase(1);
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on the class, so two threads racing on the first call cannot build two helpers.
	 * Once the instance exists, the context argument of later calls is ignored; for example a
	 * second call from another Activity still gets the instance bound to the first caller's
	 * context.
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
	 * Looks up the chapter id stored on bookmark rows (type 4, not marked D) whose
	 * bookmarkChapterName equals the given name. DISTINCT can return several ids when rows
	 * disagree, and the loop keeps the last one read. It returns 0 when nothing matches or the
	 * query fails. getAllBookMark uses it to give each chapter group its id.
	 */
	private int getBookmarkChapterID(final String chaperName, final long uid, final long bid)
	{

		int chapterID = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try
		{
			// User and book ids are numbers and are placed in the SQL text, while the chapter name
			// is bound as a parameter. String.valueOf turns a null name into the text null, which
			// then matches only rows holding that exact text.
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
	 * Serialises the highlight's share list into the sharedWith layout that prepareHighlight,
	 * prepareHighlightUGC and getAllNoteDataForCollabService read back. For example share ids 5
	 * and 9 give {"receivers":[{"id":5},{"id":9}]} in the iteration order of getUserShareColl, and
	 * an empty collection gives {"receivers":[]}.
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

		// jReceivers is created before the loop, so when getUserShareColl is null the swallowed
		// exception leaves the empty object, and the text {} is returned.
		return jReceivers.toString();
	}

	/**
	 * Returns true when the text parses as either a JSON object or a JSON array. For example a
	 * plain colour such as FF0000 gives false, while {"backgroundColor":"FF0000"} gives true.
	 * prepareHighlightUGC and cursorToAnnotations use it to tell a bare colour string from a
	 * colour wrapped in JSON.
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
	 * Maps a row's mode letter to the status text sent with user content: null, empty, the text
	 * NULL or N give NEW, M gives UPDATE and D gives DELETE, all compared case-insensitively. Any
	 * other letter gives null, which ContentValues then stores as SQL NULL in the status column.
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
	 * Reverses the server's encoding of compressed metadata: Base64 to bytes, gunzip, then UTF-8
	 * text. Null or empty input returns null without touching databaseName. Input that is not gzip
	 * data throws IOException from GZIPInputStream, and text that is not valid Base64 throws
	 * IllegalArgumentException from Base64.decode.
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
		// Copies the inflated stream in 1024-byte chunks until read reports -1 at the end of the
		// stream, so output of any length is collected.
		while ((len = gzipInputStream.read(buffer)) != -1)
		{
			byteArrayOutputStream.write(buffer, 0, len);
		}

		gzipInputStream.close();
		byteArrayOutputStream.close();
		// The decoded text is stored in the static databaseName field as well as being returned on
		// the next line.
		databaseName = byteArrayOutputStream.toString("UTF-8");
		return byteArrayOutputStream.toString("UTF-8");
	}

	/**
	 * Reports whether decompressString succeeds on the input. Only IOException is caught, so null
	 * or empty input, which decompressString returns as null without throwing, yields true, and
	 * text that is not valid Base64 lets the IllegalArgumentException escape to the caller.
	 */
	public static boolean isCompressed(String compressedString)
	{
		try
		{
			decompressString(compressedString);
		}
		catch (IOException e)
		{
			// On failure the raw input itself is recorded in databaseName.
			databaseName = compressedString;
			return false;
		}
		return true;
	}

	/**
	 * A cheaper test than isCompressed: it decodes the Base64 but only compares the first two
	 * bytes with the gzip header, without inflating anything. updateUGCDataFromServer uses it to
	 * decide whether pen metadata must go through decompressString before URL decoding.
	 */
	public static boolean isGzipCompressed(String compressedString)
	{
		if (compressedString == null || compressedString.length() == 0)
		{
			return false;
		}
		try
		{
			byte[] gzipBytes = Base64.decode(compressedString, Base64.DEFAULT);

			// Fewer than two decoded bytes cannot hold the two-byte gzip header, so such input is
			// reported as not compressed.
			if (gzipBytes.length < 2)
			{
				return false;
			}

			// Check the GZIP magic number
			int magic = (0x00ff & gzipBytes[0]) | ((gzipBytes[1] << 8) & 0xff00);

			// The two header bytes are combined little-endian: 0x1f followed by 0x8b gives 0x1f |
			// 0x8b00 = 0x8b1f, the value of GZIPInputStream.GZIP_MAGIC. The masks drop the sign
			// bits Java adds when a negative byte is widened or shifted.
			return magic == GZIPInputStream.GZIP_MAGIC;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	/**
	 * Inserts one pen stroke or other drawing as a new UGCData row marked unsynced, so the next
	 * getUGCData upload includes it. When faclrd is false and the colour contains '#', the first
	 * character of the colour is dropped on the passed object itself, e.g. #FF0000 becomes FF0000.
	 * Returns the new row id, or -1 when the insert clashes with an existing row or anything
	 * throws, including a null mPentoolVO.
	 */
	public long addPenMarkers(PentoolVO mPentoolVO, long bid, long uid, boolean faclrd)
	{
		long updatedID = -1;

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
			// ugcData starts empty for drawings; the stroke itself travels in metadata as the
			// pentool JSON that parsePentoolFromJson reads back.
			values.put("ugcData", "");
			values.put("pageId", mPentoolVO.getPageID());
			values.put("metadata", mPentoolVO.getpentoolData());
			values.put("UserID", uid);
			values.put("createdOn", mPentoolVO.getDateTime());
			values.put("id", mPentoolVO.getUGCID());
			values.put("isSynced", 0);
			values.put("isPentool", mPentoolVO.ismPentool() ? 1 : 0);
			// Pen strokes are stored as type 3 with isPentool 1, and everything else as type 6
			// with isPentool 0, matching the filters of getAllPenMarkersByPage and
			// getAllProtractorsByPage.
			if (mPentoolVO.ismPentool())
			{
				values.put("type", "3");

			}
			else
			{
				values.put("type", "6");
			}
			// doneClicked starts at 0, so getNonSyncedPenCollections lists the stroke until
			// updatePenmarks sets doneClicked to 1 for its page.
			values.put("doneClicked", 0);
			values.put("mode", mPentoolVO.getMode());
			values.put("issubmit", 0);
			values.put("lastSyncedOn", "");
			values.put("bookID", bid);
			values.put("createdbyme", mPentoolVO.isCreatedbyME() ? 1 : 0);
			values.put("folioID", mPentoolVO.getFolioID());
			values.put("status", getStatusForMode(mPentoolVO.getMode()));


			// CONFLICT_IGNORE makes a clash on a unique constraint return -1 instead of throwing,
			// leaving the existing row untouched.
			updatedID = db.insertWithOnConflict("UGCData", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return updatedID;
	}

	/**
	 * Runs a SELECT and reports whether it produced at least one row. Any failure, including
	 * invalid SQL, is swallowed and reported as false. The methods that apply server data use it
	 * to choose between insert and update for each incoming record.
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

	/**
	 * Removes a bookmark from the older Bookmark table by user, chapter, book and folio, with the
	 * folio id bound as a parameter. It returns true whenever the statement runs, even if no row
	 * matched, and closes the database afterwards.
	 */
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

	/**
	 * Deletes one row of the older Highlight table by its local _id. Like deleteBookMarkOLD it
	 * reports success even when no row matched, and it closes the database.
	 */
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

	/**
	 * Removes the catalogue row for this book and user; the UserID column of Books is filled in by
	 * insertUserBookMapping. Afterwards the whole helper is closed, not just this database handle.
	 */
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
			dbHelper.close();
		}

	}

	/**
	 * Purges rows marked D that the server has already acknowledged (isSynced 1), in both UGCData
	 * and the older Bookmark table. Rows marked D but still unsynced stay, so getUGCData keeps
	 * offering them for upload. Errors are ignored and the database is closed.
	 */
	public void deleteMarkedUGCData(long uid, long bid)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try
		{
			db.execSQL("DELETE FROM UGCData WHERE UserID=" + uid + " AND isSynced=1 AND bookID=" + bid + " AND mode='D'");

			db.execSQL("DELETE FROM Bookmark WHERE user_id=" + uid + " AND isSynced=1 AND hl_book_id=" + bid + " AND mode='D'");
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
		// An answer counts as pending when it is type 5, not yet submitted, and its userinput is
		// neither a single space (the blanked value written by deleteOrUpdateFIBToDB) nor the text
		// Select. Under SQL rules a NULL userinput fails both != tests, so such rows are not
		// counted.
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
			// The loop body only sets the flag, so the result is true as soon as one row exists;
			// walking the remaining rows changes nothing.
			if (cursor.moveToFirst())
			{
				do
				{
					returnVal = true;
				}
				while (cursor.moveToNext());
			}

			// The pen query runs only when onlyActivity is true and onlyPentool is false; then
			// unsubmitted, non-deleted pen strokes also make the result true. For example
			// onlyActivity true with onlyPentool true checks answers only.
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

	/**
	 * Reports whether the folio has any fill-in rows (type 5) for this user and book. With
	 * rndmMode false only unsubmitted rows count; with rndmMode true the issubmit test is dropped
	 * and submitted rows count too. The database is closed afterwards.
	 */
	public boolean checkForFIBDropDownData(long uid, long bookId, String folioID, boolean rndmMode)
	{
		boolean returnVal = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String query = "";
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
			// String.valueOf turns a null folio id into the text null, so the bound parameter is
			// never null.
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

	/**
	 * Gives the same answer as checkForFIBDropDownData with rndmMode true: any type 5 row on the
	 * folio, submitted or not, makes it true. The database is closed afterwards.
	 */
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

	/**
	 * Clears the page's fill-in answers in two steps. First a DELETE removes this folio's
	 * unsubmitted type 5 rows that also pass the isSynced test in the SQL. Then each link in
	 * arList that already has a server id and is not submitted is rewritten by
	 * deleteOrUpdateFIBToDB as a blank, modified, unsynced row, so the clearing reaches the
	 * server. arList must not be null, and the returned flag reflects only the delete.
	 */
	public boolean clearFibDataPerPage(long userId, long bookId, boolean isCreatedByMe, String folioId, ArrayList<LinkVO> arList)
	{
		boolean bIsSuccess = false;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String query = "";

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
			// deleteOrUpdateFIBToDB asks the helper for a new writable database, so the loop below
			// still works after this close.
			db.close();
		}

		// Links without a server id are skipped here because the DELETE above already removed
		// their local rows.
		for (LinkVO linkVo : arList)
		{
			if (linkVo.getUGCID() != 0 && !linkVo.IsSubmitted())
			{
				deleteOrUpdateFIBToDB(linkVo, userId, bookId);
			}
		}

		return bIsSuccess;
	}

	/**
	 * Works like clearFibDataPerPage, but isIndividual decides the delete: false removes every
	 * type 5 row on the folio whatever its sync state, while true keeps the isSynced test. Links
	 * in pFinalFIBs with a server id are then blanked through deleteOrUpdateFIBToDB whether
	 * submitted or not; a null or empty pFinalFIBs skips that step.
	 */
	public boolean clearIndividualFibDataPerPage(long uid, long bookId, String folioId, ArrayList<LinkVO> pFinalFIBs, boolean isIndividual)
	{
		boolean bIsSuccess = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String query = "";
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
				// Unlike clearFibDataPerPage, the submitted state of a link is not checked here.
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
	 * It only reads and deletes nothing: it returns the page's pen strokes (type 3, isPentool 1,
	 * not marked D) oldest first by createdOn, each built by parsePentoolFromCursor.
	 * getAllPenMarkersByPage runs the same query with the same handling.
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
					// A createdbyme of 0 turns the created-by-me flag off; any other value leaves
					// the PentoolVO as parsePentoolFromCursor built it.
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

	/**
	 * Upserts the page-tracking row keyed by user, book and folio: a SELECT decides whether the
	 * existing row is updated or a new one inserted. Each call stamps lastSyncedOn with
	 * Utils.getDateTime, resets timeSpent to 0 and copies the per-page highlight and note counters
	 * from the ChapterItem, replacing earlier values rather than adding to them. It returns false
	 * only when something throws.
	 */
	public boolean addUpdatePageTrackingData(long pUserID, long pProfileId, ChapterItem pPageCount, long pBookId,
			String pOpenTimeStamp)
	{
		boolean bIsSuccess = true;
		Cursor pageTackingCursor = null;

		try
		{
			// The folio id is bound as text, while user and book ids are placed in the SQL as
			// numbers.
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

			// A count above zero means this triple already has a row. CONFLICT_IGNORE on both
			// paths turns a constraint clash into a silent no-op that is still reported as
			// success.
			if (pageTackingCursor != null && pageTackingCursor.getCount() > 0)
			{
				String[] bookIdArgs = new String[] { "" + pUserID, "" + pPageCount.getFolioID(), "" + pBookId };
				sqlitedb.updateWithOnConflict("PageTrackingTable", cv,
						"userID=? AND folioID=? AND BookId=?",
						bookIdArgs, SQLiteDatabase.CONFLICT_IGNORE);
			}
			else
			{
				// A new row gets the same values as an update would write, so first and later
				// visits look the same except for the row's existence.
				sqlitedb.insertWithOnConflict("PageTrackingTable", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			}

		}
		catch (Exception e)
		{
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

	/**
	 * Drops every reading-time row of this book and user, whatever its CFID; the database is left
	 * open.
	 */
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
		return isReadingTimeDeleted;
	}

    /**
     * Physically deletes this user's type 1 and type 2 rows for the book, synced or not, so no D
     * rows are left for upload. Only SQLiteException is caught; the statement is compiled and
     * executed once.
     */
    public boolean deleteNotesHighlightsData(long userID, long bookID) {

        SQLiteStatement sqLiteStatement;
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

    /**
     * Removes one piece of user content in the way its sync state requires. A row the server knows
     * (UGCID above 0) is kept and rewritten with the object's mode, the matching status and
     * isSynced 0, so the next upload tells the server. A row never uploaded (UGCID 0 or less) is
     * deleted by localId. For example mode D with UGCID 512 leaves a row with status DELETE, while
     * UGCID 0 removes the row.
     */
    public synchronized boolean deleteORUpdateUGCData(IUgc IUgc, long userID, long bookId) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {

            try {

                // A server id above 0 is the sign that the row has been uploaded at least once,
                // see updateServerIDForUGCData.
                if (IUgc.getUGCID() > 0) {
                    ContentValues contentValues;

                    contentValues = new ContentValues();
                    contentValues.put("createdOn", IUgc.getDateTime());
                    contentValues.put("id", IUgc.getUGCID());
                    contentValues.put("isSynced", 0);
                    contentValues.put("mode", IUgc.getMode());
                    contentValues.put("status", getStatusForMode(IUgc.getMode()));
                    // The row is matched by server id, user and book, so a row of another user or
                    // book with the same id is not touched.
                    db.updateWithOnConflict("UGCData", contentValues, "id=? AND UserID=? AND bookID=?", new String[]{String.valueOf(IUgc.getUGCID()), String.valueOf(userID), String.valueOf(bookId)}, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    // The local delete matches localId only, with no user or book filter.
                    db.delete("UGCData", "localId=?", new String[]{IUgc.getLocalID() + ""});
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Blanks one fill-in answer so the server sees it cleared: userinput and ugcData become a
     * single space, metadata the escaped space, mode M with status UPDATE, and issubmit and
     * isSynced 0. A link without a server id gets a new row; otherwise every row with this linkID,
     * user and book is updated. It returns 1 in every case, and database errors are only printed.
     */
    public synchronized long deleteOrUpdateFIBToDB(LinkVO fibvo, long userId, long bookId) {
        try {
            ContentValues values = new ContentValues();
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
                // UGCID 0 means the answer never reached the server, so a row is inserted instead
                // of updated.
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
     * Deletes every page-tracking row of this user and book. Only SQLiteException is caught.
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

    /**
     * Soft-deletes every pen stroke of the book: the rows stay but become mode D, status DELETE
     * and isSynced 0, so getUGCData uploads the deletions. deleteMarkedUGCData removes them once
     * updateServerIDForUGCData has marked them synced, and meanwhile the read queries skip them
     * because they filter on mode != 'D'.
     */
    public boolean deletePenData(long userID, long bookID) {

        SQLiteStatement sqLiteStatement;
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

    /**
     * Removes a text annotation row outright by localId, without leaving a D row for upload. It
     * returns false only when the delete throws, and it closes the database.
     */
    public synchronized boolean deleteTextAnnotation(long localId) {
        SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
        try {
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
        // The local id is matched together with the user, so another user's row with the same
        // localId stays. True is returned even when no row matched.
        SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
        try {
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

    /**
     * Removes this user's rows on the pen's folio whose ugcData equals the pen's colour, which is
     * bound as a parameter; String.valueOf turns a null colour into the text null.
     */
    public boolean deleteTransparentPenMarkers(PentoolVO pentoolVO, long userId) {
        SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
        try {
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

    /**
     * A physical delete by localId for any IUgc, with no user or book filter, that closes the
     * database afterwards.
     */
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
        // Chapter groups come from DISTINCT bookmarkChapterName over non-deleted type 4 rows. Each
        // group's bookmarks come from loadBookmarks, which also appends them to subBookMarkList,
        // and its id comes from getBookmarkChapterID. A failure part way returns the groups built
        // so far, still sorted.
        ArrayList<UserChapterVO> userBookmarkList = new ArrayList<>();
        ArrayList<BookMarkVO> subBookMarkList = new ArrayList<>();
        Cursor cursorForGettingAllBookmarks = null;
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
                    // Positions are numbered 1, 2, 3 in query order before the sort below, so
                    // after sorting the positions follow query order, not list order.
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
            // Groups are ordered by chapter id ascending. Collections.sort is stable, so groups
            // with equal ids keep their query order; for example ids 7, 2, 7 end as 2, 7, 7, with
            // the two sevens in their original order.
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
        // Reads the older Bookmark table: one item per distinct chapter name, chapter id and folio
        // among non-deleted rows, numbered from 1 in query order. A failure returns the items read
        // so far.
        ArrayList<ChapterItem> userBookmarkList = new ArrayList<>();
        ArrayList<BookMarkVO> subBookMarkList = new ArrayList<>();
        Cursor cursorForGettingAllBookmarks = null;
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

        // Lists every non-deleted bookmark (type 4) of the book newest first, turning each row's
        // escaped metadata JSON into chapter, colour, page and path fields.
        ArrayList<BookMarkVO> userBookmarkList = new ArrayList<>();
        ArrayList<BookMarkVO> subBookMarkList = new ArrayList<>();
        Cursor cursorForGettingAllBookmarks = null;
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
                        // A null metadata becomes [], which is a JSON array, so new JSONObject
                        // throws below. The inner catch prints it, and the bookmark is still added
                        // with only its column fields set.
                        if (strJsonHL == null)
                            strJsonHL = "[]";
                        JSONObject mDataJSONobj;
                        try {
                            mDataJSONobj = new JSONObject(strJsonHL);
                            if (mDataJSONobj.length() > 0) {
                                // Without ChapterId the row's pageId stands in as the chapter id.
                                if (mDataJSONobj.has("ChapterId")) {
                                    bookMarkObject.setChapterID(mDataJSONobj.getInt("ChapterId"));
                                } else {
                                    bookMarkObject.setChapterID(pageID);
                                }
                                if (mDataJSONobj.has("ChapterName")) {
                                    bookMarkObject.setChaptername(mDataJSONobj.getString("ChapterName"));
                                }
                                if (mDataJSONobj.has("color")) {
                                    bookMarkObject.setBookmarkColor(mDataJSONobj.getString("color"));
                                } else {
                                    // Rows saved without a colour get this fixed default.
                                    bookMarkObject.setBookmarkColor("#E94E87");
                                }
                                // Fixed-layout page numbers are one-based chapter ids: ChapterId 4
                                // gives the text 5.
                                bookMarkObject.setPageNoFixedEpub(String.valueOf(bookMarkObject.getChapterID() + 1));
                                if (mDataJSONobj.has("idref")) {
                                    // insertBookMark stores the whole bookmark path JSON as a
                                    // string under idref, so it is parsed a second time here and
                                    // cut down to its start and end values. Rows that hold start
                                    // and end at the top level take the branch below instead.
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
                                    // positionIdentifier, when present, is the CFI location
                                    // written by insertBookMark or updateBookMark.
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
            if (cursorForGettingAllBookmarks != null
                    && !cursorForGettingAllBookmarks.isClosed())
                cursorForGettingAllBookmarks.close();
        }
        return userBookmarkList;
    }

    /**
     * Exports the older Bookmark table in the JSON shape of UGCData uploads: type 4, server id
     * from ugcID, local id from bookmarkid, pageId from chapter_id, escaped metadata with
     * ChapterName and ChapterId, and status from the mode letter. Rows marked D are included,
     * since the query has no mode filter. Any error ends the loop and returns the records built so
     * far.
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
                    // getStatusForMode turns the stored mode letter into NEW, UPDATE or DELETE for
                    // the server.
                    String status = getStatusForMode(cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("mode")));
                    JSONObject mDataJSON = new JSONObject();
                    mDataJSON.put("ChapterName", cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("chapter_name")));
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
                    mainJson.put("metadata", Utils.escapeString(mDataJSON.toString()));
                    mainJson.put("lastSyncedOn", cursorForGettingAllBookmarks.getString(cursorForGettingAllBookmarks.getColumnIndex("lastSyncedOn")));
                    // isSynced is read as text and compared with 1, so only the value 1 gives
                    // true.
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

    /**
     * Builds the user's shelf from the join of UsersAndBooksMapping, Users and Books, so a book
     * appears only when all three rows exist. Each row becomes a BookVO: flags are integer columns
     * read as above 0, optional columns are copied only when not NULL, and the class list JSON
     * goes through parseClassList.
     */
    public ArrayList<IBook> getAllBooksByUserID(long userID) {

        ArrayList<IBook> book_list = new ArrayList<>();

        BookVO iBook;
        SQLiteDatabase db;
        String SELECT_BOOK_BY_USER_ID_QUERY = "SELECT Books.BookId,"
                + "Books.ISBN,"
                + "Books.Title,"
                + "Books.Description,"
                + "Books.Author,"
                + "Books.Prepacked,"
                + "Books.isEncrypt,"
                + "Books.PreviousVersion,"
                + "Books.UpdatedVersion,"
                + "Books.PreviewUrl,"
                + "Books.bookThumbnail,"
                + "Books.MaxNumOfHighlights,"
                + "Books.MaxNumWords,"
                + "Books.BookType,"
                + "Books.BookDictID,"
                + "Books.BookReadItemID,"
                + "Books.BookFileSize,"
                + "Books.BookAssetType,"
                + "Books.mode,"
                + "Books.Source,"
                + "Books.filepath,"
                + "Books.bookPageCount,"
                + "Books.bookCollectionType,"
                + "Books.bookCollectionTitle,"
                + "Books.bookCollectionId,"
                + "Books.bookCollectionThumbnail,"

                + "Books.CopyrightYear,"
                + "Books.SeriesTitle,"
                + "Books.direction,"
                + "Books.locale,"
                + "Books.ARLevel,"
                + "Books.LexileMeasure,"
                + "Books.showFolio,"
                + "Books.InterestLevel,"
                + "Books.PublisherName,"
                + "Books.metaDataPages,"
                + "UsersAndBooksMapping.BookUserClassAssociated,"
                + "UsersAndBooksMapping.BookDownloaded,"
                + "UsersAndBooksMapping.BookUgcChangedStatus,"
                + "UsersAndBooksMapping.BookClassLIST,"
                + "UsersAndBooksMapping.BookChapterAccessList,"
                + "UsersAndBooksMapping.bookState"
                + " FROM UsersAndBooksMapping INNER JOIN Users ON (UsersAndBooksMapping.UserID = Users.UserID) INNER JOIN Books ON (UsersAndBooksMapping.BookId = Books.BookId) WHERE Users.UserID=" + userID;

        db = dbHelper.getWritableDatabase();

        Cursor mCursor = null;

        try {
            mCursor = db.rawQuery(SELECT_BOOK_BY_USER_ID_QUERY, null);
            while (mCursor.moveToNext()) {
                iBook = new BookVO();

                // bookState holds the BookState name written by insertUserBookMapping or
                // updateBookStateIntoUserMappingTable. valueOf throws for text that is not such a
                // name, and the outer catch then stops the loop, returning the books built so far.
                iBook.setCurrentState(BookState.valueOf(mCursor.getString(mCursor
                        .getColumnIndex("bookState"))));
                iBook.setBookID(mCursor.getLong(mCursor
                        .getColumnIndex("BookId")));
                iBook.setBookISBN(mCursor.getString(mCursor
                        .getColumnIndex("ISBN")));
                iBook.setBookTitle(mCursor.getString(mCursor
                        .getColumnIndex("Title")));
                iBook.setDescription(mCursor.getString(mCursor
                        .getColumnIndex("Description")));
                iBook.setAuthorName(mCursor.getString(mCursor
                        .getColumnIndex("Author")));
                iBook.setDictionaryId(mCursor.getString(mCursor
                        .getColumnIndex("BookDictID")));
                iBook.setReadItemId(mCursor.getString(mCursor
                        .getColumnIndex("BookReadItemID")));
                iBook.setBookFileSize(mCursor.getString(mCursor
                        .getColumnIndex("BookFileSize")));
                // No category is read from these tables, so every book gets category 0.
                iBook.setCategoryID(0L);
                iBook.setPreviewUri(mCursor.getString(mCursor
                        .getColumnIndex("PreviewUrl")));
                iBook.setThumbURI(mCursor.getString(mCursor
                        .getColumnIndex("bookThumbnail")));
                // Integer flag columns become booleans by testing for a value above 0, so any
                // positive number counts as true.
                iBook.setBookDownloaded(
                        (mCursor.getInt(mCursor.getColumnIndex("BookDownloaded")) > 0)
                                ? true
                                : false);
                iBook.setBookEncrypt(
                        (mCursor.getInt(mCursor.getColumnIndex("isEncrypt")) > 0)
                                ? true
                                : false);
                iBook.setUgcChangedStatus((mCursor.getInt(mCursor
                        .getColumnIndex("BookUgcChangedStatus")) > 0) ? true
                        : false);
                iBook.setPrepackedBook((mCursor.getInt(mCursor
                        .getColumnIndex("Prepacked")) > 0) ? true
                        : false);

                iBook.setPreviousBookVersion(mCursor.getString(mCursor
                        .getColumnIndex("PreviousVersion")));
                iBook.setUpdatedBookVersion(mCursor.getString(mCursor
                        .getColumnIndex("UpdatedVersion")));

                iBook.setClassAssociated((mCursor.getInt(mCursor
                        .getColumnIndex("BookUserClassAssociated")) > 0) ? true
                        : false);

                // Whether the book package is on the device is not stored; it is checked again on
                // each read from the ISBN and the book id.
                iBook.setPhysicalPackageAvailable(com.rentalio.commons.utils.Utils.checkPhysicalZipFile(iBook.getBookISBN(), iBook.getBookID() + ""));

                // getBookType compares case-insensitively and falls back to DEFAULT for unknown
                // text.
                iBook.setBookType(
                        getBookType(mCursor.getString(mCursor
                                .getColumnIndex("BookType"))));

                iBook.setClassJsonList(mCursor.getString(mCursor
                        .getColumnIndex("BookClassLIST")));
                iBook.setBookChapterAccess(mCursor.getString(mCursor
                        .getColumnIndex("BookChapterAccessList")));
                // Optional columns are copied only when not NULL, so a NULL leaves the BookVO's
                // own default in place instead of writing null into it.
                if (!mCursor.isNull(mCursor.getColumnIndex("BookAssetType"))) {
                    iBook.setBookAssetType(mCursor.getString(mCursor
                            .getColumnIndex("BookAssetType")));
                }
                if (!mCursor.isNull(mCursor.getColumnIndex("filepath"))) {
                    iBook.setBookFilePath(mCursor.getString(mCursor
                            .getColumnIndex("filepath")));
                }
                if (!mCursor.isNull(mCursor.getColumnIndex("mode"))) {
                    iBook.setBookMode(mCursor.getString(mCursor
                            .getColumnIndex("mode")));
                }
                if (!mCursor.isNull(mCursor.getColumnIndex("Source"))) {
                    iBook.setBookSource(mCursor.getString(mCursor
                            .getColumnIndex("Source")));
                }
                if (!mCursor.isNull(mCursor.getColumnIndex("bookPageCount"))) {
                    iBook.setBookPages(mCursor.getInt(mCursor
                            .getColumnIndex("bookPageCount")));
                }
                if (!mCursor.isNull(mCursor.getColumnIndex("bookCollectionId"))) {
                    iBook.setBookCollectionID(mCursor.getInt(mCursor
                            .getColumnIndex("bookCollectionId")));
                }
                if (!mCursor.isNull(mCursor.getColumnIndex("bookCollectionType"))) {
                    iBook.setBookCollectionType(mCursor.getString(mCursor
                            .getColumnIndex("bookCollectionType")));
                }
                if (!mCursor.isNull(mCursor.getColumnIndex("bookCollectionTitle"))) {
                    iBook.setBookCollectionTitle(mCursor.getString(mCursor
                            .getColumnIndex("bookCollectionTitle")));
                }
                if (!mCursor.isNull(mCursor.getColumnIndex("bookCollectionThumbnail"))) {
                    iBook.setBookCollectionThumbnail(mCursor.getString(mCursor
                            .getColumnIndex("bookCollectionThumbnail")));
                }

                if (!mCursor.isNull(mCursor.getColumnIndex("CopyrightYear"))) {
                    iBook.setCopyRightYear(mCursor.getString(mCursor
                            .getColumnIndex("CopyrightYear")));
                }
                if (!mCursor.isNull(mCursor.getColumnIndex("SeriesTitle"))) {
                    iBook.setSeriesTitle(mCursor.getString(mCursor
                            .getColumnIndex("SeriesTitle")));
                }
                if (!mCursor.isNull(mCursor.getColumnIndex("direction"))) {
                    iBook.setDirection(mCursor.getString(mCursor
                            .getColumnIndex("direction")));

                }
                if (!mCursor.isNull(mCursor.getColumnIndex("locale"))) {
                    iBook.setLanguage(mCursor.getString(mCursor
                            .getColumnIndex("locale")));

                }
                if (!mCursor.isNull(mCursor.getColumnIndex("ARLevel"))) {
                    iBook.setARLevel(mCursor.getString(mCursor
                            .getColumnIndex("ARLevel")));

                }
                if (!mCursor.isNull(mCursor.getColumnIndex("LexileMeasure"))) {
                    iBook.setLexileMeasure(mCursor.getString(mCursor
                            .getColumnIndex("LexileMeasure")));

                }
                if (!mCursor.isNull(mCursor.getColumnIndex("showFolio"))) {
                    iBook.setShowFolio((mCursor.getInt(mCursor
                            .getColumnIndex("showFolio")) > 0));

                }

                if (!mCursor.isNull(mCursor.getColumnIndex("InterestLevel"))) {
                    iBook.setInterestLevel(mCursor.getString(mCursor
                            .getColumnIndex("InterestLevel")));

                }
                if (!mCursor.isNull(mCursor.getColumnIndex("PublisherName"))) {
                    iBook.setPublisherName(mCursor.getString(mCursor
                            .getColumnIndex("PublisherName")));

                }

                if (!mCursor.isNull(mCursor.getColumnIndex("metaDataPages"))) {
                    iBook.setMetaDataPages(mCursor.getString(mCursor
                            .getColumnIndex("metaDataPages")));

                }


                parseClassList(mCursor, iBook);

                book_list.add(iBook);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The database is closed even on success, so later calls reopen it through the helper.
            db.close();
        }

        return book_list;
    }

    /**
     * Exports the older Highlight table as type 2 JSON records for upload. The note part (x, y,
     * Text, Comments) is added only when user_data is not empty, pageId is always 0, and the
     * important flag decides both the important field, Y or N, and the colour put into the escaped
     * metadata. Errors are swallowed and the records built so far are returned.
     */
    public JSONArray getAllHighlightForUGC(long user_id, long hlBookID) {
        JSONArray highlightArray = new JSONArray();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        String SELECT_ALL_HIGHLIGHTS_QUERY = "SELECT * FROM Highlight WHERE user_id="
                + user_id + " AND hl_book_id="+hlBookID;

        try {
            cursor = db.rawQuery(SELECT_ALL_HIGHLIGHTS_QUERY, null);

            if (cursor.moveToFirst()) {

                do {
                    String ugcType = getStatusForMode(cursor.getString(cursor
                            .getColumnIndex("mode")));
                    JSONObject highlightData = new JSONObject();
                    String userData = cursor.getString(cursor
                            .getColumnIndex("user_data"));
                    // A highlight without note text gets an empty ugcData object, since
                    // highlightData stays {}.
                    if (!TextUtils.isEmpty(userData)) {
                        highlightData.put("x", cursor.getString(cursor
                                .getColumnIndex("xPosition")));
                        highlightData.put("y", cursor.getString(cursor
                                .getColumnIndex("yPosition")));
                        highlightData.put("Text", userData);
                        // commentedBy must hold a JSON array, as written by insertHighlightOLD and
                        // updateHighlightOLD; otherwise the JSONException ends the export at this
                        // row.
                        highlightData.put("Comments", new JSONArray(cursor.getString(cursor
                                .getColumnIndex("commentedBy"))));

                    }

                    JSONObject metaDataObject = new JSONObject();
                    metaDataObject.put("createdOn", cursor.getString(cursor
                            .getColumnIndex("created_date_time")));
                    metaDataObject.put("ChapterName", cursor.getString(cursor
                            .getColumnIndex("chapter_name")));
                    metaDataObject.put("HighlightedText", cursor.getString(cursor
                            .getColumnIndex("highlight_text")));
                    metaDataObject.put("StartWordIndex", cursor.getInt(cursor
                            .getColumnIndex("start_word_id")));
                    metaDataObject.put("EndWordIndex", cursor.getInt(cursor
                            .getColumnIndex("end_word_id")));
                    metaDataObject.put("IsImportant", Utils.Donullcheck(cursor.getString(cursor
                            .getColumnIndex("important"))));

                    JSONObject highlightObject = new JSONObject();
                    highlightObject.put("id", cursor.getString(cursor
                            .getColumnIndex("ugcID")));
                    highlightObject.put("localId",cursor.getString(cursor
                            .getColumnIndex("_id")));
                    // The older table keeps no page id that is exported here, so every record
                    // carries pageId 0.
                    highlightObject.put("pageId", 0);
                    highlightObject.put("folioID", cursor.getString(cursor
                            .getColumnIndex("folioID")));
                    highlightObject.put("type", "2");
                    highlightObject.put("ugcData", Utils.escapeString(highlightData.toString()));
                    highlightObject.put("createdOn", cursor.getString(cursor
                            .getColumnIndex("created_date_time")));
                    highlightObject.put("status", ugcType);
                    if (Utils.Donullcheck(cursor.getString(cursor
                            .getColumnIndex("important"))) == 1) {
                        highlightObject.put("important", "Y");
                        metaDataObject.put("color", "#FC5454");
                    } else {
                        highlightObject.put("important", "N");
                        metaDataObject.put("color", "#D17D00");
                    }
                    highlightObject.put("metadata", Utils.escapeString(metaDataObject.toString()));
                    highlightObject.put("lastSyncedOn", cursor.getString(cursor.
                            getColumnIndex("lastSyncedOn")));
                    highlightObject.put("createdBy", cursor.getString(cursor.
                            getColumnIndex("createdBy")));
                    highlightObject.put("isSynced", cursor.getString(cursor.
                            getColumnIndex("isSynced")).equalsIgnoreCase("1"));
                    highlightObject.put("sharedWith", cursor.getString(cursor.
                            getColumnIndex("sharedWith")));

                    highlightArray.put(highlightObject);

                } while (cursor.moveToNext());
            }
        } catch (JSONException e) {
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();

        }

        return highlightArray;

    }

    /**
     * Collects sharing changes still to be sent: synced highlights (type 2) with
     * sharedDataSyncStatus 0 and a non-empty sharedWith. Each becomes an object with ugcID and the
     * receivers array taken from the stored {"receivers":[...]} text. updateHighlightAfterCollabs
     * later sets the status to 1 for the ids that were sent.
     */
    public JSONArray getAllNoteDataForCollabService(long user_id, long book_id) {
        JSONArray noteArray = new JSONArray();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        String SELECT_ALL_HIGHLIGHTS_QUERY = "SELECT * FROM UGCData"
                + " WHERE UserID=" + user_id
                + " AND isSynced = 1 AND type = 2 AND bookID = " + book_id +
                " AND sharedDataSyncStatus = 0;";
        try {
            cursor = db.rawQuery(SELECT_ALL_HIGHLIGHTS_QUERY, null);

            if (cursor.moveToFirst()) {
                do {
                    String ugcID = cursor.getString(cursor
                            .getColumnIndex("id")); // UGCid from DB

                    String sharedWith = cursor.getString(cursor.
                            getColumnIndex("sharedWith"));
                    // Rows with empty sharedWith are skipped, so a highlight shared with nobody
                    // sends nothing.
                    if (!TextUtils.isEmpty(sharedWith)) {
                        JSONObject highlightObject = new JSONObject();
                        highlightObject.put("ugcID", ugcID);
                        highlightObject.put("receivers", new JSONObject(sharedWith).getJSONArray("receivers"));
                        noteArray.put(highlightObject);
                    }
                } while (cursor.moveToNext());
            }
        } catch (JSONException e) {
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return noteArray;
    }

    /**
     * Loads the page's pen strokes: type 3 with isPentool 1, not marked D, oldest first by
     * createdOn.
     */
    public ArrayList<PentoolVO> getAllPenMarkersByPage(long userID, String folioID, long hlBookID) {
        ArrayList<PentoolVO> pen_list = new ArrayList<>();
        PentoolVO pentoolVO;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor mCursor = null;

        String SELECT_PENTOOL_BY_USER_ID_QUERY = "SELECT * FROM UGCData"
                + " WHERE UserID=" + userID + " AND mode != 'D' "
                + " AND type = 3 AND folioID= ?"
                + " AND isPentool = 1" + " AND bookID=" + hlBookID
                + " ORDER BY createdOn;";

        try {
            // The folio id is bound; user and book ids are numbers placed in the SQL text.
            mCursor = db.rawQuery(SELECT_PENTOOL_BY_USER_ID_QUERY, new String[]{String.valueOf(folioID)});
            if (mCursor.moveToFirst()) {
                do {
                    pentoolVO = parsePentoolFromCursor(mCursor);
                    if (mCursor.getInt(mCursor.getColumnIndex("createdbyme")) == 0)
                        pentoolVO.setCreatedbyME(false);
                    if (pentoolVO != null)
                        pen_list.add(pentoolVO);

                } while (mCursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }


        return pen_list;
    }

    /**
     * Works like getAllPenMarkersByPage, but for the type 6 rows with isPentool 0 that
     * addPenMarkers writes for drawings that are not pen strokes.
     */
    public ArrayList<PentoolVO> getAllProtractorsByPage(long userID, String folioID, long hlBookID) {
        ArrayList<PentoolVO> pen_list = new ArrayList<>();
        PentoolVO pentoolVO;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor mCursor = null;

        String SELECT_PROTRACTOR_BY_USER_ID_QUERY = "SELECT * FROM UGCData"
                + " WHERE UserID=" + userID + " AND mode != 'D' "
                + " AND type = 6 AND folioID= ?"
                + " AND isPentool = 0" + " AND bookID=" + hlBookID
                + " ORDER BY createdOn;";

        try {
            mCursor = db.rawQuery(SELECT_PROTRACTOR_BY_USER_ID_QUERY, new String[]{String.valueOf(folioID)});
            if (mCursor.moveToFirst()) {
                do {
                    pentoolVO = parsePentoolFromCursor(mCursor);
                    if (mCursor.getInt(mCursor.getColumnIndex("createdbyme")) == 0)
                        pentoolVO.setCreatedbyME(false);

                    if (pentoolVO != null)
                        pen_list.add(pentoolVO);

                } while (mCursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }
        return pen_list;
    }

    /**
     * Returns every Search row of the book in table order. pageName fills both the chapter name
     * and the EPUB chapter id, and tocName fills both the TOC title and the EPUB chapter title.
     */
    public synchronized ArrayList<SearchItemVO> getAllSearchList(long book_id_val) {
        Cursor mCursor = null;
        ArrayList<SearchItemVO> searchItemsVO = new ArrayList<SearchItemVO>();

        String SELECT_SEARCH_BY_BOOK_ID_QUERY = "SELECT * FROM Search"
                + " WHERE bookID = " + book_id_val;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            mCursor = db.rawQuery(SELECT_SEARCH_BY_BOOK_ID_QUERY, null);
            if (mCursor.moveToFirst()) {
                do {
                    SearchItemVO searchItem = new SearchItemVO();

                    // pageNum and displayNum are read as text; insertEncryptedSearch stores both
                    // as 0.
                    searchItem.set_pageNumber(mCursor.getString(mCursor
                            .getColumnIndex("pageNum")));
                    searchItem.set_pageTextData(mCursor.getString(mCursor
                            .getColumnIndex("pageText")));
                    searchItem.set_displayNumber(mCursor.getString(mCursor
                            .getColumnIndex("displayNum")));
                    searchItem.setChapterName(mCursor.getString(mCursor
                            .getColumnIndex("pageName")));
                    searchItem.setTocTitle(mCursor.getString(mCursor
                            .getColumnIndex("tocName")));
                    searchItem.setChapterTitleEpub(mCursor.getString(mCursor
                            .getColumnIndex("tocName")));
                    searchItem.setChapterIdEpub(mCursor.getString(mCursor
                            .getColumnIndex("pageName")));

                    searchItemsVO.add(searchItem);
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }

        return searchItemsVO;
    }


    /**
     * Uses the same mapping as getAllSearchList, but DISTINCT over the selected columns folds rows
     * that repeat the same values into one, and the method is not synchronized.
     */
    public ArrayList<SearchItemVO> getAllSearchListEpub(
            long book_id_val) {
        Cursor mCursor = null;
        ArrayList<SearchItemVO> searchItemsVO = new ArrayList<SearchItemVO>();

        String SELECT_SEARCH_BY_BOOK_ID_QUERY = "SELECT DISTINCT "
                + "bookID, pageNum"
                + ", displayNum, "
                + "tocName, pageName"
                + ", pageText FROM Search"
                + " WHERE bookID = " + book_id_val;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            mCursor = db.rawQuery(SELECT_SEARCH_BY_BOOK_ID_QUERY, null);


            if (mCursor.moveToFirst()) {
                do {
                    SearchItemVO searchItem = new SearchItemVO();

                    searchItem.set_pageNumber(mCursor.getString(mCursor
                            .getColumnIndex("pageNum")));
                    searchItem.set_pageTextData(mCursor.getString(mCursor
                            .getColumnIndex("pageText")));
                    searchItem.set_displayNumber(mCursor.getString(mCursor
                            .getColumnIndex("displayNum")));
                    searchItem.setChapterName(mCursor.getString(mCursor
                            .getColumnIndex("pageName")));
                    searchItem.setTocTitle(mCursor.getString(mCursor
                            .getColumnIndex("tocName")));
                    searchItem.setChapterTitleEpub(mCursor.getString(mCursor
                            .getColumnIndex("tocName")));
                    searchItem.setChapterIdEpub(mCursor.getString(mCursor
                            .getColumnIndex("pageName")));

                    searchItemsVO.add(searchItem);

                } while (mCursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }

        return searchItemsVO;
    }


    //get all bookmarks of a user for a book
    public ArrayList<BookMarkVO> getAllbookmarks(long user_id_val, long book_id_val) {
        // Reads the older Bookmark table: non-deleted rows of this user and book, oldest first by
        // bookmarkdate.
        ArrayList<BookMarkVO> bookmarkItemVOArray = new ArrayList<>();
        String SELECT_ALL_BOOKMARKS_QUERY = "SELECT * FROM Bookmark"
                + " WHERE user_id = " + user_id_val +
                " AND hl_book_id =" + book_id_val
                + " AND mode != 'D' ORDER BY bookmarkdate ASC;";

        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery(SELECT_ALL_BOOKMARKS_QUERY, null);
            if (cursor.moveToFirst()) {
                do {
                    try {
                        BookMarkVO bookmarkItemVO = new BookMarkVO();
                        bookmarkItemVO.setLocalID(cursor.getInt(cursor
                                .getColumnIndex("bookmarkid")));
                        bookmarkItemVO.setBookmarkTitle(cursor.getString(cursor
                                .getColumnIndex("bookmarkname")));
                        // ugcID is parsed as an int; a NULL or non-numeric value throws, and the
                        // inner catch leaves just that bookmark out.
                        bookmarkItemVO.setUGCID(Integer.parseInt(cursor.getString(cursor
                                .getColumnIndex("ugcID"))));
                        bookmarkItemVO.setFolioID((cursor.getString(cursor
                                .getColumnIndex("folioID"))));

                        bookmarkItemVO.setBookmarkPageID(cursor.getInt(cursor
                                .getColumnIndex("pageID")));

                        // The chapter id here comes from the chapter_id column, not from metadata
                        // as in the UGCData readers.
                        bookmarkItemVO.setChapterID(cursor.getInt(cursor
                                .getColumnIndex("chapter_id")));
                        bookmarkItemVO.setChaptername(cursor.getString(cursor
                                .getColumnIndex("chapter_name")));

                        bookmarkItemVO.setMode((cursor.getString(cursor
                                .getColumnIndex("mode"))));
                        bookmarkItemVO.setDateTime((cursor.getString(cursor
                                .getColumnIndex("bookmarkdate"))));
                        bookmarkItemVOArray.add(bookmarkItemVO);


                    } catch (Exception e) {
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        return bookmarkItemVOArray;
    }

    public ArrayList<PageTrackEntry> getAnalayticsTrackingPages(long userId, long bookId) {
        // Locks on dbHelper rather than on this manager, so it excludes only other code that also
        // locks dbHelper, not the synchronized methods of this class.
        synchronized (dbHelper) {
            ArrayList<PageTrackEntry> pageTrackEntries = new ArrayList<PageTrackEntry>();
            Cursor cursor = null;
            String selectQuery = "SELECT * FROM PageTrackingTable WHERE userID = " + userId + " AND BookId = " + bookId;
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                cursor = db.rawQuery(selectQuery, null);
                // Each row becomes one entry with its folio, chapter, open time, time spent and
                // the counters written by addUpdatePageTrackingData.
                if (cursor.moveToFirst()) {
                    do {
                        PageTrackEntry entries = new PageTrackEntry();

                        entries.setFolioId(cursor.getString(cursor.getColumnIndex("folioID")));
                        entries.setLastSyncedOn(cursor.getString(cursor.getColumnIndex("lastSyncedOn")));
                        entries.setChapterId(cursor.getString(cursor.getColumnIndex("ChapterID")));
                        entries.setChapterName(cursor.getString(cursor.getColumnIndex("ChapterName")));
                        // Concatenating with an empty string turns a NULL OpenTimeStamp into the
                        // text null.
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
     * Returns the stored analyticdata text of every session row for this user and book, as saved
     * by saveAnalyticsData. Errors return what was read so far.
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
        Cursor cursor = db.query("BOOK", columns,
                "book_path=?", new String[]{bookPath},
                null, null, null);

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
            // The stored cover blob is decoded by CoverImageUtils at 120 by 160.
            bookVO.setCoverImg(CoverImageUtils.decodeCoverImage(coverImageBlob, 120, 160));
            bookVO.setBookFilePath(bookInfoPath);
            String bookType=cursor.getString(cursor.getColumnIndex("book_type"));
            // Only the type names EPUB, TEXT and HTML are mapped; any other stored text leaves the
            // BookVO's default type.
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

        // Lists non-deleted bookmarks (type 4) on one folio, oldest first. Metadata parsing
        // matches getAllBookMarkForToc except that idref is used only when it is not empty.
        String szQuery = "SELECT * FROM UGCData WHERE UserID"
                + "=" + userID + " AND mode != 'D' AND type = 4"
                + " AND folioID= ?" + " AND bookID" + "=" + bookV2ID
                + " ORDER BY createdOn;";

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            szCursor = db.rawQuery(szQuery, new String[]{String.valueOf(folioID)});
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
                        // Null metadata becomes [], which is not empty but is not a JSON object
                        // either, so the constructor throws, the catch logs the text, and the
                        // bookmark still goes on to the list.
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
                                    bookmark.setPageNoFixedEpub(String.valueOf(bookmark.getChapterID() + 1));
                                    if (json.has("ChapterName")) {
                                        bookmark.setChaptername(json.getString("ChapterName"));
                                    }

                                    if (json.has("color")) {
                                        bookmark.setBookmarkColor(json.getString("color"));
                                    } else {
                                        bookmark.setBookmarkColor("#E94E87");
                                    }


                                }
                            }
                        } catch (Exception e) {
                            Log.e("TAG", " Medat a : " + metadata);
                            e.printStackTrace();
                        }
                        try {
                            // When the ltpm_client boolean resource is true, the chapter name and
                            // id stored in the bookmarkChapterName and bookmarkChapterID columns
                            // replace those taken from metadata.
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

        // Works like getBookMarkOnPage but for the whole book, newest first. It also reads
        // CurrentTime and FileName from metadata, and it sets no default colour, so a bookmark
        // without a color key keeps the BookMarkVO default.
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
                                    // Unlike getBookMarkOnPage, an empty idref is not skipped
                                    // here; parsing it throws, and the catch leaves the metadata
                                    // fields after it unset for that bookmark while the bookmark
                                    // is still listed.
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
     * Returns the accumulated TotalTime for one CFID as stored, without the open session that
     * getTotalTimeSpentOfCFID adds; 0 when there is no row or the read fails.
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
                // Only the first matching row is read.
                totalTime = szCursor.getInt(szCursor.getColumnIndex("TotalTime"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalTime;
    }

    /**
     * Reads the CFIDCount stored by insertCFIJson for this CFID, user and book; 0 when absent.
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
     * Loads one SCORM record by id, or returns null when none exists.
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
                // cmicore must be JSON object text; if parsing fails, the catch returns the object
                // with only the id and class set.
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

	/**
	 * Returns all non-deleted highlights (type 2) of the book, newest first, converted by
	 * prepareHighlightUGC; the caller gets an empty list on error.
	 */
	public synchronized ArrayList<HighlightVO> getHighlight(long user_id, long book_id) {
		ArrayList<HighlightVO> _highlightArray = new ArrayList<HighlightVO>();
		String query = "SELECT * FROM UGCData WHERE UserID=" + user_id + " AND mode != 'D' AND type = 2" + " AND bookID=" + book_id
				+" ORDER BY createdOn DESC;";
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
			_highlightArray = prepareHighlightUGC(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return _highlightArray;
	}

	public synchronized ArrayList<HighlightVO> getHighlightByChapter(long book_id, long user_id, String chapter) {
		ArrayList<HighlightVO> _highlightArray = new ArrayList<HighlightVO>();
		// actionTaken != 'N' also drops rows whose actionTaken is NULL, because a comparison with
		// NULL is never true in SQL.
		String query = "SELECT * FROM UGCData WHERE UserID=" + user_id + " AND mode != 'D' AND actionTaken != 'N' AND type = 2" + " AND folioID= ? AND bookID=" + book_id
				+" ORDER BY createdOn;";
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, new String[]{String.valueOf(chapter)});
			_highlightArray = prepareHighlightUGC(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return _highlightArray;
	}
	/**
	 * The older-table counterpart of getHighlightByChapter, read from Highlight and converted by
	 * prepareHighlight.
	 */
	public synchronized ArrayList<HighlightVO> getHighlightByChapterOLD(long book_id, long user_id, String chapter) {
		ArrayList<HighlightVO> _highlightArray = new ArrayList<HighlightVO>();
		String query = "SELECT * FROM Highlight WHERE user_id=" + user_id + " AND mode != 'D' AND actionTaken != 'N'" + " AND folioID= ? AND hl_book_id=" + book_id
				+ " ORDER BY created_date_time;";
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, new String[]{String.valueOf(chapter)});
			_highlightArray = prepareHighlight(cursor);
		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return _highlightArray;
	}

	/**
	 * Finds highlights in the older table that cover exactly this start and end word in this
	 * chapter; a highlight that only overlaps the range does not match.
	 */
	public synchronized ArrayList<HighlightVO> getHighlightByID(int startWordID, int endWordID, long book_id, long user_id, int chapterID) {
		ArrayList<HighlightVO> _highlightArray = new ArrayList<HighlightVO>();
		String query = "SELECT * FROM Highlight WHERE user_id=" + user_id + " AND start_word_id=" + startWordID + " AND end_word_id=" + endWordID + " AND chapter_id=" + chapterID
				+ " AND mode != 'D' AND hl_book_id=" + book_id + " ORDER BY created_date_time;";
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
			_highlightArray = prepareHighlight(cursor);
		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return _highlightArray;
	}

	/**
	 * Looks up a UGCData row of any type and user by server id and returns the first one as a
	 * highlight.
	 */
	public synchronized HighlightVO getHighlightByUGCID(long iD) {
		ArrayList<HighlightVO>  _highlightArray = new ArrayList<HighlightVO>();
		String query = "SELECT * FROM UGCData WHERE id=" + iD + ";";
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
			_highlightArray = prepareHighlightUGC(cursor);
			// get(0) throws when nothing matched, and the catch turns that into the null returned
			// below.
			return _highlightArray.get(0);
		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return null;
	}

	/**
	 * COUNT yields a single row, so the loop reads one value: the number of older-table highlights
	 * of this user and book with actionTaken N.
	 */
	public synchronized int getHighlightCount(long user_id, long book_id) {
		int count = 0;
		String query = "SELECT COUNT(actionTaken) FROM Highlight WHERE user_id=" + user_id + " AND hl_book_id=" + book_id + " AND actionTaken = 'N';";
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					try {
						count = Integer.parseInt(cursor.getString(0));
					} catch (Exception e) {
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	/**
	 * Returns only the first unsynced SCORM row, or null when every row is synced. isSynced is not
	 * copied, so the object keeps its default for it.
	 */
	public ScormVO getOfflineScormData(){

		JSONArray jsonArray = new JSONArray();
		String query = "SELECT * FROM ActivityScorm WHERE isSynced =  " + 0 + "  ;";

		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		ScormVO scormVO  = null;
		try {
			cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst()) {

				scormVO =  new ScormVO(context);
				scormVO.setmSCO_ID(cursor.getLong(cursor.getColumnIndex("scormId")));
				scormVO.setmCLASS_ID(cursor.getString(cursor.getColumnIndex("classID")));

				String cmicore = cursor.getString(cursor.getColumnIndex("cmicore"));
				scormVO.setmCMICORE(new JSONObject(cmicore));
				scormVO.setmBOOK_ID(cursor.getLong(cursor.getColumnIndex("bookId")));
				scormVO.setmDEVICE_ID(cursor.getString(cursor.getColumnIndex("deviceID")));
				scormVO.setmDEVICE_TYPE(cursor.getString(cursor.getColumnIndex("deviceType")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return scormVO;
	}

	/**
	 * Returns the page's unsynced, non-deleted pen rows whose stroke JSON has DeletedPath true,
	 * which marks erase strokes.
	 */
	public ArrayList<PentoolVO> getDeletedPenByPage(long user_id, String folioID, long bookID) {
		ArrayList<PentoolVO> pentoolArray = new ArrayList<>();
		String query;
		query = "SELECT * FROM UGCData WHERE UserID=" + user_id + " AND mode != 'D' " + " AND type = 3 AND folioID= ? AND isPentool = 1 AND isSynced=0 AND bookID="
				+ bookID + " ORDER BY createdOn;";
		SQLiteDatabase secondarySDB = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = secondarySDB.rawQuery(query, new String[]{String.valueOf(folioID)});
			if (cursor.moveToFirst()) {
				do {
					PentoolVO pentoolVo = parsePentoolFromCursor(cursor);
					// Strokes without DeletedPath in their JSON parse with the flag false and are
					// left out.
					if (pentoolVo.isDeletePath()) {
						pentoolArray.add(pentoolVo);
					}
				} while (cursor.moveToNext());
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return pentoolArray;
	}

	/**
	 * Lists type 3 rows, with any isPentool value and any mode, whose doneClicked is still 0;
	 * updatePenmarks sets doneClicked to 1 per page. BookId here and bookID elsewhere name the
	 * same column, since SQLite column names are case-insensitive.
	 */
	public ArrayList<PentoolVO> getNonSyncedPenCollections(long userId, long bookId) {
		ArrayList<PentoolVO> penArrayList = new ArrayList<>();
		String query;
		query = "SELECT * FROM UGCData WHERE UserID = " + userId + " AND BookId = " + bookId + " AND type = 3 AND doneClicked = 0 ";
		SQLiteDatabase secondaryDB = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = secondaryDB.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					PentoolVO pentoolVo = parsePentoolFromCursor(cursor);
					// createdbyme 0 clears the created-by-me flag; other values leave the parsed
					// object as it is.
					int createdByme = cursor.getInt(cursor.getColumnIndex("createdbyme"));
					if (createdByme == 0) {
						pentoolVo.setCreatedbyME(false);
					}
					if (pentoolVo != null) {
						penArrayList.add(pentoolVo);
					}
				} while (cursor.moveToNext());
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return penArrayList;
	}

	/**
	 * Full-text search in the Search table. LIKE with % on both sides preselects pages, and
	 * SQLite's LIKE ignores ASCII case by default; then every occurrence on a page becomes its own
	 * result, carrying a snippet from getTextSnippet. The helper is closed when the cursor was
	 * open.
	 */
	public ArrayList<SearchItemVO> getSearchList(String searchedText,long bookId){
		ArrayList<SearchItemVO> searchedList = new ArrayList<>();
		String tempText, remainingFootprint;
		String searchQuery = "SELECT * FROM Search WHERE BookId = " + bookId + " AND pageText LIKE ?";
		Cursor cursor = null;
		try {
			// The search text is bound inside the pattern, so a % or _ typed by the user acts as a
			// LIKE wildcard.
			cursor = dbHelper.getReadableDatabase().rawQuery(searchQuery, new String[]{"%" + searchedText + "%"});
			if(cursor.moveToFirst()){
				do{
					if(cursor.getString(cursor.getColumnIndex("pageText")).toLowerCase().contains(searchedText.toLowerCase())){
						String pageText = cursor.getString(cursor.getColumnIndex("pageText"));
						tempText = pageText;
						// Worked example: for a 30-character page containing the word twice,
						// getTextSnippet returns the whole text because it is too short to trim,
						// the cut after it leaves an empty string, and the loop stops after one
						// result. On long pages each pass drops the text up to the end of the
						// snippet just added, so the next pass finds the next occurrence after it.
						while(tempText.toLowerCase().contains(searchedText.toLowerCase())){
							SearchItemVO searchItem = new SearchItemVO();
							searchItem.set_pageNumber(cursor.getString(cursor.getColumnIndex("pageNum")));
							searchItem.set_pageTextData(getTextSnippet(tempText,searchedText,50,50));
							searchItem.set_displayNumber(cursor.getString(cursor.getColumnIndex("displayNum")));
							searchItem.setChapterName(cursor.getString(cursor.getColumnIndex("pageName")));
							searchItem.setTocTitle(cursor.getString(cursor.getColumnIndex("tocName")));
							searchedList.add(searchItem);
							// The snippet is searched for again, case-insensitively, because its
							// match carries the user's spelling of the search text, not the
							// page's.
							remainingFootprint = searchItem.get_pageTextData();
							// Continue from the page text that follows the snippet just added
							tempText = tempText.substring(tempText.toLowerCase().indexOf(remainingFootprint.toLowerCase()) + remainingFootprint.length());
						}
					}
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				dbHelper.close();
			}
		}
		return searchedList;
	}

	/**
	 * Returns the text annotations (type 7) of one folio that are not marked D, built by
	 * cursorToAnnotations.
	 */
	public synchronized ArrayList<CustomAnnotationsVO> getTextAnnotations(long book_id, long user_id, String folioID) {
		ArrayList<CustomAnnotationsVO> _annotationArray = new ArrayList<CustomAnnotationsVO>();
		String query = "SELECT * FROM ugcData WHERE UserID=" + user_id + " AND bookID=" + book_id + " AND mode != 'D' AND type = 7 AND folioID= ? ;";
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, new String[]{String.valueOf(folioID)});
			_annotationArray = cursorToAnnotations(cursor);
		} catch (Exception e) {
			Log.d("AnnotationEx5", "" + e);
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return _annotationArray;
	}

	/**
	 * Gives the total reading time of one CFID including a session still open. StartTime 0 means
	 * no open session, as saveCFIDReadingTime writes when it closes one, and then the stored
	 * TotalTime is returned. Otherwise the seconds between StartTime and the EndTime written by
	 * updateCFIDReadingTime are added; for example TotalTime 120 with a 90-second open span gives
	 * 210. No row gives 0.
	 */
	public int getTotalTimeSpentOfCFID(long book_id, long user_id, String CFID) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		try {

			String query = "SELECT * FROM CFIDReadingTime WHERE UserID=" + user_id + " AND BookID=" + book_id + " AND CFID= ?";
			Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(CFID)});
			if (cursor.moveToFirst()) {
				String startTime = cursor.getString(cursor.getColumnIndex("StartTime"));
				String stopTime = cursor.getString(cursor.getColumnIndex("EndTime"));
				int totalTime = cursor.getInt(cursor.getColumnIndex("TotalTime"));

				// The text 0, not an empty value, is the closed-session marker.
				if ("0".equals(startTime)) {
					return totalTime;
				}
				totalTime = totalTime + (int) Utils.getTimeSpentInSecond(startTime, stopTime);
				return totalTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Builds the upload batch: every unsynced row of this user and book, whatever its type or
	 * mode, as a JSON object with ids, escaped ugcData and metadata, status, and important as Y or
	 * N. isMathView is 1 when the column is 1, when the type text is EE, or when the type is 7.
	 * Errors return the records built so far.
	 */
	public JSONArray getUGCData(long user_id, long book_id) {
		JSONArray ugcDataArray = new JSONArray();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		try {
			String query = "SELECT * FROM UGCData WHERE UserID=" + user_id + " AND bookID=" + book_id + " AND isSynced=0";
			Cursor cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					JSONObject jsonRequest = new JSONObject();
					String ugcData = cursor.getString(cursor.getColumnIndex("ugcData"));
					String metaData = cursor.getString(cursor.getColumnIndex("metadata"));
					int localID = cursor.getInt(cursor.getColumnIndex("localId"));
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					String createdOn = cursor.getString(cursor.getColumnIndex("createdOn"));
					String folioID = cursor.getString(cursor.getColumnIndex("folioID"));
					// important is read as an int; 1 gives Y, and anything else, including NULL or
					// empty text, gives N.
					String important = cursor.getInt(cursor.getColumnIndex("important")) == 1 ? "Y" : "N";
					String status = cursor.getString(cursor.getColumnIndex("status"));
					int pageId = cursor.getInt(cursor.getColumnIndex("pageId"));
					// The type column is read both as an int and as text; the text form is what is
					// compared with EE.
					boolean FIB = cursor.getInt(cursor.getColumnIndex("isMathView")) == 1 || cursor.getString(cursor.getColumnIndex("type")).equalsIgnoreCase("EE") || type == 7;
					String isMathView = FIB ? "1" : "0";

					jsonRequest.put("id", id);
					jsonRequest.put("localId", localID);
					jsonRequest.put("ugcData", ugcData);
					jsonRequest.put("type", type);
					jsonRequest.put("createdOn", createdOn);
					jsonRequest.put("metadata", metaData);
					jsonRequest.put("folioID", folioID);
					jsonRequest.put("pageId", pageId);
					jsonRequest.put("status", status);
					jsonRequest.put("important", important);
					jsonRequest.put("isMathView",isMathView);
					Log.d("FIB", "getUGCData: "+isMathView);
					ugcDataArray.put(jsonRequest);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

		}
		return ugcDataArray;
	}

	/**
	 * Returns the same rows as getUGCData split into pages of at most maxItemInPage records;
	 * isMathView here comes from the column alone. For example with a maximum of 2, five rows give
	 * pages of 2, 2 and 1 records and four rows give 2 and 2; no rows give an empty list.
	 */
	public ArrayList<JSONArray> getUGCDataPagenated(long user_id, long book_id, int maxItemInPage) {
		ArrayList<JSONArray> ugcDataOfPages = new ArrayList<>();
		JSONArray ugcDataArray = new JSONArray();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		try {
			int index = 0;
			String query = "SELECT * FROM UGCData WHERE UserID=" + user_id + " AND bookID=" + book_id + " AND isSynced=0";
			Cursor cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {

					// A full page is handed over just before the next record is added, so the last
					// page is still open when the loop ends and is added after it.
					if(index == maxItemInPage){
						ugcDataOfPages.add(ugcDataArray);
						ugcDataArray = new JSONArray();
						index = 0;
					}
					JSONObject jsonRequest = new JSONObject();
					String ugcData = cursor.getString(cursor.getColumnIndex("ugcData"));
					String metaData = cursor.getString(cursor.getColumnIndex("metadata"));
					int localID = cursor.getInt(cursor.getColumnIndex("localId"));
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					String createdOn = cursor.getString(cursor.getColumnIndex("createdOn"));
					String folioID = cursor.getString(cursor.getColumnIndex("folioID"));
					String important = cursor.getInt(cursor.getColumnIndex("important")) == 1 ? "Y" : "N";
					String status = cursor.getString(cursor.getColumnIndex("status"));
					int pageId = cursor.getInt(cursor.getColumnIndex("pageId"));
					// Unlike getUGCData, the EE type and type 7 do not raise isMathView here.
					int isMathView = cursor.getInt(cursor.getColumnIndex("isMathView"));

					jsonRequest.put("id", id);
					jsonRequest.put("localId", localID);
					jsonRequest.put("ugcData", ugcData);
					jsonRequest.put("type", type);
					jsonRequest.put("createdOn", createdOn);
					jsonRequest.put("metadata", metaData);
					jsonRequest.put("folioID", folioID);
					jsonRequest.put("pageId", pageId);
					jsonRequest.put("status", status);
					jsonRequest.put("important", important);
					jsonRequest.put("isMathView", String.valueOf(isMathView));
					ugcDataArray.put(jsonRequest);
					index++;
				} while (cursor.moveToNext());
				if(ugcDataArray.length() <= maxItemInPage){
					ugcDataOfPages.add(ugcDataArray);
				}
			}
		} catch (Exception e) {
		}

		return ugcDataOfPages;
	}

    /**
     * Retrieves the user settings stored for the given user.
     *
     * @return UserSettingVO
     */
    public UserSettingVO getUserSettings(long userID) {
        // Reads the first settings row of the user into a new UserSettingVO; flags stored as 1 or
        // 0 are read back as == 1. With no row the object keeps its defaults, and the database is
        // closed afterwards.
        UserSettingVO userSettingVO = new UserSettingVO();

        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            String sql = "SELECT * " + " FROM UsersSettings WHERE UserID=" + userID;
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                userSettingVO.setBookshelfClientLogoUrl(cursor.getString(cursor.getColumnIndex("client_logoURL")));
                userSettingVO.setBookshelfInstituteLogoUrl(cursor.getString(cursor.getColumnIndex("institute_logoURL")));
                // pentool_colors must be JSON array text; otherwise the exception stops the copy
                // here, and the object comes back with only the two logo URLs set.
                userSettingVO.setPenColors(new JSONArray(cursor.getString(cursor.getColumnIndex("pentool_colors"))));
                userSettingVO.setBookShelfBookshelfBack(cursor.getString(cursor.getColumnIndex("bookshelf_back")));
                userSettingVO.setBookShelfDownloadedArea(cursor.getString(cursor.getColumnIndex("bookshelf_downloaded_Area")));
                userSettingVO.setBookShelfFontColor(cursor.getString(cursor.getColumnIndex("bookshelf_font_color")));
                userSettingVO.setBookShelfFooter(cursor.getString(cursor.getColumnIndex("bookshelf_footer")));
                userSettingVO.setBookShelfHeader(cursor.getString(cursor.getColumnIndex("bookshelf_header")));
                userSettingVO.setBookShelfIconsColor(cursor.getString(cursor.getColumnIndex("bookshelf_icons_color")));
                userSettingVO.setBookShelfPoweredByKitaboo(cursor.getString(cursor.getColumnIndex("bookshelf_poweredByKitaboo")));
                userSettingVO.setBookShelfSubHeader(cursor.getString(cursor.getColumnIndex("bookshelf_sub_header")));
                userSettingVO.setBookShelfUsertxt(cursor.getString(cursor.getColumnIndex("usertxt")));


                userSettingVO.setIsAnalyticsEnabled(cursor.getInt(cursor.getColumnIndex("analytic_enable")) == 1);
                userSettingVO.setIsAutoLogOffEnabled(cursor.getInt(cursor.getColumnIndex("auto_logoff_enable")) == 1);

                userSettingVO.setmNewBookShelfEnable(cursor.getInt(cursor.getColumnIndex("new_bookshelf_enable")) == 1);
                userSettingVO.setmOldBookShelfEnable(cursor.getInt(cursor.getColumnIndex("old_bookshelf_enable")) == 1);


                userSettingVO.setmBookmarkEnable(cursor.getInt(cursor.getColumnIndex("bookmark_enable")) == 1);


                userSettingVO.setIsHighlightEnabled(cursor.getInt(cursor.getColumnIndex("highlight_enable")) == 1);
                userSettingVO.setIsNoteEnabled(cursor.getInt(cursor.getColumnIndex("note_enable")) == 1);
                userSettingVO.setIsPenEnabled(cursor.getInt(cursor.getColumnIndex("pentool_enable")) == 1);
                userSettingVO.setIsSearchEnabled(cursor.getInt(cursor.getColumnIndex("search_enable")) == 1);
                userSettingVO.setIsTeacherPenToolReviewEnabled(cursor.getInt(cursor.getColumnIndex("teacher_review_enable")) == 1);
                userSettingVO.setIsStudentReviewEnabled(cursor.getInt(cursor.getColumnIndex("student_review_enable")) == 1);
                userSettingVO.setIsUgcShareEnabled(cursor.getInt(cursor.getColumnIndex("sharing_enable")) == 1);
                userSettingVO.setHighlightStudentStudentEnable(cursor.getInt(cursor.getColumnIndex("highlight_s_s_enable")) == 1);
                userSettingVO.setHighlightTeacherStudentEnable(cursor.getInt(cursor.getColumnIndex("highlight_t_s_enable")) == 1);
                userSettingVO.setNoteStudentStudentEnable(cursor.getInt(cursor.getColumnIndex("note_s_s_enable")) == 1);
                userSettingVO.setNoteTeacherStudentEnable(cursor.getInt(cursor.getColumnIndex("note_t_s_enable")) == 1);


                userSettingVO.setReaderMenuIconsColor(cursor.getString(cursor.getColumnIndex("reader_menu_icons_color")));
                userSettingVO.setReaderPanelSelection(cursor.getString(cursor.getColumnIndex("reader_panel_selection")));
                userSettingVO.setReaderMenuSelection(cursor.getString(cursor.getColumnIndex("reader_menu_selection")));
                userSettingVO.setReaderPanelHeader(cursor.getString(cursor.getColumnIndex("reader_panel_header")));
                userSettingVO.setReaderMenuNote(cursor.getString(cursor.getColumnIndex("reader_menu_note")));
                userSettingVO.setReaderTabSelection(cursor.getString(cursor.getColumnIndex("reader_tab_selection")));
                userSettingVO.setReaderFont(cursor.getString(cursor.getColumnIndex("reader_font")));
                userSettingVO.setReaderFooter(cursor.getString(cursor.getColumnIndex("reader_footer")));
                userSettingVO.setReaderSecondColoumn(cursor.getString(cursor.getColumnIndex("reader_second_coloumn")));
                userSettingVO.setReaderPoweredByKitaboo(cursor.getString(cursor.getColumnIndex("reader_poweredByKitaboo")));
                userSettingVO.set_reader_bookmark_selected_color(cursor.getString(cursor.getColumnIndex("reader_bookmark")));

            }
        } catch (Exception e) {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        } finally {
            db.close();
        }

        return userSettingVO;
    }


    /**
     * Inserting Book Info in Database
     *
     * @param bookData BookVO
     * @return long row id of the inserted book, or 0 on failure
     */
    public synchronized long insertBookInfo(BookVO bookData) {
        // Writes the book description row keyed by _id, which getBookInfo and isBookInited find by
        // book_path. insertOrThrow makes a duplicate _id throw, which the catch turns into the 0
        // result; a null book type fails the same way. The database is closed afterwards.
        long result = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("_id", bookData.getBookID());
            // The enum name is stored, which getBookInfo maps back for EPUB, TEXT and HTML.
            values.put("book_type", bookData.getBookType().name());
            values.put("book_title", (bookData.getBookTitle() == null) ? "" : bookData.getBookTitle());
            values.put("book_author", bookData.getAuthorName());
            values.put("book_publisher", bookData.getPublisher());
            values.put("book_isbn", bookData.getBookISBN());
            values.put("book_language", bookData.getLanguage());
            values.put("book_image", bookData.getCoverImg());
            values.put("book_path", bookData.getBookFilePath());
            result = db.insertOrThrow("BOOK", null, values);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return result;
    }

    /**
     * Inserting BookMark in Database
     *
     * @param bookMarkData BookMarkVO
     * @param userId       long user id
     * @param bookID       long book id
     * @return long values of Book mark
     */
    public long insertBookMark(BookMarkVO bookMarkData, long userId, long bookID) {
        // Stores a bookmark as a type 4 UGCData row: the title goes escaped into ugcData, and the
        // location and chapter details into escaped metadata JSON, which getBookMarks and
        // getBookMarkOnPage parse. The chapter name and id also go into their own columns so
        // loadBookmarks and modifygetAllBookMark can group by them. Returns the row id, or -1 on a
        // clash or error.
        long result = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues bookMarkValues = new ContentValues();
            bookMarkValues.put("id", bookMarkData.getUGCID());
            // The type is stored as the integer 4, which the readers match with type = 4 or
            // type=4.
            bookMarkValues.put("type", Integer.parseInt("4"));
            bookMarkValues.put("pageId", bookMarkData.getBookmarkPageID());
            bookMarkValues.put("folioID", bookMarkData.getFolioID());
            bookMarkValues.put("createdOn", bookMarkData.getDateTime());
            bookMarkValues.put("isSynced", (bookMarkData.getSyncStatus()) ? 1 : 0);
            bookMarkValues.put("mode", bookMarkData.getMode());
            bookMarkValues.put("UserID", userId);
            bookMarkValues.put("bookID", bookID);
            bookMarkValues.put("status", getStatusForMode(bookMarkData.getMode()));
            bookMarkValues.put("lastSyncedOn", "");
            bookMarkValues.put("important", "");
            bookMarkValues.put("bookmarkChapterName", bookMarkData.getChaptername());
            bookMarkValues.put("bookmarkChapterID", bookMarkData.getChapterID());


            JSONObject bookmakMetaJson = new JSONObject();
            // idref is written only for a non-empty path that parses to a non-empty JSON object. A
            // path that is not JSON text throws, and so does a null path; either way the whole
            // insert returns -1.
            if (!bookMarkData.getBookmarkPath().isEmpty()) {
                if (new JSONObject(bookMarkData.getBookmarkPath()).length() > 0) {
                    bookmakMetaJson.put("idref", bookMarkData.getBookmarkPath());
                }
            }
            if (bookMarkData.getCFIBookMarkPath() != null && !bookMarkData.getCFIBookMarkPath().isEmpty()) {
                bookmakMetaJson.put("positionIdentifier", bookMarkData.getCFIBookMarkPath());
            }

            bookmakMetaJson.put("ChapterName", bookMarkData.getChaptername());
            // ChapterId in metadata is what the readers prefer over pageId when they work out the
            // chapter.
            bookmakMetaJson.put("ChapterId", bookMarkData.getChapterID());
            bookmakMetaJson.put("FileName", bookMarkData.getFileName());
            bookmakMetaJson.put("CurrentTime", bookMarkData.getCurrentTime());
            bookmakMetaJson.put("color", bookMarkData.getBookmarkColor());
            bookMarkValues.put("metadata", Utils.escapeString(bookmakMetaJson.toString()));
            bookMarkValues.put("ugcData", Utils.escapeString(bookMarkData.getBookmarkTitle())); // User Data
            result = db.insertWithOnConflict("UGCData", null, bookMarkValues, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    /**
     * Inserting BookMark in Database
     *
     * @param bookMarkData BookMarkVO
     * @param userId       long user id
     * @param bookID       long book id
     * @return long values of Book mark
     */
    public long insertBookMarkOLD(BookMarkVO bookMarkData, long userId, long bookID) {
        // The older-table counterpart of insertBookMark: columns instead of metadata JSON, always
        // unsynced, -1 on a clash or error.
        long result = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues bookMarkValues = new ContentValues();
            bookMarkValues.put("bookmarkname", bookMarkData.getBookmarkTitle());
            bookMarkValues.put("pageID", bookMarkData.getBookmarkPageID());
            bookMarkValues.put("user_id", userId);
            bookMarkValues.put("bookmarkdate", bookMarkData.getDateTime());
            bookMarkValues.put("chapter_id", bookMarkData.getChapterID());
            bookMarkValues.put("chapter_name", bookMarkData.getChaptername());
            bookMarkValues.put("isSynced", 0);
            bookMarkValues.put("mode", bookMarkData.getMode());
            bookMarkValues.put("ugcID", bookMarkData.getUGCID());
            bookMarkValues.put("lastSyncedOn", "");
            bookMarkValues.put("hl_book_id", bookID);
            bookMarkValues.put("folioID", bookMarkData.getFolioID());
            result = db.insertWithOnConflict("Bookmark", null, bookMarkValues, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception e) {
            result = -1;
        }
        return result;
    }


    /**
     * Inserting CFI details in Database
     *
     * @param bookID   long book id
     * @param userId   long user id
     * @param cfIidref Choosen item details
     * @param cfIiValues Selected CFI content data
     * @param cfiddCount Selected CFI count
     * @return long result
     */
    public synchronized long insertCFIJson(long bookID, long userId, CFIItemVO cfIidref, CFIContentVO cfIiValues, int cfiddCount) {
        // Records a CFI entry with its count in CFIDDetails. CONFLICT_REPLACE deletes any row that
        // clashes on a unique constraint and inserts this one, so saving the same key again keeps
        // the latest count. Node is always empty, and the database is closed.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("BookID", bookID);
        contentValues.put("Idref",  cfIidref.getIdref());
        contentValues.put("Href",  cfIidref.getHref());
        contentValues.put("Node", "");
        contentValues.put("CFID", cfIiValues.getCFI());
        contentValues.put("UserID", userId);
        contentValues.put("CFIDCount", cfiddCount);
        long rowId = db.insertWithOnConflict("CFIDDetails", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return rowId;

    }


    /**
     * Insert Over-lay data in Database
     *
     * @param tocItem TOC Item view
     * @param bookId  book id
     */
    public synchronized void insertChapterOverlay(TableOfContent tocItem, long bookId) {
        // Writes one Overlay row per media overlay of each chapter, in overlayIds order, looking
        // each overlay up in overlayMap. There is no transaction: an exception, such as a
        // duplicate on insertOrThrow or an id missing from the map, stops the loop and keeps the
        // rows inserted before it.
        if (tocItem == null || tocItem.getChapterList() == null) {
            return;
        }
        ArrayList<TableOfContent.ChapterEntry> chapterList = tocItem.getChapterList();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            for (int id = 0; id < chapterList.size(); id++) {
                TableOfContent.ChapterEntry chapter = chapterList.get(id);
                if (chapter.overlayIds != null) {
                    for (int parid = 0; parid < chapter.overlayIds.size(); parid++) {
                        OverlayItem overlay = chapter.overlayMap.get(chapter.overlayIds.get(parid));
                        ContentValues overlayData = new ContentValues();
                        overlayData.put("overlay_book_id", bookId);
                        overlayData.put("overlay_chapter_idref", chapter.getIdref());
                        overlayData.put("overlay_parid", overlay.getParId());
                        overlayData.put("overlay_text", overlay.getText());
                        overlayData.put("overlay_audio", overlay.getAudio());
                        overlayData.put("overlay_clipstart", overlay.getClipStart());
                        overlayData.put("overlay_clipend", overlay.getClipEnd());

                        db.insertOrThrow("Overlay", null, overlayData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Inserting Encrypted Search data
     *
     * @param bookId        long book id
     * @param mSearchItemvo SearchItemVO
     * @return long entered data
     */
    public synchronized long insertEncryptedSearch(long bookId, SearchItemVO mSearchItemvo) {
        // Adds one chapter's search text unless the Search table already has a row with this book
        // and pageName; the existence check receives the chapter name in the place of its folioID
        // argument. pageNum and displayNum are stored as 0. Returns the new row id, or 0 when the
        // chapter is already present.
        long updatedValue = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!isSearchExistForBook(dbHelper.getReadableDatabase(), bookId, mSearchItemvo.getChapterName())) {
            ContentValues entries = new ContentValues();
            entries.put("bookID", bookId);
            entries.put("pageNum", 0);
            entries.put("displayNum", 0);
            entries.put("tocName", mSearchItemvo.getTocTitle());
            entries.put("pageName", mSearchItemvo.getChapterName());
            // Page text stored in the "$:$" separated form is decoded before it is saved
            if (mSearchItemvo.get_pageTextData().contains("$:$")) {
                // Text containing the $:$ separator is run through SearchTextDecoder.parse and
                // then decrypt before storing, so the Search table holds the decoded text that
                // LIKE can match.
                entries.put("pageText", SearchTextDecoder.decrypt(SearchTextDecoder.parse(mSearchItemvo.get_pageTextData())));
            } else {
                entries.put("pageText", mSearchItemvo.get_pageTextData());
            }
            updatedValue = db.insertOrThrow("Search", null, entries);
            db.close();
        }
        return updatedValue;
    }


    /**
     * Inserting GLossary Info into database
     * @param mGlossArray ArrayList<GlossaryItem> glossary data
     * @param bookId book id
     */
    public synchronized void insertGLossary(ArrayList<GlossaryItem> mGlossArray, long bookId) {
        // Inserts each glossary entry with insertOrThrow; the first failure stops the loop, and
        // earlier rows are kept since no transaction is used. The database is closed afterwards.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            for (GlossaryItem GlossaryItem : mGlossArray) {
                ContentValues glossaryData = new ContentValues();
                glossaryData.put("bm_book_id", bookId);
                glossaryData.put("glossary_id", GlossaryItem.getGlossaryId());
                glossaryData.put("term", GlossaryItem.getTerm());
                glossaryData.put("definition", GlossaryItem.getDefinition());
                glossaryData.put("audio", GlossaryItem.getAudio());
                glossaryData.put("video", GlossaryItem.getVideo());
                glossaryData.put("url", GlossaryItem.getUrl());
                glossaryData.put("pronunciation", GlossaryItem.getPronunciation());
                glossaryData.put("image", GlossaryItem.getImage());
                glossaryData.put("translation", GlossaryItem.getTranslation());

                db.insertOrThrow("Glossary", null, glossaryData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }


    /**
     * Insert Highlight data in database
     *
     * @param highlightData HighlightVO
     * @param bookId book id
     * @param userId user id
     * @return long result
     */
    public synchronized long insertHighlight(HighlightVO highlightData, long bookId, long userId) {
        // Writes a highlight as a type 2 UGCData row. metadata carries the keys
        // prepareHighlightUGC reads back (createdOn, ChapterName, ChapterId, HighlightedText,
        // StartWordIndex, EndWordIndex, IsImportant, backgroundColor, XPosition, YPosition), and
        // ugcData carries the attached note. Returns the new row id, or -1 on a clash or failure,
        // including a null note text.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            ContentValues highlightValues = new ContentValues();
            highlightValues.put("id", highlightData.getUGCID());
            highlightValues.put("type", Integer.parseInt("2"));
            highlightValues.put("pageId", highlightData.getPageID());
            highlightValues.put("folioID", highlightData.getFolioID());
            highlightValues.put("createdOn", highlightData.getDateTime());
            highlightValues.put("isSynced", highlightData.getSyncStatus() ? 1 : 0);
            // A Boolean put into ContentValues is stored by SQLite as 1 or 0, which getUGCData
            // reads back with getInt == 1.
            highlightValues.put("important", highlightData.isImportant());
            // createdBy holds the creator JSON from getCreatedByUserJsonData, or [] when the
            // highlight has no creator.
            highlightValues.put("createdBy", getCreatedByUserJsonData(highlightData));
            highlightValues.put("mode", highlightData.getMode());
            highlightValues.put("UserID", userId);
            highlightValues.put("bookID", bookId);
            highlightValues.put("status", getStatusForMode(highlightData.getMode()));
            highlightValues.put("color", highlightData.getColor());
            highlightValues.put("isNoteShared", highlightData.isNoteShared());


            JSONObject highlightMeta = new JSONObject();
            try {
                highlightMeta.put("createdOn", highlightData.getDateTime());
                highlightMeta.put("ChapterName", highlightData.getChapterName());
                highlightMeta.put("ChapterId", highlightData.getChapterId());
                highlightMeta.put("HighlightedText", highlightData.getHighlightedText());
                highlightMeta.put("StartWordIndex", highlightData.getStartWordId());
                highlightMeta.put("EndWordIndex", highlightData.getEndWordId());
                highlightMeta.put("IsImportant", highlightData.isImportant() ? 1 : 0);
                highlightMeta.put("backgroundColor", highlightData.getColor());
                highlightMeta.put("XPosition", String.valueOf(highlightData.getXPosition()));
                highlightMeta.put("YPosition", String.valueOf(highlightData.getYPosition()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            highlightValues.put("metadata", Utils.escapeString(highlightMeta.toString()));
            JSONObject noteData = new JSONObject();
            // Without note text ugcData becomes the escaped {}, which prepareHighlightUGC skips
            // because the object is empty.
            if (!highlightData.getNoteData().isEmpty()) {

                try {
                    noteData.put("x", highlightData.getX());
                    noteData.put("y", highlightData.getY());
                    noteData.put("Text", highlightData.getNoteData());
                    noteData.put("Comments", commentsToJson(highlightData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            highlightValues.put("ugcData", Utils.escapeString(noteData.toString())); // User Data
            // sharedWith uses the {"receivers":[...]} layout built by toReceiversJson.
            highlightValues.put("sharedWith", toReceiversJson(highlightData)); // receivers
            // sharedDataSyncStatus is the inverse of isSharedDataChanged: 0 marks a share list
            // still to be sent, the value getAllNoteDataForCollabService selects, and 1 means
            // nothing is pending.
            highlightValues.put("sharedDataSyncStatus", !highlightData.isSharedDataChanged() ? 1 : 0); // receivers changed status
            highlightValues.put("lastSyncedOn", "");
            highlightValues.put("actionTaken", highlightData.getActionTakenStatus());
            // A new highlight starts with an empty comment array.
            highlightValues.put("commentedBy", new JSONArray().toString());

            return db.insertWithOnConflict("UGCData", null, highlightValues, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Insert Highlight data in database
     *
     * @param highlightData HighlightVO
     * @param bookId book id
     * @param userId user id
     * @return long result
     */
    public synchronized long insertHighlightOLD(HighlightVO highlightData, long bookId, long userId) {
        // The older-table counterpart of insertHighlight, with each field in its own column
        // instead of metadata JSON and sharedDataSyncStatus always 0.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            ContentValues highlightValues = new ContentValues();
            highlightValues.put("chapter_id", highlightData.getChapterId());
            highlightValues.put("pageID", highlightData.getPageID());
            highlightValues.put("actionTaken", highlightData.getActionTakenStatus());
            highlightValues.put("lastSyncedOn", "");
            highlightValues.put("createdBy", getCreatedByUserJsonData(highlightData));
            highlightValues.put("isSynced", highlightData.getSyncStatus() ? 1 : 0);
            highlightValues.put("important", highlightData.isImportant());
            highlightValues.put("chapter_name", highlightData.getChapterName());
            highlightValues.put("mode", highlightData.getMode());
            highlightValues.put("ugcID", highlightData.getUGCID());
            highlightValues.put("hl_book_id", bookId);
            highlightValues.put("user_id", userId);
            highlightValues.put("commentedBy", new JSONArray().toString());
            highlightValues.put("color", highlightData.getColor());
            highlightValues.put("start_word_id", highlightData.getStartWordId());
            highlightValues.put("end_word_id", highlightData.getEndWordId());
            highlightValues.put("created_date_time", highlightData.getDateTime());
            highlightValues.put("highlight_text", highlightData.getHighlightedText());
            highlightValues.put("sharedWith", toReceiversJson(highlightData));
            // Note coordinates are stored as floats and read back by prepareHighlight with getInt,
            // which drops any fraction.
            highlightValues.put("xPosition", (float) highlightData.getX());
            highlightValues.put("yPosition", (float) highlightData.getY());
            highlightValues.put("user_data", highlightData.getNoteData());
            highlightValues.put("folioID", highlightData.getFolioID());
            highlightValues.put("isNoteShared", highlightData.isNoteShared());
            highlightValues.put("sharedDataSyncStatus", 0);

            return db.insertWithOnConflict("Highlight", null, highlightValues, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Inserts InlineURL data into database
     *
     * @param bookId Book ID
     * @param folioId Folio ID
     * @param pageID Page ID
     * @param linkID Link ID
     * @param inlineLink Inline URL link
     * @return Result as long value
     */
    public synchronized long insertInlineURL(long bookId, String folioId, int pageID, long linkID, String inlineLink) {
        // Stores an inline link URL for a link on a page. CONFLICT_REPLACE lets a clash on a
        // unique constraint replace the old row, and getInlineMarkupURL reads it back by link,
        // book, page and folio. Closes the database.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("book_id", bookId);
        contentValues.put("Folio_ID", folioId);
        contentValues.put("Page_ID", pageID);
        contentValues.put("linkID", linkID);
        contentValues.put("LINK_URL", inlineLink);
        long rowId = db.insertWithOnConflict("Inline_URLS", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return rowId;
    }

    public boolean insertOrUpdateBooks(ArrayList<IBook> bookslist) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SimpleArrayMap<Long, Boolean> existingBookMap = new SimpleArrayMap<>();
        Cursor cursor = null;
        try {
            // Only the ids are read; the existing rows' other columns play no part in the
            // decision.
            cursor = db.rawQuery("SELECT BookId FROM Books", null);
            if (cursor.moveToFirst()) {
                do {
                    // BookId is read as text and parsed as a long; a non-numeric id throws and
                    // ends this scan, leaving the map with the ids read so far.
                    long id = Long.parseLong(cursor.getString(cursor.getColumnIndex("BookId")));
                    existingBookMap.put(id, true);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        boolean insert;
        ArrayList<IBook> insertBookList = new ArrayList<>();
        ArrayList<IBook> updateBookList = new ArrayList<>();
        for (IBook book : bookslist) {
            insert = false;
            BookVO bookVO = (BookVO) book;
            for (int index = 0; index < existingBookMap.size(); index++) {
                long id = existingBookMap.keyAt(index);
                if (bookVO.getBookID() == id) {
                    insert = true;
                    break;
                }
            }

            if (insert) updateBookList.add(bookVO);
            else insertBookList.add(bookVO);
        }

        db.beginTransaction();

        SQLiteStatement insertStatement = db.compileStatement("INSERT INTO Books (BookId,ISBN,Title,Description,Author,Prepacked,PreviewUrl,bookThumbnail,PreviousVersion,UpdatedVersion,BookType,BookDictID,BookReadItemID,BookAssetType,Source,mode,filepath,bookPageCount,bookCollectionType,bookCollectionId,bookCollectionTitle,bookCollectionThumbnail,MaxNumOfHighlights,MaxNumWords,CopyrightYear,SeriesTitle,direction,locale,ARLevel,LexileMeasure,showFolio,InterestLevel,PublisherName,metaDataPages) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        SQLiteStatement updateStatement = db.compileStatement("UPDATE Books SET BookId = ? ,ISBN = ? ,Title = ? ,Description = ? ,Author = ? ,Prepacked = ? ,PreviewUrl = ? ,PreviousVersion = ? ,BookType = ? ,BookDictID = ? ,BookReadItemID = ? ,BookAssetType = ? ,Source = ? ,mode = ? ,filepath = ? ,bookPageCount = ? ,bookCollectionType = ? ,bookCollectionId = ? ,bookCollectionTitle = ? ,bookCollectionThumbnail = ? ,MaxNumOfHighlights = ? ,MaxNumWords = ?,CopyrightYear = ?,SeriesTitle = ?,direction = ?,locale = ?,ARLevel = ?,LexileMeasure = ?,showFolio = ?,InterestLevel = ?,PublisherName = ?,metaDataPages = ? WHERE BookId = ?");
        try {

            for (IBook book : bookslist) {

                // get returns null for an id that was not in Books, which selects the insert; the
                // map only ever holds true, so the else-if selects the update for every known id.
                if (existingBookMap.get(book.getBookID()) == null) {
                    insertStatement.bindLong(1, book.getBookID());
                    insertStatement.bindString(2, book.getBookISBN());
                    insertStatement.bindString(3, book.getBookTitle());
                    insertStatement.bindString(4, book.getDescription());
                    insertStatement.bindString(5, (book.getAuthorName() != null) ? book.getAuthorName() : "");
                    // Booleans are bound as 1 or 0, the form the readers test with > 0.
                    insertStatement.bindLong(6, book.IsPrepackedBook() ? 1 : 0);
                    insertStatement.bindString(7, (book.getPreviewUri() != null) ? book.getPreviewUri() : "");
                    insertStatement.bindString(8, book.getThumbURI());
                    insertStatement.bindString(9, book.getUpdatedBookVersion());
                    insertStatement.bindString(10, book.getUpdatedBookVersion());
                    insertStatement.bindString(11, book.getBookType().toString());
                    insertStatement.bindString(12, (book.getDictionaryId() != null) ? book.getDictionaryId() : "");
                    insertStatement.bindString(13, (book.getReadItemId() != null) ? book.getReadItemId() : "");
                    insertStatement.bindString(14, (book.getBookAssetType() != null) ? book.getBookAssetType() : "");
                    insertStatement.bindString(15, (book.getBookSource() != null) ? book.getBookSource() : "");
                    insertStatement.bindString(16, (book.getBookMode() != null) ? book.getBookMode() : "");
                    insertStatement.bindString(17, (book.getBookFilePath() != null) ? book.getBookFilePath() : "");
                    insertStatement.bindLong(18, book.getBookPages());
                    insertStatement.bindString(19, (book.getBookCollectionType() != null) ? book.getBookCollectionType() : "");
                    insertStatement.bindLong(20, book.getBookCollectionID());
                    insertStatement.bindString(21, (book.getBookCollectionTitle() != null) ? book.getBookCollectionTitle() : "");
                    insertStatement.bindString(22, (book.getBookCollectionThumbnail() != null) ? book.getBookCollectionThumbnail() : "");
                    insertStatement.bindLong(23, book.getMaxHighlight());
                    insertStatement.bindLong(24, book.getMaxWords());

                    insertStatement.bindString(25, book.getCopyRightYear());
                    insertStatement.bindString(26, book.getSeriesTitle());
                    insertStatement.bindString(27, book.getDirection());
                    insertStatement.bindString(28, book.getLanguage());
                    insertStatement.bindString(29, book.getARLevel() != null ? book.getARLevel() : "");
                    insertStatement.bindString(30, book.getLexileMeasure());
                    insertStatement.bindLong(31, book.isShowFolio() ? 1 : 0);
                    insertStatement.bindString(32, book.getInterestLevel());
                    insertStatement.bindString(33, book.getPublisherName());
                    insertStatement.bindString(34, book.getMetaDataPages());
                    insertStatement.execute();
                    // clearBindings resets the reused statement so no value from this book carries
                    // into the next.
                    insertStatement.clearBindings();
                } else if (existingBookMap.get(book.getBookID())) {
                    updateStatement.bindLong(1, book.getBookID());
                    updateStatement.bindString(2, book.getBookISBN());
                    updateStatement.bindString(3, book.getBookTitle());
                    updateStatement.bindString(4, book.getDescription());
                    updateStatement.bindString(5, (book.getAuthorName() != null) ? book.getAuthorName() : "");
                    updateStatement.bindLong(6, book.IsPrepackedBook() ? 1 : 0);
                    updateStatement.bindString(7, (book.getPreviewUri() != null) ? book.getPreviewUri() : "");
                    updateStatement.bindString(8, book.getUpdatedBookVersion());
                    updateStatement.bindString(9, book.getBookType().toString());
                    updateStatement.bindString(10, (book.getDictionaryId() != null) ? book.getDictionaryId() : "");
                    updateStatement.bindString(11, (book.getReadItemId() != null) ? book.getReadItemId() : "");
                    updateStatement.bindString(12, (book.getBookAssetType() != null) ? book.getBookAssetType() : "");
                    updateStatement.bindString(13, (book.getBookSource() != null) ? book.getBookSource() : "");
                    updateStatement.bindString(14, (book.getBookMode() != null) ? book.getBookMode() : "");
                    updateStatement.bindString(15, (book.getBookFilePath() != null) ? book.getBookFilePath() : "");
                    updateStatement.bindLong(16, book.getBookPages());
                    updateStatement.bindString(17, (book.getBookCollectionType() != null) ? book.getBookCollectionType() : "");
                    updateStatement.bindLong(18, book.getBookCollectionID());
                    updateStatement.bindString(19, (book.getBookCollectionTitle() != null) ? book.getBookCollectionTitle() : "");
                    updateStatement.bindString(20, (book.getBookCollectionThumbnail() != null) ? book.getBookCollectionThumbnail() : "");
                    updateStatement.bindLong(21, book.getMaxHighlight());
                    updateStatement.bindLong(22, book.getMaxWords());

                    updateStatement.bindString(23, book.getCopyRightYear());
                    updateStatement.bindString(24, book.getSeriesTitle());
                    updateStatement.bindString(25, book.getDirection());
                    updateStatement.bindString(26, book.getLanguage());
                    updateStatement.bindString(27, book.getARLevel() != null ? book.getARLevel() : "");
                    updateStatement.bindString(28, book.getLexileMeasure());
                    updateStatement.bindLong(29, book.isShowFolio() ? 1 : 0);

                    updateStatement.bindString(30, book.getInterestLevel());
                    updateStatement.bindString(31, book.getPublisherName());
                    updateStatement.bindString(32, book.getMetaDataPages());
                    // The last placeholder is the WHERE BookId, bound to the same id as the first.
                    updateStatement.bindLong(33, book.getBookID());

                    updateStatement.execute();
                    updateStatement.clearBindings();

                }

            }
            // return true runs the finally block first, which commits the transaction.
            return true;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // The transaction is marked successful in finally, so it commits whether or not the
            // loop threw; statements executed before an exception remain, and the method then
            // returns false.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            insertStatement.close();
            updateStatement.close();
        }
        return false;
    }

    /**
     * Inserts the book's resources one by one with insertOrThrow; a failure stops the loop,
     * keeping the rows already written. Closes the database.
     */
    public synchronized void insertResources(ArrayList<BookResource> arrResource, long bookID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cvRes;
        try {
            for (BookResource res : arrResource) {
                cvRes = new ContentValues();
                cvRes.put("bm_book_id", bookID);
                cvRes.put("resources_type", res.getType());
                cvRes.put("resources_caption", res.getCaption());
                cvRes.put("resources_href", res.getHref());
                db.insertOrThrow("Resources", null, cvRes);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }


    }

    /**
     * Stores the reading order: for each spine item id, every manifest entry whose id matches
     * case-insensitively contributes its href as a Spine row, so rows follow spine order. The cost
     * is spine length times manifest length, and a spine id with no manifest entry adds nothing.
     */
    public synchronized void insertSpine(BookVO bookVo, long bookID) {
        ArrayList<String> spineList = bookVo.getSpineList();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            ContentValues values;
            for (int i = 0; i < spineList.size(); i++) {

                String href;
                String id;

                for (int j = 0; j < bookVo.getManifestList().size(); j++) {

                    id = bookVo.getManifestList().get(j).id;
                    href = bookVo.getManifestList().get(j).href;

                    // A manifest entry with a null id throws here and stops the loop with the rows
                    // already inserted kept.
                    if (id.equalsIgnoreCase(spineList.get(i))) {

                        values = new ContentValues();
                        values.put("toc_book_id", bookID);
                        values.put("spine_url", href);
                        db.insertOrThrow("Spine", null, values);

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }

    }

    /**
     * Writes one TOC row per chapter entry in list order. A null table or chapter list does
     * nothing, and any insertOrThrow failure stops the loop with the earlier rows kept.
     */
    public synchronized void insertTableOfContents(TableOfContent tableOfContent, long bookID) {
        ArrayList<TableOfContent.ChapterEntry> chapters;
        if (tableOfContent != null && tableOfContent.getChapterList() != null) {
            chapters = tableOfContent.getChapterList();
        } else
            return;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TableOfContent.ChapterEntry oEntry;
        ContentValues cvPage;
        try {

            for (int i = 0; i < chapters.size(); i++) {
                oEntry = chapters.get(i);
                cvPage = new ContentValues();
                cvPage.put("toc_book_id", bookID);
                cvPage.put("toc_seq", oEntry.getSequence());
                // Concatenation with an empty string stores a null title as the text null.
                cvPage.put("toc_title", "" + oEntry.getTitle());
                cvPage.put("toc_url", oEntry.getUrl());
                cvPage.put("toc_anchor", oEntry.getAnchor());
                cvPage.put("toc_overlaypath", oEntry.getOverlayPath());
                cvPage.put("toc_idref", oEntry.getIdRef());
                cvPage.put("toc_header", oEntry.header);

                db.insertOrThrow("TOC", null, cvPage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }


    }

    /**
     * Stores a text annotation as a type 7 row whose escaped metadata holds the colour, size, text
     * and frame geometry that cursorToAnnotations reads back. CONFLICT_REPLACE lets a clash on a
     * unique constraint overwrite the old row. Returns the row id, or -1 when the insert fails;
     * the database is left open.
     */
    public synchronized long insertTextAnnotation(CustomAnnotationsVO customAnnotationsVO, long bookID, long userID) {
        ContentValues cvInsertion;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long row = 0;

        cvInsertion = new ContentValues();
        cvInsertion.put("id", customAnnotationsVO.getUgcID());
        cvInsertion.put("type", Integer.parseInt("7"));
        cvInsertion.put("pageId", customAnnotationsVO.getPageID());
        cvInsertion.put("folioID", customAnnotationsVO.getFolioID());
        cvInsertion.put("createdOn", customAnnotationsVO.getDateTime());
        cvInsertion.put("isSynced", (customAnnotationsVO.isSynced() ? 1 : 0));
        cvInsertion.put("mode", customAnnotationsVO.getMode());
        cvInsertion.put("UserID", userID);
        cvInsertion.put("bookID", bookID);
        cvInsertion.put("status", getStatusForMode(customAnnotationsVO.getMode()));


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("textColor", customAnnotationsVO.getTextColor());
            jsonObject.put("textSize", customAnnotationsVO.getTextSize());
            jsonObject.put("userinput", customAnnotationsVO.getData());
            jsonObject.put("frameHeight", customAnnotationsVO.getFrameHeight());
            jsonObject.put("frameWidth", customAnnotationsVO.getFrameWidth());
            jsonObject.put("frameXPosition", customAnnotationsVO.getFrameX());
            jsonObject.put("frameYPosition", customAnnotationsVO.getFrameY());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("MetaData", jsonObject.toString());
        cvInsertion.put("metadata", Utils.escapeString(jsonObject.toString()));
        Log.d("MetaData", Utils.escapeString(jsonObject.toString()));
        row = db.insertWithOnConflict("ugcData", null, cvInsertion,
                SQLiteDatabase.CONFLICT_REPLACE);
        Log.d("Anno_new", "" + row);

        return row;
    }

    /**
     * Maps the user's books in one transaction: each book's Books.UserID is set, then a
     * UsersAndBooksMapping row is inserted for ids the user did not have yet and updated for the
     * others. The BookLastVisitedPage and BookPenToolSize values come from the book's first class,
     * from lastPageFolio and suspendData as parsed by parseClassList. Returns false when the
     * transaction fails and rolls back; the helper is closed at the end.
     */
    public boolean insertUserBookMapping(long userID, ArrayList<IBook> bookslist) {
        try {
            // The loop runs over a copy, so changes the caller makes to bookslist meanwhile do not
            // affect it.
            CopyOnWriteArrayList<IBook> booksList = new CopyOnWriteArrayList<IBook>(bookslist);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The mapping is read through an inner join on Users, which nothing else fills.
            db.execSQL("INSERT OR IGNORE INTO Users (UserID) VALUES (?)", new Object[]{userID});

            SimpleArrayMap<Long, Boolean> existingBookMap = new SimpleArrayMap<Long, Boolean>();
            Cursor cursor = null;
            try {
                // Only mappings whose Users and Books rows both exist are found, since the lookup
                // uses the same inner joins as getAllBooksByUserID.
                cursor = db.rawQuery("SELECT Books.BookId FROM UsersAndBooksMapping INNER JOIN Users ON (UsersAndBooksMapping.UserID=Users.UserID) INNER JOIN Books ON (UsersAndBooksMapping.BookId=Books.BookId) WHERE Users.UserID=" + userID, null);

                if (cursor.moveToFirst()) {
                    do {
                        existingBookMap.put(cursor.getLong(cursor.getColumnIndex("BookId")), true);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }

            db.beginTransaction();

            SQLiteStatement insertStatement = db.compileStatement("INSERT INTO UsersAndBooksMapping (UserID,BookId,BookUserClassAssociated,BookDownloaded,BookUgcChangedStatus,BookClassLIST,BookChapterAccessList,BookLastVisitedPage,BookPenToolSize,bookState) VALUES(?, ?, ?, ?, ?, ?, ?, ? , ?, ?)");
            SQLiteStatement updateStatement = db.compileStatement("UPDATE UsersAndBooksMapping SET UserID = ? ,BookId = ? ,BookUserClassAssociated = ? ,BookDownloaded = ? ,BookUgcChangedStatus = ? ,BookClassLIST = ? ,BookChapterAccessList = ? ,BookLastVisitedPage = ? ,BookPenToolSize = ? ,bookState = ?  WHERE UserID = ? AND BookId = ?");

            try {
                // Last page and format carry over to the next book when its class gives none.
                String sLastPage = "1";
                String sFormat = null;
                for (IBook book : booksList) {

                    BookVO bookVO = (BookVO) book;
                    // deleteBookByBookID finds the user's book by this column.
                    db.execSQL("UPDATE Books SET UserID = ? WHERE BookId = ?", new Object[]{userID, book.getBookID()});
                    int percentageCompleted = 0;

                    // An id missing from the map selects the insert; the map only ever holds true,
                    // so the else-if selects the update.
                    if (existingBookMap.get(bookVO.getBookID()) == null) {

                        insertStatement.bindLong(1, userID);
                        insertStatement.bindLong(2, book.getBookID());
                        insertStatement.bindLong(3, book.IsClassAssociated() ? 1 : 0);
                        insertStatement.bindLong(4, book.isBookDownloaded() ? 1 : 0);
                        insertStatement.bindLong(5, 0);
                        insertStatement.bindString(6, (book.getClassJsonList() != null) ? book.getClassJsonList() : "");
                        insertStatement.bindString(7, (book.getBookChapterAccess() != null) ? book.getBookChapterAccess() : "");
                        // Only the first class of the book is consulted; when it gives no value,
                        // the previous book's value stays.
                        if (book.getClassList().size() > 0 && book.getClassList().get(0).getLastPageSync() != null) {
                            sLastPage = book.getClassList().get(0).getLastPageSync();
                        }
                        if (book.getClassList().size() > 0 && book.getClassList().get(0).getSuspendData() != null) {
                            sFormat = book.getClassList().get(0).getSuspendData();
                        }

                        // suspendData becomes a pen-tool size code: 25 gives 1, 50 gives 2, 75
                        // gives 4 and 100 gives 6, and the text data or null gives 1. Other
                        // numbers keep their own text, e.g. 30 stays 30, while 50.7 is cut to 50
                        // by intValue and gives 2.
                        if (sFormat != null && !sFormat.equalsIgnoreCase("data")) {
                            try {
                                percentageCompleted = Double.valueOf(sFormat).intValue();
                            } catch (NumberFormatException nfe) {
                                // In the insert path, a non-numeric suspendData leaves
                                // percentageCompleted at 0, so no case matches and the raw text is
                                // stored as it is.
                                nfe.printStackTrace();
                            }
                            switch (percentageCompleted) {
                                case 25:
                                    sFormat = "1";
                                    break;
                                case 50:
                                    sFormat = "2";
                                    break;
                                case 75:
                                    sFormat = "4";
                                    break;
                                case 100:
                                    sFormat = "6";
                                    break;
                            }
                        } else {
                            sFormat = "1";
                        }
                        insertStatement.bindString(8, sLastPage);
                        insertStatement.bindString(9, sFormat);

                        // The state's toString text is what getAllBooksByUserID later passes to
                        // BookState.valueOf; a null state is stored as empty text.
                        insertStatement.bindString(10, book.getCurrentState() != null ? book.getCurrentState().toString() : "");
                        insertStatement.execute();
                        insertStatement.clearBindings();

                    } else if (existingBookMap.get(bookVO.getBookID())) {


                        updateStatement.bindLong(1, userID);
                        updateStatement.bindLong(2, book.getBookID());
                        updateStatement.bindLong(3, book.IsClassAssociated() ? 1 : 0);
                        updateStatement.bindLong(4, book.isBookDownloaded() ? 1 : 0);
                        updateStatement.bindLong(5, 0);
                        updateStatement.bindString(6, (book.getClassJsonList() != null) ? book.getClassJsonList() : "");
                        updateStatement.bindString(7, (book.getBookChapterAccess() != null) ? book.getBookChapterAccess() : "");
                        if (book.getClassList().size() > 0 && book.getClassList().get(0).getLastPageSync() != null) {
                            sLastPage = book.getClassList().get(0).getLastPageSync();
                        }
                        if (book.getClassList().size() > 0 && book.getClassList().get(0).getSuspendData() != null) {
                            sFormat = book.getClassList().get(0).getSuspendData();
                        }

                        if (sFormat != null && !sFormat.equalsIgnoreCase("data")) {
                            try {
                                percentageCompleted = Double.valueOf(sFormat).intValue();
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                                // In the update path, a non-numeric suspendData falls back to 1
                                // instead.
                                sFormat = "1";
                            }
                            switch (percentageCompleted) {
                                case 25:
                                    sFormat = "1";
                                    break;
                                case 50:
                                    sFormat = "2";
                                    break;
                                case 75:
                                    sFormat = "4";
                                    break;
                                case 100:
                                    sFormat = "6";
                                    break;
                            }
                        } else {
                            sFormat = "1";
                        }
                        updateStatement.bindString(8, sLastPage);
                        updateStatement.bindString(9, sFormat);

                        updateStatement.bindString(10, book.getCurrentState() != null ? book.getCurrentState().toString() : "");

                        updateStatement.bindLong(11, userID);
                        updateStatement.bindLong(12, book.getBookID());
                        updateStatement.execute();
                        updateStatement.clearBindings();


                    }

                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Ending a transaction that was not marked successful rolls back every statement
                // in it, including the Books.UserID updates, so a failure leaves the tables as
                // they were before the loop.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                return false;
            } finally {
                insertStatement.close();
                updateStatement.close();
                // The helper itself is closed, which also closes the database obtained from it
                // above.
                dbHelper.close();
            }
            return true;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Throws the given throwable unchanged, checked or not, without wrapping it. The return type
     * lets a caller write {@code throw rethrow(t);} so the compiler sees the statement end there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

	/**
	 * Saves the user's settings as one UsersSettings row; CONFLICT_REPLACE replaces any row
	 * clashing on a unique constraint instead of failing. Boolean flags are stored as 1 or 0 and
	 * read back by getUserSettings with == 1. String.valueOf writes the pen colour array as its
	 * JSON text, which getUserSettings parses back; a null array is stored as the text null.
	 */
	public boolean insertUserSettings(final UserSettingVO userSettingVo, long userId) {
		/**
		 * Consist of User Setting VO
		 */

		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			final ContentValues userSettingsDataContentValues = new ContentValues();
			userSettingsDataContentValues.put("UserID", userId);
			userSettingsDataContentValues.put("pentool_colors",
					String.valueOf(userSettingVo.getPenColors()));
			userSettingsDataContentValues.put("client_logoURL",
					userSettingVo.getBookshelfClientLogoUrl());
			userSettingsDataContentValues.put("institute_logoURL",
					userSettingVo.getBookshelfInstituteLogoUrl());
			userSettingsDataContentValues.put("bookshelf_back",
					userSettingVo.getBookShelfBookshelfBack());
			userSettingsDataContentValues.put("bookshelf_downloaded_Area",
					userSettingVo.getBookShelfDownloadedArea());
			userSettingsDataContentValues.put("bookshelf_font_color",
					userSettingVo.getBookShelfFontColor());
			userSettingsDataContentValues.put("bookshelf_footer",
					userSettingVo.getBookShelfFooter());
			userSettingsDataContentValues.put("bookshelf_header",
					userSettingVo.getBookShelfHeader());
			userSettingsDataContentValues.put("bookshelf_icons_color",
					userSettingVo.getBookShelfIconsColor());
			userSettingsDataContentValues.put("bookshelf_poweredByKitaboo",
					userSettingVo.getBookShelfPoweredByKitaboo());
			userSettingsDataContentValues.put("bookshelf_sub_header",
					userSettingVo.getBookShelfSubHeader());
			userSettingsDataContentValues.put("usertxt",
					userSettingVo.getBookShelfUsertxt());
			userSettingsDataContentValues.put("new_bookshelf_enable",
					userSettingVo.getIsmNewBookShelfEnable());
			userSettingsDataContentValues.put("old_bookshelf_enable",
					userSettingVo.getIsmOldBookShelfEnable());
			userSettingsDataContentValues.put("bookmark_enable",
					userSettingVo.getIsmBookmarkEnable());
			userSettingsDataContentValues.put("analytic_enable",
					userSettingVo.getIsAnalyticsEnabled());
			userSettingsDataContentValues.put("auto_logoff_enable",
					userSettingVo.getIsAutoLogOffEnabled());
			userSettingsDataContentValues.put("highlight_enable",
					userSettingVo.getIsHighlightEnabled());
			userSettingsDataContentValues.put("note_enable",
					userSettingVo.getIsNoteEnabled());
			userSettingsDataContentValues.put("pentool_enable",
					userSettingVo.getIsPenEnabled());
			userSettingsDataContentValues.put("search_enable",
					userSettingVo.getIsSearchEnabled());
			userSettingsDataContentValues.put("teacher_review_enable",
					userSettingVo.getIsTeacherPenToolReviewEnabled());
			userSettingsDataContentValues.put("student_review_enable",
					userSettingVo.getIsStudentReviewEnabled());
			userSettingsDataContentValues.put("sharing_enable",
					userSettingVo.getIsUgcShareEnabled());
			userSettingsDataContentValues.put("reader_menu_icons_color",
					userSettingVo.getReaderMenuIconsColor());
			userSettingsDataContentValues.put("reader_panel_selection",
					userSettingVo.getReaderPanelSelection());
			userSettingsDataContentValues.put("reader_menu_selection",
					userSettingVo.getReaderMenuSelection());
			userSettingsDataContentValues.put("reader_panel_header",
					userSettingVo.getReaderPanelHeader());
			userSettingsDataContentValues.put("reader_menu_note",
					userSettingVo.getReaderMenuNote());
			userSettingsDataContentValues.put("reader_tab_selection",
					userSettingVo.getReaderTabSelection());
			userSettingsDataContentValues.put("reader_font",
					userSettingVo.getReaderFont());
			userSettingsDataContentValues.put("reader_footer",
					userSettingVo.getReaderFooter());
			userSettingsDataContentValues.put("reader_second_coloumn",
					userSettingVo.getReaderSecondColoumn());
			userSettingsDataContentValues.put("reader_poweredByKitaboo",
					userSettingVo.getReaderPoweredByKitaboo());
			userSettingsDataContentValues.put("reader_bookmark",
					userSettingVo.get_reader_bookmark_selected_color());
			userSettingsDataContentValues.put("reader_menu_icon_select",
					userSettingVo.getReaderMenuIconSelect());
			userSettingsDataContentValues.put("highlight_s_s_enable", userSettingVo.isHighlightStudentStudentEnable());
			userSettingsDataContentValues.put("highlight_t_s_enable", userSettingVo.isHighlightTeacherStudentEnable());
			userSettingsDataContentValues.put("note_s_s_enable", userSettingVo.isNoteStudentStudentEnable());
			userSettingsDataContentValues.put("note_t_s_enable", userSettingVo.isNoteTeacherStudentEnable());
			// Returns false only when building the values or the insert itself throws;
			// insertWithOnConflict reports a failed insert as -1 without throwing, and that result
			// is not checked.
			db.insertWithOnConflict(
					"UsersSettings", null, userSettingsDataContentValues,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.close();
		}
		return true;
	}

	/**
	 * Return book initialize or not
	 *
	 * @return book init or not
	 */
	public synchronized boolean isBookInited(String path) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		boolean isInited;
		Cursor cursor = db.query("BOOK", null, "book_path=?", new String[]{path},
				null, null, null);
		isInited = cursor.moveToFirst();
		cursor.close();
		db.close();
		return isInited;
	}

	/**
	 * user to check whether bookmark exsist on chapter or not
	 *
	 * @param chapterId
	 * @param userId
	 * @param bookId
	 * @return
	 */
	public boolean isBookMarkInChapter(int chapterId, long userId, long bookId) {

		// Checks the older Bookmark table for a non-deleted bookmark in this chapter; errors count
		// as no bookmark.
		Cursor c = null;
		String findQuery;
		boolean bookmarkstatus = false;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			findQuery = "SELECT * FROM Bookmark WHERE user_id=" + userId
					+ " AND hl_book_id=" + bookId
					+ " AND chapter_id = " + chapterId + " AND mode != 'D'";
			c = db.rawQuery(findQuery, null);
			if (c.moveToFirst()) {
				bookmarkstatus = true;
			}
		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bookmarkstatus;
	}

	/**
	 * Get local id for annotation if exist
	 *
	 * @param id local id of the annotation
	 * @return id if row exist with that local id
	 * otherwise return -1
	 */
	public long isDataExists(long id) {
		Cursor c = null;
		SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		// This returns the id itself when a text annotation row (UGCData type 7) has it as localId.
		// Otherwise, and on any exception, it returns -1.
		final String findQuery = ("SELECT * FROM UGCData WHERE type = 7 AND localId=" + id);
		long localId = -1;
		try {
			c = mSQLiteDatabase
					.rawQuery(findQuery, null);
			if (c != null && c.moveToFirst()) {
				localId = c.getLong(c.getColumnIndex("localId"));
			}
		} catch (Exception e) {

		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return localId;
	}


	/**
	 * Reports whether the folio, passed as pageID, has fill-in answers for the user and book. By
	 * default only unsubmitted rows with a non-blank answer count, blank meaning empty or a single
	 * space; isFromAll drops these tests so any type 5 row counts. Closes the database.
	 */
	public boolean isFIBDropDownDataAvailable(long userID, long mBookId, String pageID,boolean isFromAll) {
		Cursor mCursor = null;
		boolean isDataExist = false;
		SQLiteDatabase mSQlite = dbHelper.getReadableDatabase();
		String findQuery = "SELECT * FROM UGCData WHERE issubmit = 0  AND UserID = "
				+ userID + " AND bookID = " + mBookId + " AND type = "
				+ 5
				+ " AND userinput != ''  AND userinput != ' '  AND folioID= ?";

		if(isFromAll){
			findQuery = "SELECT * FROM UGCData WHERE UserID = "
					+ userID + " AND bookID = " + mBookId + " AND type = "
					+ 5
					+ " AND folioID= ?";
		}



		try {

			mCursor = mSQlite.rawQuery(findQuery, new String[]{pageID});
			if (mCursor.moveToFirst()) {
				do {
					isDataExist = true;
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			mSQlite.close();
		}
		return isDataExist;
	}

	/**
	 * Uses the default test of isFIBDropDownDataAvailable but without the issubmit filter, so
	 * submitted non-blank answers count too.
	 */
	public boolean isIndividualFIBDropAvailable(long userID, long mBookId, String pageID) {
		Cursor mCursor = null;
		boolean isDataExist = false;
		SQLiteDatabase mSQlite = dbHelper.getReadableDatabase();
		String findQuery = "SELECT * FROM UGCData WHERE UserID = "
				+ userID + " AND bookID = " + mBookId + " AND type = "
				+ 5
				+ " AND userinput != ''  AND userinput != ' '  AND folioID= ?";
		try {

			mCursor = mSQlite.rawQuery(findQuery, new String[]{pageID});
			if (mCursor.moveToFirst()) {
				do {
					isDataExist = true;
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			mSQlite.close();
		}
		return isDataExist;
	}



	/**
	 * TO check whether the succeful search exist for book
	 *
	 * @param database
	 * @param bookID
	 * @param folioID
	 * @return
	 */
	public boolean isSearchExistForBook(final SQLiteDatabase database,
										final long bookID, final String folioID) {
		// Checks for a Search row with this book and pageName: the parameter named folioID is
		// compared with pageName, and insertEncryptedSearch passes the chapter name. The caller's
		// database is used and left open.
		Cursor cursor = null;
		boolean isDataExist = false;

		try {
			cursor = database.rawQuery("SELECT * FROM Search WHERE bookID="
					+ bookID
					+ " AND pageName = ?;", new String[]{folioID});
			if (cursor.moveToFirst()) {
				isDataExist = true;
			}
		} catch (final Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isDataExist;
	}


	public long isUserExists(long id) {
		Cursor c = null;
		final SQLiteDatabase mSQLiteDatabase = dbHelper.getWritableDatabase();
		// This is the same text annotation lookup as isDataExists, but the helper is closed
		// afterwards.
		final String findQuery = ("SELECT * FROM UGCData WHERE type = 7 AND localId=" + id);
		long localId = -1;
		try {
			c = mSQLiteDatabase
					.rawQuery(findQuery, null);
			if (c != null && c.moveToFirst()) {
				localId = c.getLong(c.getColumnIndex("localId"));
			}
		} catch (final Exception e) {
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			dbHelper.close();
		}
		return localId;
	}

	//loads the saved user input of the given link into it
	public void loadUserinputdata(LinkVO linkVO, long userId, long bookId) {
		// Copies the saved answer of one fill-in link into linkVO from its non-deleted type 5 row.
		// When several rows match, each overwrites the fields and the last one read wins; with no
		// row the LinkVO is left unchanged.
		String query = "SELECT * FROM UGCData WHERE linkID = " + linkVO.getLinkID()
				+ " AND UserID = " + userId + " AND bookID = "
				+ bookId + " AND type = " + 5 + " AND mode != 'D' ;";
		Log.d("TAG", "loadUserinputdata: " + query);
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					linkVO.setUserAnswer(cursor.getString(cursor.getColumnIndex("ugcData")));
					// The stored answer is unescaped with Utils.unescapeString before the link
					// gets it.
					linkVO.setUserAnswer(Utils.unescapeString(linkVO.getUserAnswer()));
					linkVO.setDateTime(cursor.getString(cursor.getColumnIndex("createdOn")));
					linkVO.setMode(cursor.getString(cursor.getColumnIndex("mode")));
					// isSynced is read as text, so only the value 1 gives true.
					linkVO.setSyncStatus(cursor.getString(cursor.getColumnIndex("isSynced")).equalsIgnoreCase("1"));
					linkVO.setUGCID(cursor.getInt(cursor.getColumnIndex("id")));
					boolean lmIsMathView = false;
					try {
						// isMathView is read in its own try, so a failure there leaves the flag
						// false while the rest of the row is still applied.
						if (cursor.getInt(cursor.getColumnIndex("isMathView")) == 1) {
							lmIsMathView = true;
						}
					} catch (Exception e) {

					}
					linkVO.setmIsMathView(lmIsMathView);

					Log.d("FIB", "loadUserinputdata: " + lmIsMathView);
					boolean isSubmitted = false;
					if (cursor.getInt(cursor.getColumnIndex("issubmit")) == 1) {
						isSubmitted = true;
					}

					linkVO.setSubmitted(isSubmitted);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Saves a fill-in answer. A non-empty answer inserts a new UGCData row, while an empty answer
	 * updates every row with this linkID, user and book. The metadata JSON holds LinkID and, for
	 * math-view links, type EE, the marker that saveTeacherAnnotation and updateUGCDataFromOldDb
	 * read back as isMathView 1. The result is always 0.
	 */
	public long manupulateFIBToDB(LinkVO linkVO, long userID, long mBookID) {
		try {
			ContentValues values = new ContentValues();
			// The answer is stored escaped in userinput and as given in ugcData.
			values.put("userinput", Utils.escapeString(linkVO.getUserAnswer()));
			values.put("ugcData", linkVO.getUserAnswer());
			values.put("linkID", linkVO.getLinkID());
			values.put("pageId", linkVO.getPageID());

			JSONObject jsonObject = new JSONObject();
			Log.d("FIB", "manupulateFIBToDB: " + linkVO.ismIsMathView());
			if (linkVO.ismIsMathView()) {
				jsonObject.put("type", "EE");
			}
			values.put("type", "5");
			jsonObject.put("LinkID", linkVO.getLinkID());
			values.put("metadata", Utils.escapeString(jsonObject.toString()));
			values.put("UserID", userID);
			values.put("createdOn", linkVO.getDateTime());
			values.put("id", linkVO.getUGCID());
			values.put("isSynced", linkVO.getSyncStatus() ? 1 : 0);
			values.put("mode", linkVO.getMode());
			values.put("issubmit", 0);
			values.put("lastSyncedOn", "");
			values.put("bookID", mBookID);
			values.put("status",
					getStatusForMode(linkVO.getMode()));
			values.put("folioID", linkVO.getFolioID());
			values.put("isMathView", linkVO.ismIsMathView() ? 1 : 0);
			Log.d("FIB", "manupulateFIBToDB: " + linkVO.ismIsMathView());
			try {
				// A null answer throws here; the inner catch prints it and nothing is written.
				if (!linkVO.getUserAnswer().isEmpty()) {
					dbHelper
							.getWritableDatabase()
							.insert("UGCData",
									null, values);
				} else {
					dbHelper
							.getWritableDatabase()
							.update("UGCData",
									values,
									"linkID = ? AND UserID = ? AND BookId = ?",
									new String[]{linkVO.getLinkID() + "", "" + userID, "" + mBookID});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * Groups bookmarks by chapter: items are indexed from 1 in query order, each filled by
	 * loadBookmarks, which also appends every bookmark to the shared bookmarks list. For example
	 * chapters A with two bookmarks and B with one give All(3), A(2), B(1), with All at position
	 * 0. Errors return what was built so far.
	 */
	public ArrayList<ChapterItem> modifygetAllBookMark(final long userId, final long bookId) {
		final ArrayList<ChapterItem> chapterItemsColl = new ArrayList<ChapterItem>();
		final ArrayList<BookMarkVO> bookmarks = new ArrayList<BookMarkVO>();
		Cursor c = null;
		// One row per bookmarked chapter of UGCData, where loadBookmarks reads the bookmarks; its
		// folioID is that of the chapter's first bookmarked page.
		final String query = "SELECT bookmarkChapterName AS chapter_name, bookmarkChapterID AS chapter_id, folioID, MIN(pageId)"
				+ " FROM UGCData WHERE UserID=? AND bookID=? AND type=4 AND mode != 'D' GROUP BY bookmarkChapterName";
		try {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			c = db.rawQuery(query, new String[]{userId + "", bookId + ""});
			if (c.moveToFirst()) {
				int index = 1;
				do {

					final String chapterName = c.getString(c
							.getColumnIndex("chapter_name"));
					ChapterItem item = new ChapterItem();
					item.setChapterName(chapterName);
					item.setChapterID(c.getInt(c
							.getColumnIndex("chapter_id")));
					item.setFolioID(c.getString(c
							.getColumnIndex("folioID")));
					item.setIndex(index);
					// loadBookmarks returns this chapter's bookmarks sorted by page id and also
					// adds them to bookmarks for the All group.
					item.setBookmarks(loadBookmarks(bookmarks, chapterName, userId, bookId));
					chapterItemsColl.add(item);
					index++;
				} while (c.moveToNext());
			}
			// The All group is added only when at least one bookmark exists, so a book without
			// bookmarks gives an empty list.
			if (bookmarks.size() > 0) {
				final ChapterItem item = new ChapterItem();
				item.setChapterName("All");
				item.setBookmarks(bookmarks);
				chapterItemsColl.add(0, item);
			}
		} catch (final Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return chapterItemsColl;
	}

	/**
	 * Prepare highlight
	 *
	 * @param query
	 * @return
	 */
	public ArrayList<HighlightVO> prepareHighlight(Cursor query) {
		ArrayList<HighlightVO> highlightVOs = new ArrayList<HighlightVO>();
		if (query.moveToFirst()) {
			do {
				HighlightVO highlightVO = new HighlightVO();
				try {
					highlightVO.setLocalID(query.getInt(query
							.getColumnIndex("_id")));
					highlightVO.setChapterId(query.getInt(query
							.getColumnIndex("chapter_id")));
					highlightVO.setFolioID(query.getString(query
							.getColumnIndex("folioID")));
					highlightVO.setPageID(query.getInt(query
							.getColumnIndex("pageID")));
					highlightVO.setChapterName(query.getString(query
							.getColumnIndex("chapter_name")));
					highlightVO.setUGCID(query.getInt(query
							.getColumnIndex("ugcID")));
					boolean isHihlightImportant = (query.getInt(query
							.getColumnIndex("important")) == 1);
					highlightVO.setImportant(isHihlightImportant);
					highlightVO
							.setMode(query.getString(query.getColumnIndex("mode")));
					highlightVO
							.setX(query.getInt(query.getColumnIndex("xPosition")));
					highlightVO
							.setY(query.getInt(query.getColumnIndex("yPosition")));
					highlightVO.setColor(query.getString(query
							.getColumnIndex("color")));
					highlightVO.setStartWordId(query.getInt(query
							.getColumnIndex("start_word_id")));
					highlightVO.setEndWordId(query.getInt(query
							.getColumnIndex("end_word_id")));
					highlightVO.setHighlightedText(query.getString(query
							.getColumnIndex("highlight_text")));
					highlightVO.setNoteData(query.getString(query
							.getColumnIndex("user_data")));
					highlightVO.setDateTime(query.getString(query
							.getColumnIndex("created_date_time")));
					highlightVO.setActionTakenStatus(query.getString(query
							.getColumnIndex("actionTaken")));
					highlightVO.setSyncStatus(query.getInt(query
							.getColumnIndex("isSynced")) == 1);
					// sharedDataSyncStatus 0 means the share list has changed and still needs
					// sending, matching how insertHighlightOLD and updateHighlightOLD write it.
					highlightVO.setSharedDataChanged(query.getInt(query
							.getColumnIndex("sharedDataSyncStatus")) == 0);

					//create users
					String usersVOsString = query.getString(query.getColumnIndex("createdBy"));
					// A missing creator becomes [], which new JSONObject rejects, so such rows get
					// no creator object; a stored creator needs id, firstName and lastName.
					if (usersVOsString == null) {
						usersVOsString = "[]";
					}
					try {
						JSONObject usersVOsJson = new JSONObject(usersVOsString);
						if (usersVOsJson.length() > 0) {
							UserVO userVO = new UserVO();
							highlightVO.setCreatedByUserVO(userVO);
							userVO.setUserID(usersVOsJson.getLong("id"));
							userVO.setFirstName(usersVOsJson.getString("firstName"));
							userVO.setLastName(usersVOsJson.getString("lastName"));
							userVO.setDisplayName(userVO.getFirstName() + " " + userVO.getLastName());
						}
					} catch (Exception e) {

					}
					//user share data
					try {
						String sharedWithJsonString = query.getString(query.getColumnIndex("sharedWith"));
						// sharedWith holds {"receivers":[{"id":n}]} as written by toReceiversJson;
						// empty or [] text fails as an object and leaves the share list as the new
						// HighlightVO had it.
						if (sharedWithJsonString == null || sharedWithJsonString.equalsIgnoreCase("")) {
							sharedWithJsonString = "[]";
						}
						JSONObject usersVOsJson = new JSONObject(sharedWithJsonString);
						// Each receiver must carry an integer id; the first one without it ends
						// the list at that point.
						JSONArray userJsonArray = usersVOsJson.getJSONArray("receivers");
						highlightVO.getUserShareColl().clear();
						for (int i = 0; i < userJsonArray.length(); i++) {
							JSONObject lUserVOsJsonObject = userJsonArray.getJSONObject(i);
							highlightVO.getUserShareColl().add(lUserVOsJsonObject.getInt("id"));
						}
					} catch (Exception e) {
					}

					//create commentVo
					String commentsVOsStringJson = query.getString(query.getColumnIndex("commentedBy"));
					// commentedBy is a JSON array of objects with Text, Date, UserID and
					// DisplayName, as built by commentsToJson; a comment missing a key ends the
					// list at that point.
					if (commentsVOsStringJson == null || commentsVOsStringJson.equalsIgnoreCase("")) {
						commentsVOsStringJson = "[]";
					}
					try {
						JSONArray commentsVosJsonArray = new JSONArray(commentsVOsStringJson);
						highlightVO.getCommentVos().clear();
						for (int i = 0; i < commentsVosJsonArray.length(); i++) {
							JSONObject lCommentVOJsonObject = commentsVosJsonArray.getJSONObject(i);
							CommentsVO commentsVO = new CommentsVO();
							commentsVO.setCommentData(lCommentVOJsonObject.getString("Text"));
							commentsVO.setDateTime(lCommentVOJsonObject.getString("Date"));
							commentsVO.setUserID(lCommentVOJsonObject.getLong("UserID"));
							commentsVO.setDisplayName(lCommentVOJsonObject.getString("DisplayName"));
							highlightVO.getCommentVos().add(commentsVO);
						}
					} catch (Exception e) {

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				highlightVOs.add(highlightVO);
			} while (query.moveToNext());
		}
		return highlightVOs;
	}

	/**
	 * Converts UGCData rows into HighlightVO objects in three layers: plain columns first, then
	 * the escaped metadata JSON written by insertHighlight or updateHighlight, then the escaped
	 * ugcData note JSON and the sharedWith list. As with prepareHighlight, the caller owns the
	 * cursor, and each row is added even when parts fail to parse. The Context from the first
	 * getInstance call supplies the default colours.
	 */
	public ArrayList<HighlightVO> prepareHighlightUGC(Cursor mCursor) {
		ArrayList<HighlightVO> vo = new ArrayList<HighlightVO>();

		if (mCursor.moveToFirst()) {

			do {
				HighlightVO highlightVO = new HighlightVO();

				try {
					highlightVO
							.setLocalID(mCursor.getInt(mCursor.getColumnIndex("localId")));
					// The server id is read as an int from the id column, 0 for rows never
					// uploaded.
					highlightVO.setUGCID(mCursor.getInt(mCursor.getColumnIndex("id")));
					highlightVO.setMode(mCursor.getString(mCursor.getColumnIndex("mode")));
					highlightVO.setSyncStatus(mCursor.getInt(
							mCursor.getColumnIndex("isSynced")) == 1 ? true : false);
					highlightVO.setFolioID(
							mCursor.getString(mCursor.getColumnIndex("folioID")));
					// pageId is kept aside as the fallback chapter id for rows whose metadata has
					// no ChapterId.
					int chapterId = mCursor.getInt(mCursor.getColumnIndex("pageId"));
					highlightVO.setPageID(chapterId);
					highlightVO.setActionTakenStatus(mCursor.getString(mCursor.getColumnIndex("actionTaken")));
					highlightVO.setNoteShared(mCursor.getInt(mCursor.getColumnIndex("isNoteShared")) > 0);

					String received_by = mCursor.getString(mCursor.getColumnIndex("createdBy"));
					if (received_by == null) {
						received_by = "[]";
					}
					try {
						JSONObject userdata = new JSONObject(received_by);
						if (userdata.length() > 0) {
							UserVO user = new UserVO();
							highlightVO.setCreatedByUserVO(user);

							// Null names become empty text, so a creator with only an id gets a
							// display name of a single space.
							if (!userdata.isNull("id")) {
								user.setUserID(userdata.getLong("id"));
							}

							user.setFirstName(userdata.isNull("firstName") ? "" : userdata.getString("firstName"));
							user.setLastName(userdata.isNull("lastName") ? "" : userdata.getString("lastName"));
							user.setDisplayName(user.getFirstName() + " " + user.getLastName());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					String ugcMetadata = Utils.unescapeString(mCursor.getString(mCursor.getColumnIndex("metadata")));
					// Null metadata becomes [], which is not a JSON object; the catch then leaves
					// every metadata-derived field, including the colour, at its default.
					if (ugcMetadata == null) {
						ugcMetadata = "[]";
					}

					try {
						JSONObject ugcData = new JSONObject(ugcMetadata);
						if (ugcData.length() > 0) {
							if (ugcData.has("createdOn"))
								highlightVO.setDateTime(ugcData.getString("createdOn"));
							if (ugcData.has("HighlightedText"))
								highlightVO.setHighlightedText(ugcData.getString("HighlightedText"));
							if (ugcData.has("StartWordIndex"))
								highlightVO.setStartWordId(ugcData.getInt("StartWordIndex"));
							if (ugcData.has("EndWordIndex"))
								highlightVO.setEndWordId(ugcData.getInt("EndWordIndex"));
							if (ugcData.has("IsImportant"))
								highlightVO.setImportant(ugcData.getInt("IsImportant") == 1);

							if (ugcData.has("ChapterId"))
								highlightVO.setChapterId(ugcData.getInt("ChapterId"));
							else
								highlightVO.setChapterId(chapterId);

							// Colour resolution, with backgroundColor winning over color: empty
							// text gives the default important or normal colour from resources; a
							// plain string that HexValidator accepts is used with a # added; a
							// JSON value is unwrapped; anything else gives the defaults. For
							// example backgroundColor FFAA00 becomes #FFAA00, and when SDKManager
							// reports isPEReader it is then replaced by #82DB4F, or #20CACA for an
							// important highlight, because it is not one of the six listed
							// colours.
							if ((ugcData.has("color") || ugcData.has("backgroundColor"))) {
								try {
									String color = "";
									if (ugcData.has("backgroundColor")) {
										color = ugcData.getString("backgroundColor");
									} else if (ugcData.has("color")) {
										color = ugcData.getString("color");
									}

									if (!color.isEmpty()) {
										if (!isValidJson(color)) {
											try {
												HexValidator hexValidator = new HexValidator();
												if (hexValidator.validate(color)) {
													if (!color.contains("#")) {
														color = "#" + color;
													}
													highlightVO.setColor(color);
													highlightVO.setTextColor(context.getResources().
															getString(R.string.highlight_text_color));
													// Color.parseColor throws for text Android cannot
													// read as a colour; the catch below then switches to
													// the default colours even though the hex check
													// passed.
													Color.parseColor(color);
													// The palette check runs after the colour was
													// stored, so it only replaces colours outside the
													// six listed ones and keeps the important flag's
													// choice.
													if (SDKManager.getInstance().isPEReader()) {
														if (!highlightVO.getColor().equalsIgnoreCase("#82DB4F")
																&& !highlightVO.getColor().equalsIgnoreCase("#20CACA")
																&& !highlightVO.getColor().equalsIgnoreCase("#9B64FF")
																&& !highlightVO.getColor().equalsIgnoreCase("#E94E87")
																&& !highlightVO.getColor().equalsIgnoreCase("#E97C3D")
																&& !highlightVO.getColor().equalsIgnoreCase("#ccccb3")) {
															if (highlightVO.isImportant()) {
																highlightVO.setColor("#20CACA");
															} else {
																highlightVO.setColor("#82DB4F");
															}
														}
													}
												} else {
													if (highlightVO.isImportant()) {
														highlightVO.setColor(context.getResources().
																getString(R.string.updated_important_color));
														highlightVO.setTextColor(context.getResources().
																getString(R.string.highlight_text_color));
													} else {
														highlightVO.setColor(context.getResources().
																getString(R.string.updated_normal_color));
														highlightVO.setTextColor(context.getResources().
																getString(R.string.highlight_text_color));
													}
												}
											} catch (Exception e) {
												if (highlightVO.isImportant()) {
													highlightVO.setColor(context.getResources().
															getString(R.string.updated_important_color));
													highlightVO.setTextColor(context.getResources().
															getString(R.string.highlight_text_color));
												} else {
													highlightVO.setColor(context.getResources().
															getString(R.string.updated_normal_color));
													highlightVO.setTextColor(context.getResources().
															getString(R.string.highlight_text_color));
												}
											}
										} else if (isValidJson(color)) {
											JSONObject jsonObject = new JSONObject(color);
											// A JSON colour must have a backgroundColor key,
											// either holding the colour or wrapping it one level
											// deeper; otherwise the outer catch only logs and the
											// colour stays as it was.
											if (isValidJson(jsonObject.get("backgroundColor").toString()))
												highlightVO.setColor(jsonObject.getJSONObject("backgroundColor")
														.get("backgroundColor").toString());
											else
												highlightVO.setColor(jsonObject.get("backgroundColor").toString());
											highlightVO.setTextColor(context.getResources().
													getString(R.string.highlight_text_color));
										} else {
											if (highlightVO.isImportant()) {
												highlightVO.setColor(context.getResources().
														getString(R.string.updated_important_color));
												highlightVO.setTextColor(context.getResources().
														getString(R.string.highlight_text_color));
											} else {
												highlightVO.setColor(context.getResources().
														getString(R.string.updated_normal_color));
												highlightVO.setTextColor(context.getResources().
														getString(R.string.highlight_text_color));
											}
										}
									} else {
										if (highlightVO.isImportant()) {
											highlightVO.setColor(context.getResources().
													getString(R.string.updated_important_color));
											highlightVO.setTextColor(context.getResources().
													getString(R.string.highlight_text_color));
										} else {
											highlightVO.setColor(context.getResources().
													getString(R.string.updated_normal_color));
											highlightVO.setTextColor(context.getResources().
													getString(R.string.highlight_text_color));
										}
									}
								} catch (Exception e) {
									// the colour could not be resolved; log what is set so far
									Log.e("highlight multi color", highlightVO.getColor());
								}
							} else {
								// Metadata without any colour key gets the resource default for
								// its importance.
								if (!highlightVO.isImportant()) {
									highlightVO.setColor(context.getResources().
											getString(R.string.updated_normal_color));
									highlightVO.setTextColor(context.getResources().
											getString(R.string.highlight_text_color));
								} else {
									highlightVO.setColor(context.getResources().
											getString(R.string.updated_important_color));
									highlightVO.setTextColor(context.getResources().
											getString(R.string.highlight_text_color));
								}
							}

							if (ugcData.has("ChapterName"))
								highlightVO.setChapterName(ugcData.getString("ChapterName"));

							// NoteInOpenState is written by updateNoteState.
							if (ugcData.has("NoteInOpenState"))
								highlightVO.setNoteInOpenState(ugcData.getBoolean("NoteInOpenState"));

							// XPosition and YPosition are stored as text by insertHighlight and
							// parsed back as integers; text that is not an integer ends the
							// metadata parse here.
							if (ugcData.has("XPosition"))
								highlightVO.setXPosition(Integer.parseInt(ugcData.getString("XPosition")));

							if (ugcData.has("YPosition"))
								highlightVO.setYPosition(Integer.parseInt(ugcData.getString("YPosition")));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						// 0 means the share list changed and is pending, as written by
						// insertHighlight and updateHighlight.
						boolean isSharedDataChanged = mCursor.getInt(
								mCursor.getColumnIndex("sharedDataSyncStatus")) == 0 ? true : false;
						highlightVO.setSharedDataChanged(isSharedDataChanged);
						mCursor.getInt(mCursor.getColumnIndex("type"));
						// ugcData holds the note as an object with x, y, Text and Comments; the {}
						// written for highlights without a note is skipped by the length check.
						if (mCursor.getString(mCursor.getColumnIndex("ugcData")) != null
								&& !mCursor.getString(mCursor.getColumnIndex("ugcData")).isEmpty()) {
							String ugcdata = Utils.unescapeString(mCursor.getString(mCursor.getColumnIndex("ugcData")));
							if (ugcdata == null) {
								ugcdata = "[]";
							}
							JSONObject mJsonObject = new JSONObject(ugcdata);
							if (mJsonObject.length() > 0) {
								// x and y may be stored as numbers; getString gives their text,
								// which parseFloat reads back.
								highlightVO.setX(Float.parseFloat(mJsonObject.getString("x")));
								highlightVO.setY(Float.parseFloat(mJsonObject.getString("y")));
								highlightVO.setNoteData(mJsonObject.getString("Text"));

								// Comments is stored as a JSON array; getString returns its JSON
								// text, which is parsed again below.
								String comments = mJsonObject.getString("Comments");
								if (comments == null || comments.equalsIgnoreCase("")) {
									comments = "[]";
								}
								try {
									JSONArray mJsonArray = new JSONArray(comments);
									highlightVO.getCommentVos().clear();
									for (int i = 0; i < mJsonArray.length(); i++) {
										JSONObject object = mJsonArray.getJSONObject(i);
										CommentsVO commentsVO = new CommentsVO();
										commentsVO.setCommentData(object.getString("Text"));
										commentsVO.setDateTime(object.getString("Date"));

										commentsVO.setUserID(object.getLong("UserID"));
										commentsVO.setDisplayName(object.getString("DisplayName"));
										highlightVO.getCommentVos().add(commentsVO);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// sharedWith normally holds {"receivers":[...]}; the empty string written
						// for rows from the server becomes [], which fails as an object, so the
						// share list stays empty.
						String sharedWithData = mCursor.getString(mCursor.getColumnIndex("sharedWith"));
						if (sharedWithData == null || sharedWithData.equalsIgnoreCase("")) {
							sharedWithData = "[]";
						}
						try {
							JSONObject mSharedObject = new JSONObject(sharedWithData);
							JSONArray mJsonArray = mSharedObject.getJSONArray("receivers");
							highlightVO.getUserShareColl().clear();
							for (int i = 0; i < mJsonArray.length(); i++) {
								JSONObject object = mJsonArray.getJSONObject(i);
								highlightVO.getUserShareColl().add(object.getInt("id"));
							}
						} catch (Exception e) {
							try {
								JSONArray mJsonArray = new JSONArray(sharedWithData);
							} catch (Exception e1) {
								e1.printStackTrace();
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				vo.add(highlightVO);
			} while (mCursor.moveToNext());
		}
		return vo;
	}

	/**
	 * Keeps one analytics row per user, session and book: the first save inserts, and later saves
	 * of the same session replace analyticdata. Closes the database.
	 */
	public void saveAnalyticsData(long bookId, long UserId, String analyticData, String sessionId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			boolean rowExist;
			Cursor cursor = db.rawQuery("SELECT * FROM ANALYTICS WHERE UserID=? AND sessionID = ? AND bookID = ?",
					new String[]{UserId + "", sessionId, bookId + ""});
			try {
				rowExist = cursor.moveToFirst();
			} finally {
				cursor.close();
			}
			ContentValues cv = new ContentValues();
			// The lookup cursor is closed before writing, and its result alone decides between
			// insert and update.
			if (!rowExist) {
				cv.put("bookID", bookId);
				cv.put("sessionID", sessionId);
				cv.put("UserID", UserId);
				cv.put("analyticdata", analyticData + "");
				db.insertOrThrow("ANALYTICS", null, cv);
			} else {
				cv.put("analyticdata", analyticData + "");
				db.updateWithOnConflict("ANALYTICS", cv, "UserID=? AND bookID=? AND sessionID=?",
						new String[]{UserId + "", bookId + "", sessionId}, SQLiteDatabase.CONFLICT_IGNORE);
			}

		} catch (Exception e) {
			Log.d("PageTrackingRequest_DB", "analytic_SaveEx");
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	/**
	 * Starts or stops timing one CFID. With no row yet it inserts one holding the start time. With
	 * a row whose StartTime is not 0, it sets TotalTime to the seconds between that StartTime and
	 * startTime, replacing the earlier total, and writes 0 as StartTime to close the session; a
	 * row already at 0 is left alone. For example a start at 10:00:00 and a call with 10:02:00
	 * give TotalTime 120 when getTimeSpentInSecond measures 120 seconds between them. Returns the
	 * new row id on insert, otherwise -1.
	 */
	public long saveCFIDReadingTime(long bookId, long userId, String cfid, String startTime) {

		// findCfid closes the helper before returning, so the database is reopened below.
		String cfidArray = findCfid(bookId, userId, cfid);
		if (cfidArray == null || cfidArray.isEmpty()) {

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				ContentValues cVal = new ContentValues();
				cVal.put("CFID", cfid);
				cVal.put("BookID", bookId);
				cVal.put("UserID", userId);
				cVal.put("bookId", bookId);
				cVal.put("StartTime", startTime);
				return db.insertWithOnConflict("CFIDReadingTime", null, cVal, SQLiteDatabase.CONFLICT_IGNORE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			String starttime = getStartTime(bookId, userId, cfid);
			// StartTime 0 marks an already closed session, so a second stop call in a row changes
			// nothing.
			if (!"0".equals(starttime)) {
				int timeSpent = (int) Utils.getTimeSpentInSecond(starttime, startTime);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				try {
					db.execSQL("UPDATE CFIDReadingTime SET TotalTime = ?, StartTime = ? WHERE BookID = ? AND UserID = ? AND CFID = ?",
							new Object[]{"" + timeSpent, "0", bookId, userId, cfid});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbHelper.close();
				}

			}

		}

		return -1;

	}

	/**
	 * Works like saveCFIDReadingTime except that the closing update writes startTime as the new
	 * StartTime instead of 0, so timing restarts at once: the next call measures from this moment,
	 * and its result again replaces TotalTime.
	 */
	public long saveCFIDReadingTimeNew(long bookId, long userId, String cfid, String startTime) {
		String cfidArray = findCfid(bookId, userId, cfid);
		if (cfidArray == null || cfidArray.isEmpty()) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				ContentValues cVal = new ContentValues();
				cVal.put("CFID", cfid);
				cVal.put("BookID", bookId);
				cVal.put("UserID", userId);
				cVal.put("bookId", bookId);
				cVal.put("StartTime", startTime);
				return db.insertWithOnConflict("CFIDReadingTime", null, cVal, SQLiteDatabase.CONFLICT_IGNORE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			String starttime = getStartTime(bookId, userId, cfid);
			if (!"0".equals(starttime)) {
				int timeSpent = (int) Utils.getTimeSpentInSecond(starttime, startTime);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				try {
					db.execSQL("UPDATE CFIDReadingTime SET TotalTime = ?, StartTime = ? WHERE BookID = ? AND UserID = ? AND CFID = ?",
							new Object[]{"" + timeSpent, startTime, bookId, userId, cfid});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbHelper.close();
				}

			}

		}

		return -1;

	}

	/**
	 * Routes teacher annotations by type: 3 goes to saveTeacherAnnotation2, which matches rows by
	 * server id, and 5 to saveTeacherAnnotation, which matches by linkID; other types are ignored.
	 * A null type throws and makes the result false, with the earlier items already saved.
	 */
	public boolean updateAnnotationDataFromServer(long bookId, ArrayList<FetchTeacherAnnotationVO> voArrayList, long mUserId) {
		try {
			for (FetchTeacherAnnotationVO vo : voArrayList) {
				// Types arrive as text and are compared with the text 3 and 5.
				if (vo.getType().equalsIgnoreCase("" + 3)) {
					saveTeacherAnnotation2(mUserId, vo, bookId);
				} else if (vo.getType().equalsIgnoreCase("" + 5)) {
					saveTeacherAnnotation(mUserId, vo, bookId);
				}
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}


	/**
	 * Rewrites a bookmark's title, date, mode, status and metadata, matched by user, localId, book
	 * and folio, and marks it unsynced. The metadata rules match insertBookMark. The value
	 * returned is the number of rows updated, 0 when nothing matched, or -1 on error.
	 */
	public long updateBookMark(BookMarkVO BookMarkVO, long userId, long bookId) {
		long newUGCID = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("ugcData", Utils.escapeString(BookMarkVO.getBookmarkTitle()));
			cv.put("createdOn", BookMarkVO.getDateTime());
			cv.put("mode", BookMarkVO.getMode());
			cv.put("status", getStatusForMode(BookMarkVO.getMode()));
			cv.put("isSynced", 0);

			JSONObject metadata = new JSONObject();
			// As in insertBookMark, a path that is not JSON text throws and makes the result -1.
			if (!BookMarkVO.getBookmarkPath().isEmpty() && new JSONObject(BookMarkVO.getBookmarkPath()).length() > 0) {
				metadata.put("idref", BookMarkVO.getBookmarkPath());
			}
			if ((BookMarkVO.getCFIBookMarkPath() != null)
					&& (!BookMarkVO.getCFIBookMarkPath().isEmpty())) {
				metadata.put("positionIdentifier", BookMarkVO.getCFIBookMarkPath());
			}
			metadata.put("ChapterName", BookMarkVO.getChaptername());
			metadata.put("ChapterId", BookMarkVO.getChapterID());
			metadata.put("FileName", BookMarkVO.getFileName());
			metadata.put("CurrentTime", BookMarkVO.getCurrentTime());
			metadata.put("color", BookMarkVO.getBookmarkColor());
			cv.put("metadata", Utils.escapeString(metadata.toString()));

			newUGCID = db.updateWithOnConflict("UGCData", cv, "UserID=? AND localId=? AND bookID=? AND folioID=? ",
					new String[]{userId + "", BookMarkVO.getLocalID() + "", bookId + "", BookMarkVO.getFolioID() + ""}, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			newUGCID = -1;
		}

		return newUGCID;
	}

	/**
	 * The older-table update matched by user, chapter, book and folio; it returns the number of
	 * rows changed or -1.
	 */
	public long updateBookMarkOLD(BookMarkVO BookMarkVO, long userId, long bookId) {
		long newUGCID = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("bookmarkname", BookMarkVO.getBookmarkTitle());
			cv.put("bookmarkdate", BookMarkVO.getDateTime());
			cv.put("mode", BookMarkVO.getMode());
			cv.put("isSynced", 0);

			newUGCID = db.updateWithOnConflict("Bookmark", cv, "user_id=? AND chapter_id=? AND hl_book_id=? AND folioID=? ",
					new String[]{userId + "", BookMarkVO.getChapterID() + "", bookId + "", BookMarkVO.getFolioID() + ""}, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			newUGCID = -1;
		}

		return newUGCID;
	}

	/**
	 * Stores the state's toString text, which getAllBooksByUserID turns back into a BookState with
	 * valueOf; a null state is stored as empty text. Closes the database and the statement.
	 */
	public boolean updateBookStateIntoUserMappingTable(long userId, long bookId, BookState bookState) {
		String sql = "UPDATE UsersAndBooksMapping SET bookState = ?  WHERE UserID = ? AND BookId = ?";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SQLiteStatement st = null;
		boolean result = false;
		try {
			st = db.compileStatement(sql);
			// Empty text is not a BookState name, so getAllBooksByUserID stops at a book stored
			// with it.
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
	 * Stamps the same EndTime on every CFID row of this book and user; getTotalTimeSpentOfCFID
	 * then measures open sessions up to it. Closes the helper.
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
	 * Sets StartTime for one CFID; the parameter called endTime is the value written as the new
	 * start. Closes the helper.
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
	 * Applies shared highlight records fetched from the server. Each record is looked up as a type
	 * 2 row of this user with the same server id; NEW or UPDATE inserts it as mode N when absent
	 * or updates it as mode M when present, and DELETE removes an existing row, all marked synced.
	 * The result is true once any record was processed without an exception; a failing record is
	 * skipped.
	 */
	public boolean updateCollabDataFromServer(long userId, ArrayList<FecthCollaborationDataVO> collabDataList,
			long bookID) {
		boolean result = false;
		for (FecthCollaborationDataVO collabData : collabDataList) {
			try {
				String status = collabData.getStatus();
				// A non-numeric server id throws here and skips the record.
				int id = Integer.parseInt(collabData.getUGCID());
				String query = "SELECT * FROM UGCData WHERE UserID=" + userId + " AND type = 2 AND id="
						+ collabData.getUGCID();
				boolean exist = queryHasRows(query);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String where = null;
				String[] where_value = null;
				ContentValues v = new ContentValues();
				if (status.equalsIgnoreCase("NEW") || status.equalsIgnoreCase("UPDATE")) {
					if (collabData.getType().equals("3")) {
						v.put("isPentool", 1);
						v.put("createdbyme", 1);
					}
					// The type is stored as an integer, so a non-numeric type skips the record.
					v.put("type", Integer.parseInt(collabData.getType()));
					if (!collabData.getPageID().isEmpty())
						v.put("pageId", collabData.getPageID());
					boolean val = collabData.getImportant().equals("Y");
					v.put("important", val == true ? 1 : 0);
					v.put("createdBy", collabData.getCreatedBy());
					v.put("id", collabData.getUGCID());
					v.put("bookID", bookID);
					v.put("createdOn", collabData.getCreatedOn());
					// pageId is put twice when present; the second put, as an integer, replaces
					// the text value from above.
					if (!collabData.getPageID().isEmpty())
						v.put("pageId", Integer.parseInt(collabData.getPageID()));
					v.put("folioID", collabData.getFolioID());
					v.put("actionTaken", collabData.getActionTaken());
					String ugcData = collabData.getUGCData();
					// ugcData arrives URL-encoded and after decoding must parse as a JSON object,
					// or the record is skipped. An empty object is not stored and sets actionTaken
					// to Y instead.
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
						// A createdOn inside the metadata overrides the record's own createdOn set
						// earlier.
						if (metadataJson.has("createdOn")) {
							String createdOnTime = metadataJson.getString("createdOn");
							v.put("createdOn", createdOnTime);
						}
						v.put("metadata", Utils.escapeString(mData));
					}
					where = "id=? AND UserID=?";
					where_value = new String[] { id + "", userId + "" };
				}
				// The existence check looked only for type 2 rows, so a row of another type with
				// the same id counts as absent here.
				if (!exist) {
					if (!status.equalsIgnoreCase("DELETE")) {
						v.put("status", getStatusForMode("N"));
						v.put("UserID", userId);
						v.put("id", collabData.getUGCID());
						v.put("mode", "N");
						v.put("createdBy", collabData.getCreatedBy());
						v.put("sharedWith", "");
						v.put("sharedDataSyncStatus", 0);
						// CONFLICT_IGNORE keeps an existing row that clashes on a unique
						// constraint instead of failing.
						db.insertWithOnConflict("UGCData", null, v, SQLiteDatabase.CONFLICT_IGNORE);
					}
				} else {
					if (!status.equalsIgnoreCase("DELETE")) {
						v.put("mode", "M");
						v.put("status", getStatusForMode("M"));
						db.updateWithOnConflict("UGCData", v, where, where_value, SQLiteDatabase.CONFLICT_IGNORE);
					} else {
						// The delete matches the server id only, without the user filter of the
						// existence check.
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
	 * Replaces the sharedWith list of one row, found by user and server id, with the receivers
	 * JSON. Returns the number of rows updated, or -1 on error; the database stays open.
	 */
	public long updateCollabMappingDataFromServer(long userID, String ugcID, ArrayList<Integer> receiversID) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowInserted = -1;
		try {
			ContentValues v = new ContentValues();
			v.put("sharedWith", receiversToJson(receiversID));
			String where = "UserID=? AND id=?";
			String[] where_value = new String[] { userID + "", ugcID };
			// 0 rows updated means no row of this user has that server id.
			rowInserted = db.updateWithOnConflict("UGCData", v, where, where_value, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			return -1;
		}

		return rowInserted;

	}

	/**
	 * Rewrites the SCORM row with this id; cmicore is stored as JSON text, or as empty text when
	 * absent. Returns the number of rows updated, 0 when the id has no row, in which case
	 * insertScormData is the way to create it, or -1 on error.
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
	 * Rewrites an existing highlight row, found by user and localId, with the same columns and
	 * JSON layout as insertHighlight, and marks it unsynced so the change is uploaded. Unlike the
	 * insert it also refreshes commentedBy. Returns the number of rows updated, or -1.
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
			// 0 while the share list is pending, 1 when it has been sent, the inverse of
			// isSharedDataChanged.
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
	 * Marks the share lists of the given server ids as sent (sharedDataSyncStatus 1). The ids are
	 * joined into an IN list: 4, 8 and 15 give 4,8,15 once the trailing comma is cut. An empty
	 * list runs nothing and still returns true.
	 */
	public boolean updateHighlightAfterCollabs(ArrayList<Long> idList) {
		StringBuffer Ids=new StringBuffer();
		for(Long id :idList){
			Ids.append(id+ ",");
		}
		String Ids1=null;
		// The ids are Long values, so only digits and minus signs reach the SQL text.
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
	 * Marks answers as submitted and unsynced so the submission is uploaded: every type 5 row of
	 * this user and book and, when isAll is true, also the type 3 rows not yet submitted. Returns
	 * false when a statement fails.
	 */
	public boolean updateIsSubmitted(long mUserID, long mBookId, String table_name, boolean isAll) {

		SQLiteDatabase db = null;
		String queryForType3 = " UPDATE UGCData SET issubmit= 1 ,isSynced= 0 where UserID= " + mUserID
				+ " AND BookId= " + mBookId + " AND issubmit= 0  AND type = 3";
		String queryForType5 = " update UGCData SET issubmit=1 ,isSynced= 0 where UserID= " + mUserID
				+ " AND type = 5 AND BookId= " + mBookId;
		db = dbHelper.getReadableDatabase();
		// The pen statement runs before the answer statement, so with isAll a pen failure returns
		// false before any answer is marked.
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
	 * Updates only the server id and the metadata of a highlight, found by user and localId,
	 * adding NoteInOpenState to the usual metadata keys. isSynced is not changed, so this alone
	 * does not queue an upload. Returns the number of rows updated, or -1.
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
	 * Rewrites a stroke's metadata, date, server id, mode and status, found by localId, user and
	 * book, and marks it unsynced. As in addPenMarkers, unless isImage is set, a colour containing
	 * # loses its first character on the passed object. Returns the rows updated or -1, and closes
	 * the database.
	 */
	public long updatePenMarkers(PentoolVO pentoolVO, long userId, long bookId, boolean isImage) {
		// substring(1) drops the first character, which removes a leading # such as in #FF0000.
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
			String where = "localId=? AND UserID=? AND bookID=?";
			String[] where_value = new String[] { String.valueOf(pentoolVO.getLocalID()), String.valueOf(userId),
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
	 * Sets doneClicked to 1 on every row of this user, folio and book, of any type, which takes
	 * the page's strokes out of getNonSyncedPenCollections. Returns false when the update throws.
	 */
	public boolean updatePenmarks(long user_id, String folioID, long bookID) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			String query = "UPDATE UGCData SET doneClicked=1 WHERE UserID=" + user_id + " AND folioID=?"
					+ " AND bookID=" + bookID;
			// The folio id is bound; user and book ids are numbers placed in the SQL text.
			db.execSQL(query, new Object[] { folioID });
			result = true;
		} catch (Exception e) {
		}
		return result;

	}

	/**
	 * Deletes the SCORM row with the given id; true means the statement ran.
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
	 * Records the server's answer for an uploaded row: the row found by localId gets the server
	 * id, the sync time and isSynced 1, which drops it from getUGCData and lets
	 * deleteMarkedUGCData purge it if it is marked D. Returns the number of rows updated, or -1 on
	 * error.
	 */
	public long updateServerIDForUGCData(String userId, String localID, String serverID, String lastSyncedOn) {
		long result = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("id", serverID);
			values.put("lastSyncedOn", lastSyncedOn);
			values.put("isSynced", 1);
			// The row is found by localId alone, with no user or book filter.
			String where = "localId=?";
			String[] where_value = new String[] { localID };
			result = db.updateWithOnConflict("UGCData", values, where, where_value, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Rewrites a text annotation, found by user and localId, with the columns and metadata layout
	 * of insertTextAnnotation; the sync flag is copied from the object rather than reset. Returns
	 * the number of rows updated.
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

    /**
     * Imports UGC records from the old database into the UGCData table.
     * Records with status DELETE are not inserted; rows that already exist are left untouched.
     */
    public boolean updateUGCDataFromOldDb(long userId, ArrayList<UGCFetchResponseObject> ugcList, long bookId) {
        // Types are handled case by case: 3 gets pen flags and issubmit, 5 and 9 keep the raw
        // answer in userinput next to the escaped answer, 6 clears isPentool, 4 copies the chapter
        // name and id into their columns, and 5 reads its link id, review state and math-view
        // marker from metadata. The result is true once any record was processed without an
        // exception.
        boolean isDataAdded = false;
        for (UGCFetchResponseObject ugc : ugcList) {
            try {
                String status = ugc.getStatus();
                // A non-numeric server id, local id or type throws here and skips the record.
                int ugcId = Integer.parseInt(ugc.getUGCID());
                // Only validates that the local id and type are numeric
                Integer.parseInt(ugc.getLocalID());
                Integer.parseInt(ugc.getType());

                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();

                // DELETE records build no values, and the insert step below is skipped for them.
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
                    // The type is stored as given, so type 9 stays 9 here.
                    values.put("type", Integer.parseInt(ugc.getType()));
                    if (ugc.getType().equalsIgnoreCase("6")) {
                        values.put("isPentool", false);
                    }
                    // pageId is put as text here and as an integer further down when present; the
                    // later put wins.
                    if (!ugc.getPageID().isEmpty()) {
                        values.put("pageId", ugc.getPageID());
                    }
                    values.put("important",
                            (ugc.getImportant().equals("Y") ? 1 : 0));

                    values.put("id", ugc.getUGCID());
                    values.put("bookID", bookId);
                    values.put("createdOn", ugc.getCreatedOn());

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
                        // A ugcData that cannot be URL-decoded is stored as an escaped < instead.
                        e.printStackTrace();
                        values.put("ugcData",
                                Utils.escapeString("<"));
                    }

                    values.put("isSynced", ugc
                            .isSynced());

                    values.put("lastSyncedOn",
                            ugc.getTimestamp());
                    String metaData = ugc.getMetaData();

                    if (metaData != null && metaData.length() > 0) {
                        // Pen metadata (type 3) is stored without URL decoding; every other type
                        // is decoded first.
                        if (!ugc.getType().equals("3")) {

                            metaData = URLDecoder.decode(metaData,
                                    "UTF-8");
                        }
                        if (!ugc.getType().equalsIgnoreCase("5")) {

                            JSONObject jsonObject = new JSONObject(metaData);

                            if (jsonObject.has("createdOn")) {
                                values.put("createdOn",
                                        jsonObject
                                                .getString("createdOn"));
                            }

                            if (ugc.getType().equalsIgnoreCase("4")) {
                                JSONObject mdJsonObject = new JSONObject(
                                        metaData);
                                // Only the part before the first comma becomes
                                // bookmarkChapterName, e.g. Chapter 3, Part 1 gives Chapter 3.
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
                                        // Review counts as submitted when it is 1, or, if it is
                                        // not a number, when optBoolean reads it as true.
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
                                // Fallback for metadata that is only a number: 42 becomes
                                // {"LinkID":42} and linkID 42. Non-numeric text throws here, and
                                // the outer catch skips the record.
                                jsonObject
                                        .put("LinkID",
                                                Integer.parseInt(metaData));
                                values.put("linkID",
                                        Integer.parseInt(metaData));
                                metaData = jsonObject.toString();
                            }

                            // isMathView is 1 for type 9, or when the metadata has a type key,
                            // such as the EE marker written by manupulateFIBToDB.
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

                // DELETE records are never inserted, and rows already present stay untouched
                // because the insert uses CONFLICT_IGNORE. Inserted rows get mode N and
                // actionTaken Y, with the server status stored as given.
                if (!status.equalsIgnoreCase("DELETE")) {
                    values.put("status", status);
                    values.put("UserID", userId);
                    values.put("id", ugcId);

                    // Mode N with a server id means the row counts as known to the server, so
                    // deleteORUpdateUGCData keeps it and marks it instead of deleting it.
                    values.put("mode", "N");
                    values.put("actionTaken", "Y");

                    if (ugc.getType().equalsIgnoreCase("2")) {
                        values.put("createdBy",
                                ugc.getMcreatedBy());
                    }

                    values.put("sharedWith",
                            ugc.sharedWith());
                    // sharedDataSyncStatus takes the record's isSynced value.
                    values.put("sharedDataSyncStatus",
                            ugc.isSynced());

                    try {
                        db.insertWithOnConflict("UGCData", null,
                                values, SQLiteDatabase.CONFLICT_IGNORE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                isDataAdded = true;

            } catch (Exception exp) {
                exp.printStackTrace();
            }

        }
        return isDataAdded;
    }

    /**
     * Applies user content fetched from the server for this user and book. Each record is matched
     * to a local row by server id and user; NEW and UPDATE records are normalised by type (colours
     * for highlights, flags for pens, link ids and math view for answers, chapter columns for
     * bookmarks, gzip for pen metadata), then inserted as mode N or updated as mode M, marked
     * synced. DELETE removes an existing row and is not inserted when absent. A record that throws
     * is skipped; the result is true once any record was processed.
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
                // A non-numeric server id throws here and skips the record.
                int ugcID = Integer.parseInt(ugcFetchResponseObject.getUGCID());

                String query = "SELECT * FROM UGCData WHERE UserID=" + userVO.getUserID() + " AND id=" + ugcID;
                boolean isUgcIDExists = queryHasRows(query);

                SQLiteDatabase database = dbHelper.getWritableDatabase();
                ContentValues contentValues = new ContentValues();

                String where = null;
                String[] args = null;

                if (dbStatus.equalsIgnoreCase("NEW") || dbStatus.equalsIgnoreCase("UPDATE")) {

                    if (ugcFetchResponseObject.getType().equals("2")) {
                        // When SDKManager reports isPEReader, highlight colours FFFF00 and FC5454,
                        // with or without #, become #82DB4F and #20CACA; other colours pass
                        // through.
                        if (ugcFetchResponseObject.getMetaData() != null && !ugcFetchResponseObject.getMetaData().isEmpty())  {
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

                    // Incoming pen strokes count as created by this user and take their submission
                    // flag from the record.
                    if (ugcFetchResponseObject.getType().equals("3")) {
                        boolean status = ugcFetchResponseObject.issubmited();
                        contentValues.put("createdbyme", 1);
                        contentValues.put("isPentool", 1);
                        contentValues.put("issubmit", status ? 1 : 0);
                    }

                    // Answers (types 5 and 9) keep the raw answer in userinput and the escaped
                    // answer in ugcData; ugcData may be overwritten below by the URL-decoded text.
                    if(ugcFetchResponseObject.getType().equalsIgnoreCase("5") || ugcFetchResponseObject.getType().equalsIgnoreCase("9")){
                        contentValues.put("userinput", ugcFetchResponseObject.getUGCData());
                        contentValues.put("isSynced", 1);
                        contentValues.put("ugcData", Utils.escapeString(ugcFetchResponseObject.getUGCData()));
                        Log.d("FIB", "updateUGCDataFromServer: "+Integer.parseInt(ugcFetchResponseObject.getType()));
                    }

                    contentValues.put("type", Integer.parseInt(ugcFetchResponseObject.getType()));

                    if (ugcFetchResponseObject.getType().equalsIgnoreCase("6")) {
                        contentValues.put("isPentool", false);
                    }

                    if (!ugcFetchResponseObject.getPageID().isEmpty()) {
                        contentValues.put("pageId", ugcFetchResponseObject.getPageID());
                    }

                    // important is stored as 1 for Y and 0 for anything else.
                    int intTmp = (ugcFetchResponseObject.getImportant().equals("Y")) ? 1 : 0;
                    contentValues.put("important", intTmp);

                    if (ugcFetchResponseObject.getType().equals("2") || ugcFetchResponseObject.getType().equals("1")) {
                        JSONObject jsonObject = new JSONObject(Utils.unescapeString(ugcFetchResponseObject.getMetaData()));
                        // For highlights and type 1 rows under isPEReader, color is first set from
                        // the important flag, so the check below always finds one of the listed
                        // colours and keeps it.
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

                    // The server id is written as text here; the insert path below writes it again
                    // as an integer.
                    contentValues.put("id", ugcFetchResponseObject.getUGCID());
                    contentValues.put("bookID", bookId);
                    contentValues.put("createdOn", ugcFetchResponseObject.getCreatedOn());

                    if (!ugcFetchResponseObject.getPageID().isEmpty()) {
                        contentValues.put("pageId", Integer.parseInt(ugcFetchResponseObject.getPageID()));
                    }

                    contentValues.put("folioID", ugcFetchResponseObject.getFolioID());

                    //sync changes for UGC data
                    String strUGCData = ugcFetchResponseObject.getUGCData();
                    try {
                        if (!TextUtils.isEmpty(strUGCData)) {
                            String responses = URLDecoder.decode(strUGCData, "UTF-8");
                            if (responses.length() > 0) {
                                contentValues.put("ugcData", Utils.escapeString(responses));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // If URL decoding fails, ugcData becomes the escaped <.
                        contentValues.put("ugcData", Utils.escapeString("<"));
                    }

                    // Everything written from the server counts as synced, so getUGCData does not
                    // send it back.
                    contentValues.put("isSynced", 1);

                    contentValues.put("lastSyncedOn", ugcFetchResponseObject.getTimestamp());
                    //metadata for UGC data
                    strMetadata = ugcFetchResponseObject.getMetaData();

                    if (strMetadata != null && strMetadata.length() > 0) {
                        if (ugcFetchResponseObject.getType().equalsIgnoreCase("3")) {
                            // Pen metadata may arrive as Base64 gzip; it is inflated by
                            // decompressString first and URL-decoded afterwards, while other
                            // metadata is only URL-decoded.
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

                                // Review is only read here and its value is not stored; issubmit
                                // comes from issubmited() below.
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
                                // Metadata that is not JSON is taken as a bare link id: 42 becomes
                                // {"LinkID":42}; non-numeric text throws and skips the record.
                                intLinkId = Integer.parseInt(strMetadata);
                                metaDataJson = new JSONObject();
                                metaDataJson.put("LinkID", intLinkId);
                                contentValues.put("linkID", intLinkId);
                                strMetadata = metaDataJson.toString();
                            }

                            // Type 9, or type 5 whose metadata type is EE, is stored as type 5
                            // with isMathView 1, so both kinds appear locally as answers.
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
                            if (metaDataObj.has("createdOn")) {
                                String strCreatedOn = metaDataObj.getString("createdOn");
                                contentValues.put("createdOn", strCreatedOn);
                            }

                            if (ugcFetchResponseObject.getType().equalsIgnoreCase("4")) {
                                metaDataObj = new JSONObject(strMetadata);
                                String name = metaDataObj.getString("ChapterName");
                                String st[] = name.split(",");
                                // Only the part of ChapterName before the first comma is kept as
                                // bookmarkChapterName.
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
                                // An erase stroke (DeletedPath true) is split into one row per
                                // entry of PathPoints: each row gets that single path, the
                                // transparent colour #00FFFFFF, the width of the path or else of
                                // the stroke, DeletedPath true, mode N and an id counting 0, 1, 2
                                // and so on. For example three paths give rows with ids 0, 1 and
                                // 2.
                                if (metaDataJson.getString("DeletedPath").equalsIgnoreCase("true")) {
                                    JSONArray jsonEraseArray = new JSONArray();
                                    pathEraseFailed = true;
                                    for (int i = 0; i < jsAry.length(); i++) {
                                        jsonObject = jsAry.getJSONObject(i);
                                        jsonEraseArray = new JSONArray();
                                        jsonEraseArray.put(jsonObject);
                                        pathJSON.put("PathPoints", jsonEraseArray);
                                        pathJSON.put("LineColor", "#00FFFFFF");
                                        if (!jsonObject.has("LineWidth")) {
                                            pathJSON.put("LineWidth", metaDataJson.getString("LineWidth"));
                                        } else {
                                            pathJSON.put("LineWidth", jsonObject.getString("LineWidth"));
                                        }

                                        pathJSON.put("TimeStamp", jsonObject.getString("TimeStamp"));
                                        pathJSON.put("LineStyle", 0);
                                        pathJSON.put("DeletedPath", true);
                                        String strJSON = pathJSON.toString();
                                        // contentValues is reused for every split row, so each
                                        // insert carries the fields set earlier for the record
                                        // plus this path's values.
                                        contentValues.put("metadata", Utils.escapeString(strJSON));
                                        contentValues.put("createdOn", jsonObject.getString("TimeStamp"));
                                        String id = Integer.toString(i);
                                        contentValues.put("status", getStatusForMode("N"));
                                        contentValues.put("UserID", userVO.getUserID());
                                        // The loop index becomes the row id, so split rows of
                                        // different records can share ids 0, 1, 2.
                                        contentValues.put("id", id);
                                        contentValues.put("mode", "N");
                                        contentValues.put("actionTaken", "Y");
                                        contentValues.put("createdBy", createdByUserIDJsonData(userVO));
                                        contentValues.put("sharedWith", "");
                                        contentValues.put("sharedDataSyncStatus", 1);

                                        database.insertWithOnConflict("UGCData", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                                    }
                                    pathEraseFailed = false;
                                } else {
                                    // A normal stroke takes its createdOn from the first path's
                                    // TimeStamp.
                                    strCreateOn = jsAry.getJSONObject(0).getString("TimeStamp");
                                    contentValues.put("createdOn", strCreateOn);
                                    pathEraseFailed = false;
                                }
                            } catch (JSONException e) {
                                // A malformed pen JSON becomes a RuntimeException, which the
                                // loop's catch turns into skipping the record; if it happened
                                // during the split, pathEraseFailed stays set.
                                throw new RuntimeException(e);
                            }
                        }
                    }

                    where = "id=? AND UserID=?";
                    args = new String[]{ugcID + "", userVO.getUserID() + ""};
                }

                // After a split erase stroke this step still runs for the record itself, with
                // contentValues holding the last path's values.
                if (!pathEraseFailed) {
                    if (isUgcIDExists) {
                        if (dbStatus.equalsIgnoreCase("DELETE")) {
                            // A local row with this server id is deleted by id alone, then the
                            // loop moves on to the next record.
                            database.execSQL("DELETE FROM UGCData WHERE id=" + ugcID);
                            bCheck = true;
                            continue;
                        } else {
                            contentValues.put("mode", "M");
                            contentValues.put("status", getStatusForMode("M"));
                            // Existing rows are marked M, and the update matches server id and
                            // user.
                            database.updateWithOnConflict("UGCData", contentValues, where, args, SQLiteDatabase.CONFLICT_IGNORE);
                        }
                    } else if (!dbStatus.equalsIgnoreCase("DELETE")) { //if record doesn't exist locally and status is DELETE then don't insert that record
                        contentValues.put("status", getStatusForMode("N"));
                        contentValues.put("UserID", userVO.getUserID());
                        contentValues.put("id", ugcID);
                        contentValues.put("mode", "N");
                        contentValues.put("actionTaken", "Y");
                        contentValues.put("createdBy", createdByUserIDJsonData(userVO));
                        contentValues.put("sharedWith", "");
                        contentValues.put("sharedDataSyncStatus", 1);

                        // CONFLICT_IGNORE leaves an existing row in place if the insert clashes
                        // with it.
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

    /**
     * Stores the submission flag and its time text on the user's mapping row for the book; closes
     * the database.
     */
    public boolean updateUerAndBookMappingIsSubmitted(int issubmitted, long bookId, long userId, String time) {
        SQLiteDatabase myWritableDb = this.dbHelper.getWritableDatabase();
        try {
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

    /**
     * Updates the profile columns of an existing Users row and sets IsLogin 1; nothing is inserted
     * when the row is absent. The password is stored encrypted through the commons
     * Utils.EnCryptPassword with the key from Constants, and String.valueOf writes null fields as
     * the text null. Closes the helper.
     */
    public boolean updateUser(long userId, IUser userVO) {
        SQLiteDatabase myWritableDb = this.dbHelper.getWritableDatabase();
        try {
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

    /**
     * Deletes every session's analytics for this book and user.
     */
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

    /**
     * Deletes one session's analytics for this book and user.
     */
    public void deleteAnalyticsSessionData(long bookId, long userId, String sessionId) {
        SQLiteDatabase sqliteDb = null;
        try {
            String[] whereArgs = {userId + "", bookId + "", sessionId};
            sqliteDb = this.dbHelper.getWritableDatabase();
            sqliteDb.delete("ANALYTICS", "UserID=? AND bookID=? AND sessionID=?", whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqliteDb.close();
        }
    }

    /**
     * Returns the newest lastSyncedOn of this user's rows for the book, or empty text. Ordering
     * uses DATETIME, which gives NULL for text SQLite cannot read as a date; such values,
     * including the empty string written for unsynced rows, sort last in descending order.
     */
    public String getLastSyncedDateTime(long userId, long bookId) {
        String returText = "";
        String readTime = null;
        SQLiteDatabase myWritableDb = this.dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // LIMIT 1 keeps just the newest value after the ordering.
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

    /**
     * Inserts a SCORM record; cmicore is stored as JSON text, or as empty text when absent.
     */
    public long insertScormData(ScormVO scormVO) {
        long scormId = scormVO.getmSCO_ID();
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
            // Conflict algorithm 4 is SQLiteDatabase.CONFLICT_IGNORE, so an existing row with a
            // clashing key is kept and -1 is returned.
            rowId = myWritableDb.insertWithOnConflict("ActivityScorm", null, values, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * For y, sets actionTaken to the given text on the row with this server id, book and user; for
     * r, deletes this user's row with that id. Returns false when the statement fails to compile
     * or run.
     */
    public boolean updateActionTakenForHighlights(long id, String type, long userId, long bookId) {
        String scrmMidSql = "";
        if (type.equalsIgnoreCase("y")) {
            // The type text is written as given, so y stays lower case in the column.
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
        return true;
    }

    /**
     * Serialises a user as the createdBy JSON with id, firstName, lastName and userName, where
     * userName is taken from the display name; prepareHighlightUGC reads the first three back. On
     * failure it returns [].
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
     * Round-trips a createdBy JSON text keeping the same four keys; a missing key, or text that is
     * not a JSON object, gives empty text.
     */
    public static String createdByUserIDJsonDataN(String osn) {
        String mResonsevoJsonData = "";
        try {
            JSONObject jsonObject = new JSONObject(osn);
            // get throws for a missing key, which makes the whole result empty text rather than a
            // partial object.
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
     * Works like createdByUserIDJsonData but from a highlight's creator, with userName from
     * getUserName. A highlight without a creator throws inside and gives [], which
     * prepareHighlightUGC then reads as no creator.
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
     * Returns the inline URL saved by insertInlineURL for this link, book, page and folio, or
     * empty text.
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
     * Saves one teacher annotation of type 3 fetched from the server, matched by server id and
     * user as in updateCollabDataFromServer: NEW or UPDATE updates an existing row as mode M or
     * inserts one as mode N, and DELETE removes an existing row by id. Pen strokes arrive marked
     * submitted. Returns the row id or the rows updated, or -1.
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
            boolean isExists = queryHasRows(selectQuery);
            myWritableDb = this.dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            String[] where = null;
            String clause = null;
            // Values are built only for NEW and UPDATE; a DELETE needs no values.
            if (status.equalsIgnoreCase("NEW") || status.equalsIgnoreCase("UPDATE")) {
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
                values.put("isSynced", Integer.valueOf(1));
                values.put("lastSyncedOn", annotation.getTimestamp());
                String metaData = annotation.getMetaData();
                if (metaData != null && metaData.length() > 0) {
                    metaData = URLDecoder.decode(metaData, "UTF-8");
                    JSONObject metaDataJSON = new JSONObject(metaData);
                    if (metaDataJSON.has("createdOn")) {
                        values.put("createdOn", metaDataJSON.getString("createdOn"));
                    }
                    values.put("metadata", Utils.escapeString(metaData));
                }
                where = new String[]{"" + id, userVO.getUserID() + emptySuffix};
                clause = idAndUserClause;
            }
            // The existence check used server id and user, so a row of another user with the same
            // id counts as absent.
            if (isExists) {
                if (status.equalsIgnoreCase("DELETE")) {
                    myWritableDb.execSQL("DELETE FROM UGCData WHERE " + "id" + "=" + id);
                } else {
                    values.put("mode", modeModified);
                    values.put("status", getStatusForMode(modeModified));
                    // Conflict algorithm 4 is CONFLICT_IGNORE.
                    returnValue = myWritableDb.updateWithOnConflict("UGCData", values, clause, where, 4);
                }
            } else if (!status.equalsIgnoreCase("DELETE")) {
                values.put("status", getStatusForMode(modeNew));
                values.put("UserID", Long.valueOf(userVO.getUserID()));
                values.put("id", Integer.valueOf(id));
                values.put("mode", modeNew);
                values.put("actionTaken", "Y");
                // createdBy is built from a UserVO on which only the user id has been set.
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

    /**
     * Loads the non-deleted bookmarks of one chapter name, sorted by page id, and also appends
     * each one to the caller's list, which getAllBookMark and modifygetAllBookMark pass in to
     * gather all bookmarks.
     */
    private ArrayList<BookMarkVO> loadBookmarks(ArrayList<BookMarkVO> list, String bookmarkChapterName, long userId, long bookId) {
        ArrayList<BookMarkVO> bookmarkVOs = new ArrayList<>();
        SQLiteDatabase myWritableDb = null;
        Cursor cursor = null;
        try {
            // The chapter name is bound as a parameter, so names containing quotes still match.
            myWritableDb = this.dbHelper.getWritableDatabase();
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
                        // A server id that is not a number becomes 0, the value the other methods
                        // treat as never uploaded.
                        bookmarkVO.setUGCID((long) Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                    } catch (Exception e) {
                        bookmarkVO.setUGCID(0);
                    }
                    bookmarkVO.setLocalID(cursor.getInt(cursor.getColumnIndex("localId")));
                    bookmarkVOs.add(bookmarkVO);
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
        synchronized (this) {
            Collections.sort(bookmarkVOs, new Comparator<BookMarkVO>() {
                @Override
                public int compare(BookMarkVO o1, BookMarkVO o2) {
                    // Equal page ids keep query order because Collections.sort is stable.
                    return Integer.compare(o1.getBookmarkPageID(), o2.getBookmarkPageID());
                }
            });
        }
        return bookmarkVOs;
    }

    /**
     * True when any unsubmitted type 5 row of the user and book has a userinput other than Select;
     * unlike the four-argument version, a blanked single-space answer counts too.
     */
    public boolean checkForActivitySubmitData(long userId, long bookId, boolean flag) {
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

    /**
     * Returns the key's value as text, or empty text when the object or key is null or the key is
     * absent; saveTeacherAnnotation relies on this to use empty text as the link id when there is
     * no metadata.
     */
    private String getJsonString(JSONObject metaData, String key) throws JSONException {
        if (metaData == null || key == null) {
            return "";
        }
        if (metaData.has(key)) {
            return metaData.getString(key);
        }
        return "";
    }

    /**
     * Serialises the highlight's comments as an array of objects with UserID, DisplayName, Text
     * and Date, the layout prepareHighlight and prepareHighlightUGC read back; on failure it
     * returns [].
     */
    private String commentsToJson(HighlightVO highlightVO) {
        try {
            JSONArray commentsArray = new JSONArray();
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

    /**
     * Builds the same {"receivers":[{"id":n}]} layout as toReceiversJson from a list of ids; for
     * example 3 and 7 give {"receivers":[{"id":3},{"id":7}]}.
     */
    private String receiversToJson(ArrayList<Integer> reciverIdArray) {
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject();
            JSONArray recivers = new JSONArray();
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

    /**
     * Cuts a search result down to context around the first match: when the text is longer than
     * right characters, it keeps up to left characters before the match, the search term as typed,
     * and up to left characters after. For example with 50 and 50, a match of cat at index 70 in a
     * 200-character text keeps characters 20 to 69, then cat, then the next 50 characters. A text
     * of right characters or fewer comes back whole.
     */
    private String getTextSnippet(String highlightString, String actualString, int left, int right) {
        if (highlightString.length() > right) {
            String prefix = "";
            String postfix = "";
            // Matching is case-insensitive because both sides are lower-cased.
            int startIndex = highlightString.toLowerCase().indexOf(actualString.toLowerCase());
            if (startIndex != -1) {
                if (startIndex > left) {
                    prefix = highlightString.substring(highlightString.toLowerCase().indexOf(actualString.toLowerCase()) - left, startIndex);
                } else {
                    prefix = highlightString.substring(0, startIndex);
                }
            }
            postfix = highlightString.substring(highlightString.toLowerCase().indexOf(actualString.toLowerCase()) + actualString.length());
            // The search term goes in with the caller's spelling, so Cat in the page is shown as
            // cat when the user typed cat; getSearchList finds the snippet again by matching
            // case-insensitively.
            highlightString = prefix + actualString + (postfix.length() > left ? postfix.substring(0, left) : postfix);
            highlightString.contains(" ");
            highlightString.contains(" ");
        }
        return highlightString;
    }

    /**
     * Matches the stored type name case-insensitively against DEFAULT, EPUB and FIXED_EPUB_IMAGE;
     * any other text gives DEFAULT.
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
     * Turns type 7 rows into CustomAnnotationsVO objects; the caller owns the cursor. Each row
     * gives one object even when its metadata is missing or malformed, in which case only the
     * column fields are set.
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
                    if (metaData == null) {
                        metaData = "[]";
                    }
                    try {
                        // Null metadata becomes [], which fails as an object, so such rows keep
                        // the default size, colour, text and frame.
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
                                // A textColor is applied only when it is non-empty, not JSON and
                                // accepted by HexValidator; a # is added when missing, so 00FF00
                                // becomes #00FF00. Otherwise the object keeps its default text
                                // colour.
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
            // The stroke fields come from the metadata first, and the column values are then set
            // on the object parsePentoolFromJson returned.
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
            pentoolVO.setIsSubmitted((cursor.getInt(cursor
                    .getColumnIndex("issubmit")) == 1) ? true : false);

        } catch (Exception e) {
            // Any exception, such as a missing column, makes the result null instead of a
            // half-filled object.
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
        // LineWidth, PathPoints and LineStyle are required, while LineColor, DeletedPath and
        // toolData are optional. All keys are read before any setter runs, so a missing required
        // key leaves the returned object entirely at its defaults.
        PentoolVO pentoolVO = new PentoolVO();
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            int lineWidth = jsonObject.getInt("LineWidth");
            String lineColor = jsonObject.optString("LineColor");
            boolean deletePath = jsonObject.optBoolean("DeletedPath");
            JSONArray pointsArrayChild = jsonObject.getJSONArray("PathPoints");
            int lineStyle = jsonObject.getInt("LineStyle");
            String toolData = jsonObject.optString("toolData");

            pentoolVO.setmToolData(toolData);
            pentoolVO.setColor(lineColor);
            // Thickness is first the stroke's LineWidth; parsePathPoints then replaces it with the
            // LineWidth of the last path that has its own.
            pentoolVO.setThickness(lineWidth);
            pentoolVO.setStyle(lineStyle);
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
        // Every path is walked, but each one starts a new point list, so only the last path's
        // points come back; e.g. two paths with 3 and 5 points give the 5 points. The drawn time
        // becomes the last path's TimeStamp, and a missing key stops the walk with the current
        // path's points read so far.
        String timeStamp = "";
        ArrayList<Point> tempArrayList = new ArrayList<Point>();
        int lineWidth = 1;
        try {
            for (int count = 0; count < jsonArray.length(); count++) {

                JSONObject jsonArrObject = jsonArray.getJSONObject(count);
                timeStamp = jsonArrObject.getString("TimeStamp");
                // LineWidth inside a path is read as text and parsed, so a non-integer width stops
                // the walk here.
                if (jsonArrObject.has("LineWidth")) {
                    lineWidth = Integer.parseInt((jsonArrObject
                            .getString("LineWidth")));
                    pentoolVO.setThickness(lineWidth);
                }
                pentoolVO.setDrawnTime(timeStamp);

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
        String cfidKept = "";
        SQLiteDatabase database = dbHelper.getWritableDatabase();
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
            values.put("type", Integer.parseInt(metaData.getType()));
            values.put("folioID", metaData.getFolioID());
            values.put("userinput", metaData.getUGCData());
            values.put("ugcData", metaData.getUGCData());
            values.put("dateTime", metaData.getTimestamp());
            values.put("isSynced", 0);
            values.put("lastSyncedOn", metaData.getTimestamp());
            values.put("createdbyme", userId == metaData.getCreatedByID() ? 1 : 0);

            values.put("bookID", bookId);

            try {
                if (metaData.getMetaData() != null && metaData.getMetaData().length()>0) {
                    String metaDataDecoder = URLDecoder.decode(metaData.getMetaData(), "UTF-8");
                    metaJson = new JSONObject(metaDataDecoder);
                }
                values.put("linkID", getJsonString(metaJson, "LinkID"));
                if (metaJson != null && metaJson.has("type")) {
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
                hasRows = rowCursor != null && rowCursor.getCount() > 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (rowCursor != null && !rowCursor.isClosed()) {
                    rowCursor.close();
                }
            }
        }
        if (hasRows) {
            if (!metaData.getStatus().equalsIgnoreCase(
                    "DELETE")) {
                values.put("mode", "M");
                values.put("issubmit", 0);
                row_Id = db.updateWithOnConflict("UGCData", values, whereClause,
                        WhereArgs, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                db.delete("UGCData", "linkID=? AND UserID=?",
                        new String[]{linkArgs[0], userId + ""});

            }
        } else {

            if (!metaData.getStatus().equalsIgnoreCase(
                    "DELETE")) {
                // Add NEW annotation
                values.put("UserID", userId);
                values.put("mode", "N");
                values.put("issubmit", 0);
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
            jsonText = (jsonText == null) ? "[]" : jsonText;
            JSONArray jsonArray = new JSONArray(jsonText);
            if (userData.getClassList() != null)
                userData.getClassList().clear();

            ArrayList<IClass> mClassList = new ArrayList<IClass>();
            for (int i = 0; i < jsonArray.length(); i++) {
                UserClassVO tuclassVO = new UserClassVO();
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

            if (mClassList.size() > 0) {
                userData.setClassList(mClassList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getStartTime(long bookId, long userId, String currentCfi) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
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
