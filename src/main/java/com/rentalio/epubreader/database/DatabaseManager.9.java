package com.rentalio.epubreader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.HexValidator;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.CommentsVO;
import com.rentalio.customui.datamodel.FetchTeacherAnnotationVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.UserVO;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.EpubConstants;
import com.rentalio.epubreader.Utility.Utils;

import app.database.EpubDatabaseHelper;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseManager implements EpubConstants {

	private static DatabaseManager instance;
	private static String databaseName;
	private final EpubDatabaseHelper dbHelper;

	/**
	 * Used for resource strings when resolving highlight colours. It must be set before
	 * prepareHighlightUGC, or the lookup throws and is caught, leaving colour fields unset.
	 */
	Context context;

	/**
	 * Builds one HighlightVO per cursor row. A row is still added when parsing fails partway, with
	 * the fields after the failure left unset. Each JSON column is parsed in its own try, so one
	 * bad column does not stop the rest. The cursor is not closed here.
	 */
	public ArrayList<HighlightVO> prepareHighlightUGC(Cursor mCursor) {
		ArrayList<HighlightVO> vo = new ArrayList<HighlightVO>();

		if (mCursor.moveToFirst()) {

			do {
				HighlightVO highlightVO = new HighlightVO();

				try {
					highlightVO
							.setLocalID(mCursor.getInt(mCursor.getColumnIndex("localId")));
					highlightVO.setUGCID(mCursor.getInt(mCursor.getColumnIndex("id")));
					highlightVO.setMode(mCursor.getString(mCursor.getColumnIndex("mode")));
					highlightVO.setSyncStatus(mCursor.getInt(
							mCursor.getColumnIndex("isSynced")) == 1 ? true : false);
					highlightVO.setFolioID(
							mCursor.getString(mCursor.getColumnIndex("folioID")));
					int chapterId = mCursor.getInt(mCursor.getColumnIndex("pageId"));
					highlightVO.setPageID(chapterId);
					highlightVO.setActionTakenStatus(mCursor.getString(mCursor.getColumnIndex("actionTaken")));
					highlightVO.setNoteShared(mCursor.getInt(mCursor.getColumnIndex("isNoteShared")) > 0);

					String received_by = mCursor.getString(mCursor.getColumnIndex("createdBy"));
					// A null column becomes "[]". That is not a JSON object, so parsing throws and
					// is caught, and no creator user is set.
					if (received_by == null) {
						received_by = "[]";
					}
					try {
						JSONObject userdata = new JSONObject(received_by);
						if (userdata.length() > 0) {
							UserVO user = new UserVO();
							highlightVO.setCreatedByUserVO(user);

							if (!userdata.isNull("id")) {
								user.setUserID(userdata.getLong("id"));
							}

							user.setFirstName(userdata.isNull("firstName") ? "" : userdata.getString("firstName"));
							user.setLastName(userdata.isNull("lastName") ? "" : userdata.getString("lastName"));
							// Missing names become "", so a first name of "A" alone gives the
							// display name "A ".
							user.setDisplayName(user.getFirstName() + " " + user.getLastName());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					String ugcMetadata = Utils.unescapeString(mCursor.getString(mCursor.getColumnIndex("metadata")));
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
							// IsImportant must be read before the colour block below, because
							// every fallback colour and the fixed-palette remap depend on
							// isImportant().
							if (ugcData.has("IsImportant"))
								highlightVO.setImportant(ugcData.getInt("IsImportant") == 1);

							// ChapterId from the metadata wins; otherwise the pageId column is
							// used.
							if (ugcData.has("ChapterId"))
								highlightVO.setChapterId(ugcData.getInt("ChapterId"));
							else
								highlightVO.setChapterId(chapterId);

							// backgroundColor takes precedence over color when both are present.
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
													// A valid hex value without '#' gets one prepended,
													// e.g. "FFAA00" becomes "#FFAA00".
													if (!color.contains("#")) {
														color = "#" + color;
													}
													highlightVO.setColor(color);
													highlightVO.setTextColor(context.getResources().
															getString(R.string.highlight_text_color));
													// This call is only a check and its result is
													// discarded. An unparseable string throws here and
													// is caught below, which swaps in the default colour
													// for the highlight's importance.
													Color.parseColor(color);
													// In this mode any colour outside the fixed
													// six-colour palette is replaced by one of two
													// palette colours, chosen by importance. The match
													// ignores case.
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
											// The colour may arrive as a JSON object whose
											// backgroundColor is either a plain value or one more
											// nested object with the same key. Only one level of
											// nesting is unwrapped. A missing key throws to the
											// outer catch and leaves the colour unset.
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

							if (ugcData.has("NoteInOpenState"))
								highlightVO.setNoteInOpenState(ugcData.getBoolean("NoteInOpenState"));

							// Positions are stored as strings. A non-numeric value throws
							// NumberFormatException, and YPosition is then not read.
							if (ugcData.has("XPosition"))
								highlightVO.setXPosition(Integer.parseInt(ugcData.getString("XPosition")));

							if (ugcData.has("YPosition"))
								highlightVO.setYPosition(Integer.parseInt(ugcData.getString("YPosition")));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						boolean isSharedDataChanged = mCursor.getInt(
								mCursor.getColumnIndex("sharedDataSyncStatus")) == 1 ? true : false;
						highlightVO.setSharedDataChanged(isSharedDataChanged);
						mCursor.getInt(mCursor.getColumnIndex("type"));
						// The note JSON must carry x, y, Text and Comments. A missing key throws
						// to the catch at the end of this block, which also skips the sharedWith
						// parsing below.
						if (mCursor.getString(mCursor.getColumnIndex("ugcData")) != null
								&& !mCursor.getString(mCursor.getColumnIndex("ugcData")).isEmpty()) {
							String ugcdata = Utils.unescapeString(mCursor.getString(mCursor.getColumnIndex("ugcData")));
							if (ugcdata == null) {
								ugcdata = "[]";
							}
							JSONObject mJsonObject = new JSONObject(ugcdata);
							if (mJsonObject.length() > 0) {
								highlightVO.setX(Float.parseFloat(mJsonObject.getString("x")));
								highlightVO.setY(Float.parseFloat(mJsonObject.getString("y")));
								highlightVO.setNoteData(mJsonObject.getString("Text"));

								String comments = mJsonObject.getString("Comments");
								if (comments == null || comments.equalsIgnoreCase("")) {
									comments = "[]";
								}
								try {
									JSONArray mJsonArray = new JSONArray(comments);
									// The list is cleared so it holds only this row's comments.
									highlightVO.getCommentVos().clear();
									for (int i = 0; i < mJsonArray.length(); i++) {
										JSONObject object = mJsonArray.getJSONObject(i);
										CommentsVO commentsVO = new CommentsVO();
										commentsVO.setCommentData(object.getString("Text"));
										commentsVO.setDateTime(object.getString("Date"));

										// Each comment needs Text, Date, UserID and DisplayName.
										// One bad entry stops the loop, but earlier comments stay
										// in the list.
										commentsVO.setUserID(object.getLong("UserID"));
										commentsVO.setDisplayName(object.getString("DisplayName"));
										highlightVO.getCommentVos().add(commentsVO);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						String sharedWithData = mCursor.getString(mCursor.getColumnIndex("sharedWith"));
						if (sharedWithData == null || sharedWithData.equalsIgnoreCase("")) {
							sharedWithData = "[]";
						}
						try {
							JSONObject mSharedObject = new JSONObject(sharedWithData);
							JSONArray mJsonArray = mSharedObject.getJSONArray("receivers");
							// The list is cleared only after a receivers array is found. If
							// parsing fails, the list keeps whatever the VO already held.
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
	 * Inserts or updates the single row keyed by user, session and book. The existence check and
	 * the write are not in one transaction. A null analyticData is stored as the text "null".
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
	 * The first call for a CFID inserts its start time and returns the new row id. Later calls
	 * return -1. insertWithOnConflict also gives -1 when the insert is ignored.
	 */
	public long saveCFIDReadingTime(long bookId, long userId, String cfid, String startTime) {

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
			if (starttime != "0") {
				// TotalTime is overwritten with the seconds since the stored start, not added to
				// it. The value is truncated to int.
				int timeSpent = (int) Utils.getTimeSpentInSecond(starttime, startTime);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				try {
					// StartTime is reset to "0", so the next call for this CFID has no start to
					// measure from.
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
			if (starttime != "0") {
				int timeSpent = (int) Utils.getTimeSpentInSecond(starttime, startTime);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				try {
					// Unlike saveCFIDReadingTime, the new time becomes the next start, so each
					// call records only the latest interval in TotalTime.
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
	 * Type "3" and type "5" go to different save methods, and other types are skipped. The first
	 * exception stops the loop, keeps the annotations already saved and returns false. A null type
	 * also ends up returning false.
	 */
	public boolean updateAnnotationDataFromServer(long bookId, ArrayList<FetchTeacherAnnotationVO> voArrayList, long mUserId) {
		try {
			for (FetchTeacherAnnotationVO vo : voArrayList) {
				if (vo.getType().equalsIgnoreCase("" + 3)) {
					saveTeacherAnnotation2(bookId, vo, mUserId);
				} else if (vo.getType().equalsIgnoreCase("" + 5)) {
					saveTeacherAnnotation(bookId, vo, mUserId);
				}
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}


	/**
	 * Updates the bookmark row matched by user, localId, book and folioID, and marks it unsynced.
	 * Returns the number of rows changed (0 if none match) or -1 on any exception.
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
			// The path is stored only when it parses as a non-empty JSON object. A null or
			// non-JSON path throws, and the method returns -1.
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
	 * Matches the Bookmark table by chapter_id instead of localId, so it updates every bookmark of
	 * that chapter for this user, book and folio.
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

}
