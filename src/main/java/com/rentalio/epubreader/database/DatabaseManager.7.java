package com.rentalio.epubreader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import androidx.collection.SimpleArrayMap;
import app.database.EpubDatabaseHelper;
import com.rentalio.commons.datamodel.IBook;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.epubreader.Utility.EpubConstants;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.TableOfContent;

import resource.BookResource;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the book catalogue, per-book content (resources, spine, table of contents), annotations
 * and user-book mappings through dbHelper. Most methods close the database before they return.
 */
public class DatabaseManager implements EpubConstants {
    private static DatabaseManager instance;
    private final EpubDatabaseHelper dbHelper;

    /**
     * Inserts books whose id is not yet in Books and updates the rest, all in one transaction.
     * Returns true only when every row is written. The database is closed on exit.
     */
    public boolean insertOrUpdateBooks(ArrayList<IBook> bookslist) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SimpleArrayMap<Long, Boolean> existingBookMap = new SimpleArrayMap<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT BookId FROM Books", null);
            if (cursor.moveToFirst()) {
                do {
                    // BookId is read as text and parsed. A value that does not parse ends the
                    // scan, and every id after it is treated as new.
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
            // This cast runs before the transaction starts, so an element that is not a BookVO
            // throws out of the method with nothing written.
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
        // The update rewrites PreviousVersion with the current version but leaves bookThumbnail
        // and UpdatedVersion as stored. Parameter 1 and the WHERE parameter 33 both take the book
        // id, so the key itself does not change.
        SQLiteStatement updateStatement = db.compileStatement("UPDATE Books SET BookId = ? ,ISBN = ? ,Title = ? ,Description = ? ,Author = ? ,Prepacked = ? ,PreviewUrl = ? ,PreviousVersion = ? ,BookType = ? ,BookDictID = ? ,BookReadItemID = ? ,BookAssetType = ? ,Source = ? ,mode = ? ,filepath = ? ,bookPageCount = ? ,bookCollectionType = ? ,bookCollectionId = ? ,bookCollectionTitle = ? ,bookCollectionThumbnail = ? ,MaxNumOfHighlights = ? ,MaxNumWords = ?,CopyrightYear = ?,SeriesTitle = ?,direction = ?,locale = ?,ARLevel = ?,LexileMeasure = ?,showFolio = ?,InterestLevel = ?,PublisherName = ?,metaDataPages = ? WHERE BookId = ?");
        try {

            for (IBook book : bookslist) {

                // The map only ever holds true, so a null lookup means the id is absent from Books
                // and any hit goes to the update branch. The map is not updated after an insert,
                // so an id repeated in the input is inserted twice.
                if (existingBookMap.get(book.getBookID()) == null) {
                    insertStatement.bindLong(1, book.getBookID());
                    // bindString rejects null, so every field bound here without a fallback (ISBN,
                    // title, description, thumbnail, versions, and the fields from 25 onward
                    // except 29) must be non-null, or the batch stops at this book. getBookType()
                    // must not be null either.
                    insertStatement.bindString(2, book.getBookISBN());
                    insertStatement.bindString(3, book.getBookTitle());
                    insertStatement.bindString(4, book.getDescription());
                    insertStatement.bindString(5, (book.getAuthorName() != null) ? book.getAuthorName() : "");
                    insertStatement.bindLong(6, book.IsPrepackedBook() ? 1 : 0);
                    insertStatement.bindString(7, (book.getPreviewUri() != null) ? book.getPreviewUri() : "");
                    insertStatement.bindString(8, book.getThumbURI());
                    insertStatement.bindString(9, book.getUpdatedBookVersion());
                    // PreviousVersion and UpdatedVersion both start as the current updated
                    // version.
                    insertStatement.bindString(10, book.getUpdatedBookVersion());
                    insertStatement.bindString(11, book.getBookType().toString());
                    insertStatement.bindString(12, (book.getDictionaryId() != null) ? book.getDictionaryId() : "");
                    insertStatement.bindString(13, (book.getReadItemId() != null) ? book.getReadItemId() : "");
                    insertStatement.bindString(14, (book.getBookAssetType() != null) ? book.getBookAssetType() : "");
                    insertStatement.bindString(15, (book.getBookSource() != null) ? book.getBookSource() : "");
                    insertStatement.bindString(16, (book.getBookMode() != null) ? book.getBookMode() : "");
                    insertStatement.bindString(17, (book.getBookFilePath() != null) ? book.getBookFilePath() : "");
                    insertStatement.bindLong(18, book.getBookPages());
                    insertStatement.bindString(19, (book.getBookAssetType() != null) ? book.getBookAssetType() : "");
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
                    updateStatement.bindString(17, (book.getBookAssetType() != null) ? book.getBookAssetType() : "");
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
                    updateStatement.bindLong(33, book.getBookID());

                    updateStatement.execute();
                    updateStatement.clearBindings();

                }

            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // The transaction is marked successful on every path, so rows written before a failing
            // bind stay committed while the method returns false.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            insertStatement.close();
            updateStatement.close();
        }
        return false;
    }

    /**
     * Inserts one Resources row per entry under bookID, each as its own statement, so a failure
     * keeps the earlier rows and skips the rest. The database is closed on exit.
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
     * Writes spine hrefs in spine order by matching each spine id against the manifest ids,
     * ignoring case. A spine id with no manifest match writes no row; one that matches several
     * entries writes one row for each.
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
     * Returns without opening the database when there is no chapter list. Rows are inserted one at
     * a time, so a failure keeps the earlier chapters and skips the rest.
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
                // The concatenation turns a null title into the text "null" instead of storing
                // NULL.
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
     * Stores a text annotation in ugcData, with its text, size, colour and frame geometry packed
     * into a JSON metadata string. Returns the new row id, or -1 if the insert fails. The database
     * is left open.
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
        // The escaped JSON is what gets stored; the raw form is only logged.
        cvInsertion.put("metadata", Utils.escapeString(jsonObject.toString()));
        Log.d("MetaData", Utils.escapeString(jsonObject.toString()));
        // CONFLICT_REPLACE removes any existing row that clashes with this one on a unique or
        // primary key and then inserts this row, so a repeated save acts as an upsert.
        row = db.insertWithOnConflict("ugcData", null, cvInsertion,
                SQLiteDatabase.CONFLICT_REPLACE);
        Log.d("Anno_new", "" + row);

        return row;
    }

    /**
     * Inserts or updates this user's rows in UsersAndBooksMapping in one transaction.
     * BookUgcChangedStatus is reset to 0 for every book written.
     */
    public boolean insertUserBookMapping(long userID, ArrayList<IBook> bookslist) {
        try {
            // Iterates its own copy, so changes to the caller's list during the loop do not affect
            // it.
            CopyOnWriteArrayList<IBook> booksList = new CopyOnWriteArrayList<IBook>(bookslist);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            SimpleArrayMap<Long, Boolean> existingBookMap = new SimpleArrayMap<Long, Boolean>();
            Cursor cursor = null;
            try {
                // Only books linked to this user and also present in Books count as existing. A
                // mapping row whose book is missing from Books falls to the insert path. userID is
                // a long, so the concatenated SQL holds only a number.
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
            // The WHERE clause takes UserID and BookId again as parameters 11 and 12, repeating
            // parameters 1 and 2, so the key is unchanged.
            SQLiteStatement updateStatement = db.compileStatement("UPDATE UsersAndBooksMapping SET UserID = ? ,BookId = ? ,BookUserClassAssociated = ? ,BookDownloaded = ? ,BookUgcChangedStatus = ? ,BookClassLIST = ? ,BookChapterAccessList = ? ,BookLastVisitedPage = ? ,BookPenToolSize = ? ,bookState = ?  WHERE UserID = ? AND BookId = ?");

            try {
                // Last page and format carry over to the next book when its class gives none.
                String sLastPage = "1";
                String sFormat = null;
                for (IBook book : booksList) {

                    BookVO bookVO = (BookVO) book;
                    // Reset for every book, so a failed parse falls to 0, which matches no case in
                    // the switch.
                    int percentageCompleted = 0;

                    if (existingBookMap.get(bookVO.getBookID()) == null) {

                        insertStatement.bindLong(1, userID);
                        insertStatement.bindLong(2, book.getBookID());
                        insertStatement.bindLong(3, book.IsClassAssociated() ? 1 : 0);
                        insertStatement.bindLong(4, book.isBookDownloaded() ? 1 : 0);
                        insertStatement.bindLong(5, 0);
                        insertStatement.bindString(6, (book.getClassJsonList() != null) ? book.getClassJsonList() : "");
                        insertStatement.bindString(7, (book.getBookChapterAccess() != null) ? book.getBookChapterAccess() : "");
                        // Only the first class in the list is consulted, and getClassList() must
                        // not be null here. A null field keeps the value left by the previous
                        // book.
                        if (book.getClassList().size() > 0 && book.getClassList().get(0).getLastPageSync() != null) {
                            sLastPage = book.getClassList().get(0).getLastPageSync();
                        }
                        if (book.getClassList().size() > 0 && book.getClassList().get(0).getSuspendData() != null) {
                            sFormat = book.getClassList().get(0).getSuspendData();
                        }

                        // A null value or "data" in any case yields "1". An unparseable value
                        // leaves percentageCompleted at 0, so on this insert path the raw text is
                        // stored as it is.
                        if (sFormat != null && !sFormat.equalsIgnoreCase("data")) {
                            try {
                                percentageCompleted = Double.valueOf(sFormat).intValue();
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                            // Maps a whole-number completion percentage to a stored code: 25 gives
                            // "1", 50 gives "2", 75 gives "4" and 100 gives "6". Any other value
                            // keeps the raw text, so "40" is stored as "40", while "25.9"
                            // truncates to 25 and becomes "1". A code carried over from the
                            // previous book, such as "2", parses to 2, matches no case and is
                            // stored unchanged.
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

                        // Same mapping as the insert path, except that an unparseable value is
                        // replaced by "1" before the switch, and 0 then matches no case.
                        if (sFormat != null && !sFormat.equalsIgnoreCase("data")) {
                            try {
                                percentageCompleted = Double.valueOf(sFormat).intValue();
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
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
                return true;
            } finally {
                dbHelper.close();
            }
            return true;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

}
