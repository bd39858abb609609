package com.rentalio.epubreader.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.rentalio.commons.datamodel.IBook;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.customui.datamodel.SearchItemVO;
import com.rentalio.epubreader.Utility.EpubConstants;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.fixedepubreader.enums.BookState;

import app.database.EpubDatabaseHelper;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-side access to the reader's SQLite store through EpubDatabaseHelper. Every method returns
 * an empty or partial list or array rather than throwing. Any exception inside the row loop ends
 * the loop, and the rows built so far are returned.
 */
public class DatabaseManager implements EpubConstants {
    private static DatabaseManager instance;
    private final EpubDatabaseHelper dbHelper;
    Context context;

    /**
     * Returns one BookVO for each UsersAndBooksMapping row of this user. The inner joins drop any
     * mapping whose user or book row is missing. The result is empty when the user has no books or
     * when the first row fails to map.
     */
    public ArrayList<IBook> getAllBooksByUserID(long userID) {

        ArrayList<IBook> book_list = new ArrayList<>();

        BookVO iBook;
        SQLiteDatabase db;
        // The id is a long, so the concatenation can only add a number to the SQL text.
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

                // BookState.valueOf throws on a null or unknown state name. That exception reaches
                // the outer catch, so this row and every later row is left out of the result.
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
                // Category is not stored in these tables, so every book from this query gets
                // category 0.
                iBook.setCategoryID(0L);
                iBook.setPreviewUri(mCursor.getString(mCursor
                        .getColumnIndex("PreviewUrl")));
                iBook.setThumbURI(mCursor.getString(mCursor
                        .getColumnIndex("bookThumbnail")));
                // Integer flag columns read as true only when the value is above 0. A value of 0
                // or below reads as false.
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

                // This must come after setBookISBN and setBookID, because it reads both back from
                // the book. The id is passed as its decimal string, e.g. 42 becomes "42".
                iBook.setPhysicalPackageAvailable(com.rentalio.commons.utils.Utils.checkPhysicalZipFile(iBook.getBookISBN(), iBook.getBookID() + ""));

                iBook.setBookType(
                        getBookType(mCursor.getString(mCursor
                                .getColumnIndex("BookType"))));

                iBook.setClassJsonList(mCursor.getString(mCursor
                        .getColumnIndex("BookClassLIST")));
                iBook.setBookChapterAccess(mCursor.getString(mCursor
                        .getColumnIndex("BookChapterAccessList")));
                // Nullable columns are copied only when present, so a NULL leaves the BookVO's own
                // default in place. Without the check, a string field would get null and an int
                // field would get 0.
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


                // This reads more fields from the same cursor row, so it has to run before
                // moveToNext.
                parseClassList(mCursor, iBook);

                book_list.add(iBook);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The database handle is closed once the read ends, whether it succeeded or failed.
            db.close();
        }

