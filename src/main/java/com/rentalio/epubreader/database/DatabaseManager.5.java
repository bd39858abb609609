package com.rentalio.epubreader.database;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rentalio.bookreader.views.link.ScormVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.customui.datamodel.SearchItemVO;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.epubreader.Utility.EpubConstants;
import com.rentalio.epubreader.Utility.Utils;

import app.database.EpubDatabaseHelper;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read-side queries over the reader's local tables. Each method opens the readable database and
 * closes its cursor in finally, and on any exception it returns what it had so far (an empty list,
 * null or 0) instead of throwing.
 */
public class DatabaseManager implements EpubConstants {

	Context context;

	private final EpubDatabaseHelper dbHelper;

	/**
	 * Results are newest first. The chapter query returns oldest first and also drops rows with
	 * actionTaken 'N'.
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
		// The chapter is bound as the folioID argument and compared as text.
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
	 * This reads the separate Highlight table, whose columns differ from UGCData, so rows go
	 * through prepareHighlight.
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

	public synchronized ArrayList<HighlightVO> getHighlightByID(int startWordID, int endWordID, long book_id, long user_id, int chapterID) {
		ArrayList<HighlightVO> _highlightArray = new ArrayList<HighlightVO>();
		// All five keys must match exactly, so a highlight over the same words in another chapter
		// is not returned.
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

	public synchronized HighlightVO getHighlightByUGCID(long iD) {
		ArrayList<HighlightVO>  _highlightArray = new ArrayList<HighlightVO>();
		String query = "SELECT * FROM UGCData WHERE id=" + iD + ";";
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
			_highlightArray = prepareHighlightUGC(cursor);
			// An empty result makes get(0) throw. The catch turns that into a null return, and
			// finally still closes the cursor when the return succeeds.
			return _highlightArray.get(0);
		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return null;
	}

	public synchronized int getHighlightCount(long user_id, long book_id) {
		int count = 0;
		// This counts only rows with actionTaken 'N', which getHighlightByChapterOLD leaves out.
		String query = "SELECT COUNT(actionTaken) FROM Highlight WHERE user_id=" + user_id + " AND hl_book_id=" + book_id + " AND actionTaken = 'N';";
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
			// COUNT yields a single row, so the loop runs once. If the value cannot be parsed, the
			// count stays 0.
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

	public ScormVO getOfflineScormData(){

		JSONArray jsonArray = new JSONArray();
		String query = "SELECT * FROM ActivityScorm WHERE isSynced =  " + 0 + "  ;";

		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		ScormVO scormVO  = null;
		try {
			cursor = database.rawQuery(query, null);
			// Only the first unsynced row is read. The result is null when every row is synced or
			// the table is empty.
			if (cursor.moveToFirst()) {

				scormVO =  new ScormVO(context);
				scormVO.setmSCO_ID(cursor.getLong(cursor.getColumnIndex("scormId")));
				scormVO.setmCLASS_ID(cursor.getString(cursor.getColumnIndex("classID")));

				String cmicore = cursor.getString(cursor.getColumnIndex("cmicore"));
				// The cmicore column must hold a JSON object text, or the JSONObject constructor
				// throws.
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
					// Only pen paths flagged as delete paths are returned. Other unsynced pen rows
					// on the page are skipped.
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

	public ArrayList<PentoolVO> getNonSyncedPenCollections(long userId, long bookId) {
		ArrayList<PentoolVO> penArrayList = new ArrayList<>();
		String query;
		// Unlike the page queries, this one filters on neither mode nor isSynced. Only doneClicked
		// = 0 selects the rows.
		query = "SELECT * FROM UGCData WHERE UserID = " + userId + " AND BookId = " + bookId + " AND type = 3 AND doneClicked = 0 ";
		SQLiteDatabase secondaryDB = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = secondaryDB.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					PentoolVO pentoolVo = parsePentoolFromCursor(cursor);
					int createdByme = cursor.getInt(cursor.getColumnIndex("createdbyme"));
					// A value of 0 clears the flag. Any other value keeps what
					// parsePentoolFromCursor set.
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

	public ArrayList<SearchItemVO> getSearchList(String searchedText,long bookId){
		ArrayList<SearchItemVO> searchedList = new ArrayList<>();
		String tempText, remainingFootprint;
		String searchQuery = "SELECT * FROM Search WHERE BookId = " + bookId + " AND pageText LIKE ?";
		Cursor cursor = null;
		try {
			// The term is wrapped in % so it matches anywhere in pageText. It is bound as an
			// argument, so quotes in it cannot alter the query.
			cursor = dbHelper.getReadableDatabase().rawQuery(searchQuery, new String[]{"%" + searchedText + "%"});
			if(cursor.moveToFirst()){
				do{
					// SQLite LIKE treats % and _ in the term as wildcards and ignores ASCII case.
					// This literal, lower-cased check keeps only pages that really contain the
					// term.
					if(cursor.getString(cursor.getColumnIndex("pageText")).toLowerCase().contains(searchedText.toLowerCase())){
						String pageText = cursor.getString(cursor.getColumnIndex("pageText"));
						tempText = pageText;
						// Each pass adds one snippet for the current match. The loop ends once the
						// rest of the page no longer contains the term in any case.
						while(tempText.toLowerCase().contains(searchedText.toLowerCase())){
							SearchItemVO searchItem = new SearchItemVO();
							searchItem.set_pageNumber(cursor.getString(cursor.getColumnIndex("pageNum")));
							searchItem.set_pageTextData(getTextSnippet(tempText,searchedText,50,50));
							searchItem.set_displayNumber(cursor.getString(cursor.getColumnIndex("displayNum")));
							searchItem.setChapterName(cursor.getString(cursor.getColumnIndex("pageName")));
							searchItem.setTocTitle(cursor.getString(cursor.getColumnIndex("tocName")));
							searchedList.add(searchItem);
							remainingFootprint = searchItem.get_pageTextData();
							// Continue from the page text that follows the snippet just added
							String remainingText = pageText.substring(pageText.toLowerCase().indexOf(remainingFootprint.toLowerCase())).toLowerCase().replace(remainingFootprint.toLowerCase(),"");
							tempText = pageText.substring(pageText.toLowerCase().indexOf(remainingText));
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

	public synchronized ArrayList<CustomAnnotationsVO> getTextAnnotations(long book_id, long user_id, String folioID) {
		ArrayList<CustomAnnotationsVO> _annotationArray = new ArrayList<CustomAnnotationsVO>();
		// Type 7 rows are the text annotations, filtered to one folio.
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

	public int getTotalTimeSpentOfCFID(long book_id, long user_id, String CFID) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		try {

			String query = "SELECT * FROM CFIDReadingTime WHERE UserID=" + user_id + " AND BookID=" + book_id + " AND CFID= ?";
			Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(CFID)});
			if (cursor.moveToFirst()) {
				String startTime = cursor.getString(cursor.getColumnIndex("StartTime"));
				String stopTime = cursor.getString(cursor.getColumnIndex("EndTime"));
				int totalTime = cursor.getInt(cursor.getColumnIndex("TotalTime"));

				// A StartTime of "0" means no interval is open, so the stored total is returned as
				// it is.
				if ("0".equals(startTime)) {
					return totalTime;
				}
				// The open interval is added in seconds. For example, a TotalTime of 120 plus a
				// 30-second interval gives 150.
				totalTime = totalTime + (int) Utils.getTimeSpentInSecond(startTime, stopTime);
				return totalTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is also returned when no row exists for the CFID.
		return 0;
	}

	public JSONArray getUGCData(long user_id, long book_id) {
		JSONArray ugcDataArray = new JSONArray();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		try {
			// This returns every unsynced row for the user and book in one array.
			// getUGCDataPagenated splits the same rows into pages.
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
					// The important flag is stored as an int but sent as "Y" or "N".
					String important = cursor.getInt(cursor.getColumnIndex("important")) == 1 ? "Y" : "N";
					String status = cursor.getString(cursor.getColumnIndex("status"));
					int pageId = cursor.getInt(cursor.getColumnIndex("pageId"));
					// This is true when the isMathView column is 1, when the type column read as
					// text equals "EE" in any case, or when type is 7. The value is sent as the
					// string "1" or "0".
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

					// A page is flushed only when the next row would overflow it, so every page
					// but the last holds exactly maxItemInPage rows. For example, 7 rows with a
					// max of 3 give pages of 3, 3 and 1.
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
					ugcDataArray.put(jsonRequest);
					index++;
				} while (cursor.moveToNext());
				// This adds the final page of 1 to maxItemInPage rows. When there are no unsynced
				// rows, moveToFirst fails and the list stays empty.
				if(ugcDataArray.length() <= maxItemInPage){
					ugcDataOfPages.add(ugcDataArray);
				}
			}
		} catch (Exception e) {
		}

		return ugcDataOfPages;
	}
}
