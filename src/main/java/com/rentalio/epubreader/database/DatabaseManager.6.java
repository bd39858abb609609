package com.rentalio.epubreader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.database.EpubDatabaseHelper;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.CFIContentVO;
import com.rentalio.customui.datamodel.CFIItemVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.SearchItemVO;
import com.rentalio.database.datamodels.UserSettingVO;
import com.rentalio.epubreader.Utility.EpubConstants;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.TableOfContent;
import model.GlossaryItem;
import model.OverlayItem;
import search.SearchTextDecoder;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes book, bookmark, highlight, search, glossary, overlay, inline link and user
 * settings rows through EpubDatabaseHelper. Most insert methods are synchronized on the manager
 * instance. getUserSettings, insertBookMark and insertBookMarkOLD are not.
 */
public class DatabaseManager implements EpubConstants {

    private static DatabaseManager instance;

    private final EpubDatabaseHelper dbHelper;

    Context context;


    /**
     * Retrieves the user settings stored for the given user.
     *
     * @return UserSettingVO
     */
    public UserSettingVO getUserSettings(long userID) {
        // A fresh object is returned even when no row matches or the read fails. Callers never get
        // null; they see default values instead.
        UserSettingVO userSettingVO = new UserSettingVO();

        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            String sql = "SELECT * " + " FROM UsersSettings WHERE UserID=" + userID;
            cursor = db.rawQuery(sql, null);

            // Only the first matching row is read.
            if (cursor.moveToFirst()) {
                userSettingVO.setBookshelfClientLogoUrl(cursor.getString(cursor.getColumnIndex("client_logoURL")));
                userSettingVO.setBookshelfInstituteLogoUrl(cursor.getString(cursor.getColumnIndex("institute_logoURL")));
                // pentool_colors must hold JSON array text. If it is null or malformed, the
                // exception lands in the catch below. The returned settings then keep the values
                // read before this line and defaults for every later column.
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


                // Flags are stored as integers. Only exactly 1 reads as true, so 0 or any other
                // number gives false.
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
            // The database is closed on every path, whether or not the read succeeded.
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
        // This stays 0 when the insert throws, so 0 signals failure to callers.
        long result = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // The book's own id is the row key. Inserting the same book again makes insertOrThrow
            // fail, and the method returns 0.
            values.put("_id", bookData.getBookID());
            // The enum constant's name is stored. getBookType() must not be null, or the catch
            // returns 0.
            values.put("book_type", bookData.getBookType().name());
            // A missing title is stored as an empty string. The other columns take the getter
            // values as they are, null included.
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
        long result = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues bookMarkValues = new ContentValues();
            bookMarkValues.put("id", bookMarkData.getUGCID());
            // Type 4 marks the row as a bookmark in the shared UGCData table. insertHighlight
            // writes type 2 into the same table.
            bookMarkValues.put("type", Integer.parseInt("4"));
            bookMarkValues.put("pageId", bookMarkData.getBookmarkPageID());
            bookMarkValues.put("folioID", bookMarkData.getFolioID());
            bookMarkValues.put("createdOn", bookMarkData.getDateTime());
            // The sync flag is stored as 1 or 0.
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
            // getBookmarkPath() must not be null, since isEmpty() is called on it. A null ends in
            // the catch with a result of -1.
            if (!bookMarkData.getBookmarkPath().isEmpty()) {
                // The path must parse as a JSON object. Text that is not JSON throws, and the
                // method returns -1. An empty object "{}" adds no idref. The raw path string is
                // stored, not the parsed object.
                if (new JSONObject(bookMarkData.getBookmarkPath()).length() > 0) {
                    bookmakMetaJson.put("idref", bookMarkData.getBookmarkPath());
                }
            }
            if (bookMarkData.getCFIBookMarkPath() != null && !bookMarkData.getCFIBookMarkPath().isEmpty()) {
                bookmakMetaJson.put("positionIdentifier", bookMarkData.getCFIBookMarkPath());
            }

            bookmakMetaJson.put("ChapterName", bookMarkData.getChaptername());
            bookmakMetaJson.put("ChapterId", bookMarkData.getChapterID());
            bookmakMetaJson.put("FileName", bookMarkData.getFileName());
            bookmakMetaJson.put("CurrentTime", bookMarkData.getCurrentTime());
            bookmakMetaJson.put("color", bookMarkData.getBookmarkColor());
            bookMarkValues.put("metadata", Utils.escapeString(bookmakMetaJson.toString()));
            bookMarkValues.put("ugcData", Utils.escapeString(bookMarkData.getBookmarkTitle())); // User Data
            // CONFLICT_IGNORE leaves an existing row with the same key untouched. Saving the same
            // UGC id twice therefore keeps the first version.
            result = db.insertWithOnConflict("UGCData", null, bookMarkValues, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception e) {
            // Any failure in building or inserting the row returns -1, as distinct from the
            // initial value of 0.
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
            // Unlike insertBookMark, this always starts the row as unsynced, whatever the sync
            // status of the value object.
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
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("BookID", bookID);
        contentValues.put("Idref",  cfIidref.getIdref());
        contentValues.put("Href",  cfIidref.getHref());
        // Node is always written as an empty string.
        contentValues.put("Node", "");
        contentValues.put("CFID", cfIiValues.getCFI());
        contentValues.put("UserID", userId);
        contentValues.put("CFIDCount", cfiddCount);
        // CONFLICT_REPLACE deletes any row that clashes on a unique constraint and inserts this
        // one. The returned row id can therefore differ from the earlier row's id. There is no try
        // block, so an exception reaches the caller.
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
        // A null TOC or chapter list returns before the database is opened.
        if (tocItem == null || tocItem.getChapterList() == null) {
            return;
        }
        ArrayList<TableOfContent.ChapterEntry> chapterList = tocItem.getChapterList();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            for (int id = 0; id < chapterList.size(); id++) {
                TableOfContent.ChapterEntry chapter = chapterList.get(id);
                // Chapters without overlay ids add no rows.
                if (chapter.overlayIds != null) {
                    for (int parid = 0; parid < chapter.overlayIds.size(); parid++) {
                        // overlayIds fixes the insert order and overlayMap supplies the item. An
                        // id with no map entry yields null and throws here, which ends the whole
                        // loop. Rows inserted before that stay, because no transaction wraps the
                        // loop.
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
        long updatedValue = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only one search row is kept per book and chapter name. If one already exists, nothing is
        // written and 0 is returned. Exceptions from the insert reach the caller.
        if (!isSearchExistForBook(dbHelper.getReadableDatabase(), bookId, mSearchItemvo.getChapterName())) {
            ContentValues entries = new ContentValues();
            entries.put("bookID", bookId);
            // Search rows carry no page numbering, so both columns are always 0.
            entries.put("pageNum", 0);
            entries.put("displayNum", 0);
            entries.put("tocName", mSearchItemvo.getTocTitle());
            entries.put("pageName", mSearchItemvo.getChapterName());
            // Page text stored in the "$:$" separated form is decoded before it is saved
            if (mSearchItemvo.get_pageTextData().contains("$:$")) {
                // parse runs before decrypt, and only the decrypted result reaches pageText.
                // get_pageTextData() must not be null, because contains() is called on it above.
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
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // A null list ends in the catch, and an empty list writes nothing. A failing item
            // stops the loop, and items inserted before it stay.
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
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            ContentValues highlightValues = new ContentValues();
            highlightValues.put("id", highlightData.getUGCID());
            // Type 2 marks the row as a highlight in UGCData, alongside bookmarks stored with type
            // 4.
            highlightValues.put("type", Integer.parseInt("2"));
            highlightValues.put("pageId", highlightData.getPageID());
            highlightValues.put("folioID", highlightData.getFolioID());
            highlightValues.put("createdOn", highlightData.getDateTime());
            highlightValues.put("isSynced", highlightData.getSyncStatus() ? 1 : 0);
            highlightValues.put("important", highlightData.isImportant());
            highlightValues.put("createdBy", getCreatedByUserJsonData(highlightData));
            highlightValues.put("mode", highlightData.getMode());
            highlightValues.put("UserID", userId);
            highlightValues.put("bookID", bookId);
            highlightValues.put("status", getStatusForMode(highlightData.getMode()));
            highlightValues.put("color", highlightData.getColor());
            highlightValues.put("isNoteShared", highlightData.isNoteShared());


            JSONObject highlightMeta = new JSONObject();
            // A JSONException here is only printed. The row is still inserted with whatever
            // metadata keys were added before the failure.
            try {
                highlightMeta.put("createdOn", highlightData.getDateTime());
                highlightMeta.put("ChapterName", highlightData.getChapterName());
                highlightMeta.put("ChapterId", highlightData.getChapterId());
                highlightMeta.put("HighlightedText", highlightData.getHighlightedText());
                highlightMeta.put("StartWordIndex", highlightData.getStartWordId());
                highlightMeta.put("EndWordIndex", highlightData.getEndWordId());
                highlightMeta.put("IsImportant", highlightData.isImportant() ? 1 : 0);
                highlightMeta.put("backgroundColor", highlightData.getColor());
                // Positions are kept as strings inside the metadata JSON.
                highlightMeta.put("XPosition", String.valueOf(highlightData.getXPosition()));
                highlightMeta.put("YPosition", String.valueOf(highlightData.getYPosition()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            highlightValues.put("metadata", Utils.escapeString(highlightMeta.toString()));
            JSONObject noteData = new JSONObject();
            // Note fields are written only when note text is present. With an empty note, the
            // ugcData column gets an empty JSON object "{}". getNoteData() must not be null.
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
            highlightValues.put("sharedWith", toReceiversJson(highlightData)); // receivers
            // The stored flag is the inverse of the getter: 1 means the receiver list has not
            // changed, and 0 means it has.
            highlightValues.put("sharedDataSyncStatus", !highlightData.isSharedDataChanged() ? 1 : 0); // receivers changed status
            highlightValues.put("lastSyncedOn", "");
            highlightValues.put("actionTaken", highlightData.getActionTakenStatus());
            // A new highlight starts with an empty JSON array "[]" of commenters.
            highlightValues.put("commentedBy", new JSONArray().toString());

            // CONFLICT_IGNORE keeps any existing row with the same key. Every other failure falls
            // through to the -1 below.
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
            // The note position goes into float columns here. insertHighlight keeps x and y inside
            // the JSON note instead.
            highlightValues.put("xPosition", (float) highlightData.getX());
            highlightValues.put("yPosition", (float) highlightData.getY());
            highlightValues.put("user_data", highlightData.getNoteData());
            highlightValues.put("folioID", highlightData.getFolioID());
            highlightValues.put("isNoteShared", highlightData.isNoteShared());
            // This always starts the shared data flag at 0. insertHighlight derives it from
            // isSharedDataChanged() instead.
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
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("book_id", bookId);
        contentValues.put("Folio_ID", folioId);
        contentValues.put("Page_ID", pageID);
        contentValues.put("linkID", linkID);
        contentValues.put("LINK_URL", inlineLink);
        // CONFLICT_REPLACE overwrites a link row that clashes on a unique constraint instead of
        // failing.
        long rowId = db.insertWithOnConflict("Inline_URLS", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return rowId;
    }


}