        return book_list;
    }

    /**
     * Builds one JSON object per Highlight row of this user and book. ugcData and metadata are
     * nested JSON serialized to escaped strings. A row that throws ends the loop, and only the
     * cursor is closed here.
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
                    // Position, text and comments go into ugcData only when user_data is
                    // non-empty. Otherwise ugcData is the string of an empty object. commentedBy
                    // must hold a JSON array. If it does not, the JSONException ends the whole
                    // loop.
                    if (!TextUtils.isEmpty(userData)) {
                        highlightData.put("x", cursor.getString(cursor
                                .getColumnIndex("xPosition")));
                        highlightData.put("y", cursor.getString(cursor
                                .getColumnIndex("yPosition")));
                        highlightData.put("Text", userData);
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
                    // Every highlight is sent with page 0 and type "2" regardless of the row
                    // contents.
                    highlightObject.put("pageId", 0);
                    highlightObject.put("folioID", cursor.getString(cursor
                            .getColumnIndex("folioID")));
                    highlightObject.put("type", "2");
                    // ugcData is serialized at this point. Keys put into highlightData after this
                    // line would not reach the output.
                    highlightObject.put("ugcData", Utils.escapeString(highlightData.toString()));
                    highlightObject.put("createdOn", cursor.getString(cursor
                            .getColumnIndex("created_date_time")));
                    highlightObject.put("status", ugcType);
                    highlightObject.put("metadata", Utils.escapeString(metaDataObject.toString()));
                    // "important" is "Y" only when Utils.Donullcheck yields 1 for the column. Any
                    // other result gives "N".
                    if (Utils.Donullcheck(cursor.getString(cursor
                            .getColumnIndex("important"))) == 1) {
                        highlightObject.put("important", "Y");
                        metaDataObject.put("color", "#FC5454");
                    } else {
                        highlightObject.put("important", "N");
                        metaDataObject.put("color", "#D17D00");
                    }
                    highlightObject.put("lastSyncedOn", cursor.getString(cursor.
                            getColumnIndex("lastSyncedOn")));
                    highlightObject.put("createdBy", cursor.getString(cursor.
                            getColumnIndex("createdBy")));
                    // isSynced is true only for the text "1", ignoring case. A NULL in this column
                    // throws, which ends the loop with the rows gathered so far.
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
     * Selects this user's synced type-2 UGCData rows for the book whose shared data has not been
     * sent yet (sharedDataSyncStatus = 0). Only rows with a non-empty sharedWith produce an entry,
     * so the array can be shorter than the row count.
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
                    if (!TextUtils.isEmpty(sharedWith)) {
                        JSONObject highlightObject = new JSONObject();
                        highlightObject.put("ugcID", ugcID);
                        // sharedWith must be a JSON object holding a "receivers" array. If it is
                        // not, the JSONException ends the loop and the entries already built are
                        // returned.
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
     * Pen strokes on one folio: type 3 with isPentool = 1, excluding rows whose mode is 'D'. They
     * are ordered by createdOn, so callers receive them in creation order. folioID is bound as a
     * parameter. A null folioID becomes the text "null", which matches only a row that stores that
     * literal.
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
            mCursor = db.rawQuery(SELECT_PENTOOL_BY_USER_ID_QUERY, new String[]{String.valueOf(folioID)});
            if (mCursor.moveToFirst()) {
                do {
                    pentoolVO = parsePentoolFromCursor(mCursor);
                    // A createdbyme value of 0 clears the flag. Any other value keeps whatever
                    // parsePentoolFromCursor set.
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
     * Protractors on one folio: type 6 with isPentool = 0, excluding rows whose mode is 'D', in
     * creation order. They are parsed into the same PentoolVO shape as pen strokes.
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
                    // A createdbyme value of 0 clears the flag. Any other value keeps whatever
                    // parsePentoolFromCursor set.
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
     * Returns every Search row for the book, duplicates included. synchronized only serializes
     * callers of this method on one instance; getAllSearchListEpub does not take the lock.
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

                    searchItem.set_pageNumber(mCursor.getString(mCursor
                            .getColumnIndex("pageNum")));
                    searchItem.set_pageTextData(mCursor.getString(mCursor
                            .getColumnIndex("pageText")));
                    searchItem.set_displayNumber(mCursor.getString(mCursor
                            .getColumnIndex("displayNum")));
                    // pageName feeds both the chapter name and the epub chapter id. tocName feeds
                    // both the TOC title and the epub chapter title.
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
     * DISTINCT applies to the six listed columns only. Rows that differ only in other columns of
     * Search collapse into one item. For example, two rows with equal page, display number, names
     * and text but different ids yield a single item.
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
                    // Each row is mapped in its own try, so one bad row is dropped and later rows
                    // are still read. Integer.parseInt throws on a NULL or non-numeric ugcID, so
                    // such a bookmark is left out.
                    try {
                        BookMarkVO bookmarkItemVO = new BookMarkVO();
                        bookmarkItemVO.setLocalID(cursor.getInt(cursor
                                .getColumnIndex("bookmarkid")));
                        bookmarkItemVO.setBookmarkTitle(cursor.getString(cursor
                                .getColumnIndex("bookmarkname")));
                        bookmarkItemVO.setUGCID(Integer.parseInt(cursor.getString(cursor
                                .getColumnIndex("ugcID"))));
                        bookmarkItemVO.setFolioID((cursor.getString(cursor
                                .getColumnIndex("folioID"))));

                        bookmarkItemVO.setBookmarkPageID(cursor.getInt(cursor
                                .getColumnIndex("pageID")));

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
}
