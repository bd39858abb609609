package com.rentalio.epubreader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.CommentsVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.UserVO;
import com.rentalio.database.datamodels.UserSettingVO;
import com.rentalio.epubreader.Utility.EpubConstants;
import com.rentalio.epubreader.Utility.Utils;
import app.database.EpubDatabaseHelper;
import model.ChapterItem;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and writes reader data such as settings, bookmarks, fill-in answers and highlights through
 * EpubDatabaseHelper. Some methods close the helper's database after use, while others leave it
 * open.
 */
public class DatabaseManager implements EpubConstants {

	private static DatabaseManager instance;
	private final EpubDatabaseHelper dbHelper;
	Context context;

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
			// CONFLICT_REPLACE deletes any row that clashes on a unique constraint before
			// inserting this one. The method returns false only when an exception is thrown; the
			// row id from insertWithOnConflict, -1 on failure, is not checked.
			db.insertWithOnConflict(
					"UsersSettings", null, userSettingsDataContentValues,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// This closes the database object the helper caches, so later calls through the helper
			// reopen it.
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
		// This is true when at least one BOOK row has this path. The database is closed before
		// returning.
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

		Cursor c = null;
		String findQuery;
		boolean bookmarkstatus = false;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Rows with mode 'D' are ignored. Any exception leaves the result false, and the
			// database is left open.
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
		// This returns the id itself when a TextAnnotations row has it as localId. Otherwise, and
		// on any exception, it returns -1.
		final String findQuery = ("SELECT * FROM TextAnnotations WHERE localId=" + id);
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


	public boolean isFIBDropDownDataAvailable(long userID, long mBookId, String pageID,boolean isFromAll) {
		Cursor mCursor = null;
		boolean isDataExist = false;
		SQLiteDatabase mSQlite = dbHelper.getReadableDatabase();
		// By default only unsubmitted type 5 rows count, and only when their answer is neither
		// empty nor a single space. isFromAll drops both of these filters.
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
				// The loop only sets the flag, so the result is just whether any row matched.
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

	public boolean isIndividualFIBDropAvailable(long userID, long mBookId, String pageID) {
		Cursor mCursor = null;
		boolean isDataExist = false;
		SQLiteDatabase mSQlite = dbHelper.getReadableDatabase();
		// Unlike the default query in isFIBDropDownDataAvailable, submitted rows count here.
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
		Cursor cursor = null;
		boolean isDataExist = false;

		// The caller owns the database, so only the cursor is closed. pageName is matched against
		// folioID, and exceptions leave the result false.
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
		// This is the same TextAnnotations lookup as isDataExists, but the helper is closed
		// afterwards.
		final String findQuery = ("SELECT * FROM TextAnnotations WHERE localId=" + id);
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
					// Every matching row overwrites the same LinkVO, so with several rows the last
					// one read wins. With no row, the LinkVO is left unchanged.
					linkVO.setUserAnswer(cursor.getString(cursor.getColumnIndex("ugcData")));
					linkVO.setUserAnswer(Utils.unescapeString(linkVO.getUserAnswer()));
					linkVO.setDateTime(cursor.getString(cursor.getColumnIndex("createdOn")));
					linkVO.setMode(cursor.getString(cursor.getColumnIndex("mode")));
					// A null isSynced throws here. The outer catch then keeps the fields set so
					// far and skips the rest.
					linkVO.setSyncStatus(cursor.getString(cursor.getColumnIndex("isSynced")).equalsIgnoreCase("1"));
					linkVO.setUGCID(cursor.getInt(cursor.getColumnIndex("id")));
					boolean lmIsMathView = false;
					// If isMathView cannot be read, the flag falls back to false.
					try {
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

	public long manupulateFIBToDB(LinkVO linkVO, long userID, long mBookID) {
		// This always returns 0, whether or not the write happened, because every exception is
		// caught.
		try {
			ContentValues values = new ContentValues();
			// userinput keeps the escaped answer, and ugcData keeps the answer as given.
			values.put("userinput", Utils.escapeString(linkVO.getUserAnswer()));
			values.put("ugcData", linkVO.getUserAnswer());
			values.put("linkID", linkVO.getLinkID());
			values.put("pageId", linkVO.getPageID());

			JSONObject jsonObject = new JSONObject();
			Log.d("FIB", "manupulateFIBToDB: " + linkVO.ismIsMathView());
			// metadata always holds LinkID, and holds type "EE" only for math view, e.g.
			// {"type":"EE","LinkID":7} before escaping.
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
			// Every write marks the answer as not submitted and clears lastSyncedOn.
			values.put("issubmit", 0);
			values.put("lastSyncedOn", "");
			values.put("bookID", mBookID);
			values.put("status",
					getStatusForMode(linkVO.getMode()));
			values.put("folioID", linkVO.getFolioID());
			values.put("isMathView", linkVO.ismIsMathView() ? 1 : 0);
			Log.d("FIB", "manupulateFIBToDB: " + linkVO.ismIsMathView());
			try {
				// A non-empty answer is inserted as a new row. An empty answer instead updates the
				// rows already stored for this link, user and book. A null answer throws, and
				// nothing is written.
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
	public ArrayList<ChapterItem> modifygetAllBookMark(final long userId, final long bookId) {
		final ArrayList<ChapterItem> chapterItemsColl = new ArrayList<ChapterItem>();
		final ArrayList<BookMarkVO> bookmarks = new ArrayList<BookMarkVO>();
		Cursor c = null;
		final String query = "SELECT  DISTINCT chapter_name,chapter_id FROM Bookmark WHERE user_id="
				+ userId + " AND hl_book_id=" + bookId
				+ " AND mode != 'D'";
		// Any exception is swallowed, and the chapters gathered so far are returned. The database
		// is left open.
		try {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			c = db.rawQuery(query, null);
			if (c.moveToFirst()) {
				// Chapter indexes start at 1 and follow the query's row order.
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
					// loadBookmarks receives the shared bookmarks list, which later feeds the
					// "All" entry.
					item.setBookmarks(loadBookmarks(bookmarks, chapterName, userId, bookId));
					chapterItemsColl.add(item);
					index++;
				} while (c.moveToNext());
			}
			// The "All" entry goes first in the list and is added only when some bookmark was
			// collected.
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
		// The cursor belongs to the caller and is not closed here. Reading restarts from its first
		// row.
		ArrayList<HighlightVO> highlightVOs = new ArrayList<HighlightVO>();
		if (query.moveToFirst()) {
			// The item is added even when reading this row failed part way, so it may carry only
			// the fields set before the exception.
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
					highlightVO.setSharedDataChanged(query.getInt(query
							.getColumnIndex("sharedDataSyncStatus")) == 1);

					//create users
					String usersVOsString = query.getString(query.getColumnIndex("createdBy"));
					// A null createdBy becomes "[]", which JSONObject does not accept. Parsing
					// then throws below, and no creator is set.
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
							// Example: firstName "A" and lastName "B" give the display name "A B".
							userVO.setDisplayName(userVO.getFirstName() + " " + userVO.getLastName());
						}
					} catch (Exception e) {

					}
					//user share data
					try {
						String sharedWithJsonString = query.getString(query.getColumnIndex("sharedWith"));
						if (sharedWithJsonString == null || sharedWithJsonString.equalsIgnoreCase("")) {
							sharedWithJsonString = "[]";
						}
						// sharedWith must be an object holding a "receivers" array. The share list
						// is cleared only after that parses, so an unparsable value leaves the
						// list as it was.
						JSONObject usersVOsJson = new JSONObject(sharedWithJsonString);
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
					if (commentsVOsStringJson == null || commentsVOsStringJson.equalsIgnoreCase("")) {
						commentsVOsStringJson = "[]";
					}
					try {
						JSONArray commentsVosJsonArray = new JSONArray(commentsVOsStringJson);
						highlightVO.getCommentVos().clear();
						// Each comment needs Text, Date, UserID and DisplayName. A missing key
						// stops the loop and keeps the comments already added.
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

}
