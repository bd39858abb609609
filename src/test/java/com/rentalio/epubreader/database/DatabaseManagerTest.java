/*
 * Runs the reader's local database jobs through the DatabaseManager singleton against a database
 * that is deleted and recreated before every test. The jobs covered are highlights with notes,
 * bookmarks grouped by chapter, pen strokes and protractors, page tracking and analytics sessions,
 * user settings, books mapped to users, and content merged from the server. A second group pins
 * down branches those jobs rely on, such as a delete that leaves an upload entry only for rows the
 * server already knows. Helpers at the end build filled value objects, so each test sets only the
 * fields it checks.
 */
package com.rentalio.epubreader.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;

import com.rentalio.commons.datamodel.IBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.FetchTeacherAnnotationVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.customui.datamodel.UserVO;
import com.rentalio.database.datamodels.UserClassVO;
import com.rentalio.database.datamodels.UserSettingVO;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.fixedepubreader.enums.BOOK_TYPE;
import com.rentalio.epubreader.fixedepubreader.enums.BookState;
import com.rentalio.service.datamodel.UGCFetchResponseObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import analytics.PageTrackEntry;
import model.ChapterItem;

/**
 * The local database's jobs, through DatabaseManager.getInstance as the reader calls it, on a fresh
 * database made from the real schema.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /**
     * Fixed user and book IDs shared by all tests; 2002 appears as a second user whose data must
     * stay separate.
     */
    private static final long USER = 1001;
    private static final long BOOK = 42;

    private DatabaseManager db;

    @Before
    public void openFreshDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        // The static instance is cleared before the file is deleted, so getInstance cannot hand
        // back the instance built in an earlier test.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        context.deleteDatabase("epubreader.db");
        db = DatabaseManager.getInstance(context);
    }

    @After
    public void forgetDatabase() {
        // Cleared again so no later test receives an instance tied to this test's database.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    // Jobs

    @Test
    public void aHighlightAndThenItsNoteAreSavedAndReadBackByPage() {
        // The highlight is inserted with mode N, and the returned local ID identifies the row for
        // the update, which adds a note and a position and switches to mode M; each update reports
        // one changed row.
        HighlightVO highlight = highlight("12", "the river bends");
        highlight.setMode("N");
        highlight.setLocalID(db.insertHighlight(highlight, BOOK, USER));
        highlight.setNoteData("see chapter 3");
        highlight.setX(40);
        highlight.setY(80);
        highlight.setMode("M");
        assertEquals(1, db.updateHighlight(highlight, USER));
        // The open state of the note is written by its own call, separate from updateHighlight.
        highlight.setNoteInOpenState(true);
        assertEquals(1, db.updateNoteState(highlight, USER));

        List<HighlightVO> onPage = db.getHighlightByChapter(BOOK, USER, "12");
        assertEquals(1, onPage.size());
        HighlightVO read = onPage.get(0);
        assertEquals(highlight.getLocalID(), read.getLocalID());
        assertEquals("the river bends", read.getHighlightedText());
        assertEquals("see chapter 3", read.getNoteData());
        assertEquals(80f, read.getY(), 0f);
        // Colour, chapter name and the creator's display name come back as the helpers set them,
        // so the creator is stored with the row.
        assertEquals("#82DB4F", read.getColor());
        assertEquals("Rivers", read.getChapterName());
        assertEquals("Ana Silva", read.getCreatedByUserVO().getDisplayName());
        assertTrue(read.isNoteInOpenState());
        // Edits made through these calls leave isSharedDataChanged false.
        assertFalse(read.isSharedDataChanged());
        assertEquals(1, db.getHighlight(USER, BOOK).size());
        // Both filters exclude the row: folio 13 and user 2002 get empty lists, not null.
        assertTrue(db.getHighlightByChapter(BOOK, USER, "13").isEmpty());
        assertTrue(db.getHighlight(2002, BOOK).isEmpty());
    }

    @Test
    public void bookmarksAreListedByPageByBookAndByChapter() {
        // Three bookmarks on two chapters, one day apart, so list order can be compared with their
        // times.
        BookMarkVO first = bookmark("12", "Rivers", 1, "2024-01-01 10:00:00");
        BookMarkVO other = bookmark("20", "Mountains", 2, "2024-01-02 10:00:00");
        BookMarkVO last = bookmark("14", "Rivers", 1, "2024-01-03 10:00:00");
        for (BookMarkVO bookmark : Arrays.asList(first, other, last)) {
            bookmark.setLocalID(db.insertBookMark(bookmark, USER, BOOK));
        }
        first.setBookmarkTitle("Where the river bends");
        assertEquals(1, db.updateBookMark(first, USER, BOOK));

        List<BookMarkVO> onPage = db.getBookMarkOnPage(USER, "12", BOOK);
        assertEquals(1, onPage.size());
        assertEquals("Where the river bends", onPage.get(0).getBookmarkTitle());
        assertEquals("Rivers", onPage.get(0).getChaptername());
        List<BookMarkVO> all = db.getBookMarks(USER, BOOK);
        // getBookMarks lists the newest first: the third bookmark (folio 14) leads and the first
        // (folio 12) is last, so the title update did not move it.
        assertEquals(Arrays.asList("14", "20", "12"), Arrays.asList(all.get(0).getFolioID(), all.get(1).getFolioID(),
                all.get(2).getFolioID()));

        // The result is an All group holding every bookmark, then one group per chapter. The
        // chapter groups have no fixed order here, so Rivers is picked by name. Its group carries
        // folio 12 and chapter ID 1, from the first of its two bookmarks.
        ArrayList<ChapterItem> chapters = db.modifygetAllBookMark(USER, BOOK);
        assertEquals(3, chapters.size());
        assertEquals("All", chapters.get(0).getChapterName());
        assertEquals(3, chapters.get(0).getBookmarks().size());
        ChapterItem rivers = chapters.get(1).getChapterName().equals("Rivers") ? chapters.get(1) : chapters.get(2);
        assertEquals(2, rivers.getBookmarks().size());
        assertEquals("12", rivers.getFolioID());
        assertEquals(1, rivers.getChapterID());
    }

    @Test
    public void penMarksAndProtractorsOfAPageAreKeptApart() {
        // The boolean given to pen() makes this a stroke; the protractor below differs only in
        // that flag, its colour and its tool data.
        PentoolVO stroke = pen("3", true, "#FF0000");
        stroke.addPointsToPointArray(new Point(10, 20));
        stroke.addPointsToPointArray(new Point(30, 40));
        stroke.setLocalID(db.addPenMarkers(stroke, BOOK, USER, false));
        PentoolVO protractor = pen("3", false, "#0000FF");
        protractor.setmToolData("{\"angle\":30}");
        protractor.setLocalID(db.addPenMarkers(protractor, BOOK, USER, false));
        db.addPenMarkers(pen("4", true, "#00FF00"), BOOK, USER, false);

        List<PentoolVO> strokes = db.getAllPenMarkersByPage(USER, "3", BOOK);
        assertEquals(1, strokes.size());
        PentoolVO read = strokes.get(0);
        assertEquals(stroke.getLocalID(), read.getLocalID());
        // The colour comes back without its leading #: #FF0000 is read as FF0000.
        assertEquals("FF0000", read.getColor());
        assertEquals(4, read.getThickness());
        // The points come back in the order they were added.
        assertEquals(Arrays.asList(new Point(10, 20), new Point(30, 40)), read.getPointarray());
        // isCreatedbyME is true for a row added under this user's ID.
        assertTrue(read.isCreatedbyME());
        List<PentoolVO> protractors = db.getAllProtractorsByPage(USER, "3", BOOK);
        assertEquals(1, protractors.size());
        assertEquals("{\"angle\":30}", protractors.get(0).getmToolData());

        // deletePenMarkers removes the single stroke on folio 3. deletePenData then clears the
        // user's other strokes in the book, here the one on folio 4, while the protractor on folio
        // 3 survives, so it removes strokes only.
        assertTrue(db.deletePenMarkers(read, USER));
        assertTrue(db.getAllPenMarkersByPage(USER, "3", BOOK).isEmpty());
        assertTrue(db.deletePenData(USER, BOOK));
        assertTrue(db.getAllPenMarkersByPage(USER, "4", BOOK).isEmpty());
        assertEquals(1, db.getAllProtractorsByPage(USER, "3", BOOK).size());
    }

    @Test
    public void pageTrackingAndAnalyticsAreKeptPerPageAndPerSession() {
        // One ChapterItem is reused: the first two calls record folio 12 and the third moves it to
        // 13.
        ChapterItem page = new ChapterItem();
        page.setFolioID("12");
        page.setChapterID(1);
        page.setChapterName("Rivers");
        page.setNoteCreatedCount(1);
        assertTrue(db.addUpdatePageTrackingData(USER, 0, page, BOOK, "2024-01-01 10:00:00"));
        page.setNoteCreatedCount(2);
        // A second call for the same user, book and folio updates that row: the note count becomes
        // 2 and the access time becomes the later one, while the row count stays at one per folio.
        assertTrue(db.addUpdatePageTrackingData(USER, 0, page, BOOK, "2024-01-01 10:05:00"));
        page.setFolioID("13");
        assertTrue(db.addUpdatePageTrackingData(USER, 0, page, BOOK, "2024-01-01 10:09:00"));

        List<PageTrackEntry> pages = db.getAnalayticsTrackingPages(USER, BOOK);
        assertEquals(2, pages.size());
        // Pages come back in no asserted order, so folio 12 is picked by its ID.
        PageTrackEntry first = pages.get(0).getPageId().equals("12") ? pages.get(0) : pages.get(1);
        assertEquals(2, first.getNotesCreated());
        assertEquals("2024-01-01 10:05:00", first.getAccessTimeStamp());
        assertEquals("Rivers", first.getChapterName());

        db.saveAnalyticsData(BOOK, USER, "{\"s\":1}", "session-1");
        db.saveAnalyticsData(BOOK, USER, "{\"s\":2}", "session-2");
        // Saving session-1 again replaces its JSON, so two entries remain, not three.
        db.saveAnalyticsData(BOOK, USER, "{\"s\":1,\"pages\":3}", "session-1");
        assertEquals(2, db.getAnalytics(USER, BOOK).size());
        assertTrue(db.getAnalytics(USER, BOOK).contains("{\"s\":1,\"pages\":3}"));
        // Only the named session goes; deleteAnalyticsData below then removes everything for this
        // book and user.
        db.deleteAnalyticsSessionData(BOOK, USER, "session-1");
        assertEquals(Arrays.asList("{\"s\":2}"), db.getAnalytics(USER, BOOK));
        db.deleteAnalyticsData(BOOK, USER);
        assertTrue(db.getAnalytics(USER, BOOK).isEmpty());
        assertTrue(db.deletePageTrackingData(USER, BOOK));
        assertTrue(db.getAnalayticsTrackingPages(USER, BOOK).isEmpty());
    }

    @Test
    public void userSettingsAreReplacedPerUserAndReadBack() throws Exception {
        UserSettingVO settings = new UserSettingVO();
        settings.setPenColors(new JSONArray("[\"#FF0000\",\"#0000FF\"]"));
        settings.setReaderFont("noto");
        settings.setIsHighlightEnabled(true);
        assertTrue(db.insertUserSettings(settings, USER));
        UserSettingVO someoneElse = new UserSettingVO();
        // A second user with an empty colour array shows that rows are kept per user ID.
        someoneElse.setPenColors(new JSONArray());
        someoneElse.setReaderFont("mono");
        assertTrue(db.insertUserSettings(someoneElse, 2002));
        settings.setReaderFont("sans");
        settings.setIsNoteEnabled(true);
        // Inserting again for the same user replaces that user's row: the font becomes sans and
        // the note flag is set, while user 2002's row stays as it was.
        assertTrue(db.insertUserSettings(settings, USER));

        UserSettingVO read = db.getUserSettings(USER);
        assertEquals("sans", read.getReaderFont());
        // The colour array keeps its length and order.
        assertEquals(2, read.getPenColors().length());
        assertEquals("#0000FF", read.getPenColors().getString(1));
        assertTrue(read.getIsHighlightEnabled());
        assertTrue(read.getIsNoteEnabled());
        // A flag that was never set reads back false.
        assertFalse(read.getIsAnalyticsEnabled());
        assertEquals("mono", db.getUserSettings(2002).getReaderFont());
    }

    @Test
    public void theBooksMappedToAUserAreListedWithTheirClassesAndState() {
        BookVO book = book(BOOK, "Rios de Portugal");
        // The book row and the user's mapping are written by separate calls; getAllBooksByUserID
        // returns only books mapped to that user, as the empty list for 2002 shows.
        assertTrue(db.insertOrUpdateBooks(DatabaseManagerTest.<IBook>list(book)));
        assertTrue(db.insertUserBookMapping(USER, DatabaseManagerTest.<IBook>list(book)));

        List<IBook> books = db.getAllBooksByUserID(USER);
        assertEquals(1, books.size());
        BookVO read = (BookVO) books.get(0);
        assertEquals(BOOK, read.getBookID());
        assertEquals("Rios de Portugal", read.getBookTitle());
        assertEquals(BookState.DOWNLOADED, read.getCurrentState());
        assertEquals(BOOK_TYPE.EPUB, read.getBookType());
        assertEquals(1, read.getClassList().size());
        // The single class comes back with last synced page 12, which both the class object and
        // the class JSON from book() carry.
        assertEquals("12", read.getClassList().get(0).getLastPageSync());
        assertTrue(db.getAllBooksByUserID(2002).isEmpty());
    }

    @Test
    public void ugcFromTheServerIsMergedIntoTheUsersHighlightsAndBookmarks() throws Exception {
        // The three entries are a highlight, a bookmark and a pen stroke, each with data and
        // metadata URL-encoded by fromServer before being set.
        UGCFetchResponseObject highlight = fromServer("501", "2", "NEW", "12",
                "{\"x\":5,\"y\":6,\"Text\":\"from class\",\"Comments\":\"[]\"}",
                "{\"HighlightedText\":\"the river\",\"ChapterName\":\"Rivers\",\"backgroundColor\":\"#9B64FF\",\"createdOn\":\"2024-01-01 10:00:00\"}");
        UGCFetchResponseObject bookmark = fromServer("502", "4", "NEW", "20", "Mountains",
                "{\"ChapterName\":\"Mountains,Part 1\",\"ChapterId\":2}");
        UGCFetchResponseObject stroke = fromServer("503", "3", "NEW", "7", "", "{\"LineColor\":\"FF0000\","
                + "\"LineWidth\":3,\"LineStyle\":0,\"DeletedPath\":false,"
                + "\"PathPoints\":[{\"TimeStamp\":\"2024-01-01 10:00:00\",\"Points\":[{\"x\":1,\"y\":2}]}]}");
        assertTrue(db.updateUGCDataFromServer(user(), list(highlight, bookmark, stroke), BOOK));

        // The merged highlight takes its text, chapter and colour from the metadata and its note
        // from the Text field of the data; it is marked as synced and stored with mode N.
        HighlightVO read = db.getHighlight(USER, BOOK).get(0);
        assertEquals(501, read.getUGCID());
        assertEquals("the river", read.getHighlightedText());
        assertEquals("from class", read.getNoteData());
        assertEquals("#9B64FF", read.getColor());
        assertTrue(read.getSyncStatus());
        assertEquals("N", read.getMode());
        BookMarkVO mark = db.getBookMarks(USER, BOOK).get(0);
        // The bookmark title comes from the data string and the chapter ID from the metadata.
        assertEquals("Mountains", mark.getBookmarkTitle());
        assertEquals(2, mark.getChapterID());
        // The chapter group is named Mountains, not the full metadata chapter name Mountains,Part
        // 1.
        assertEquals("Mountains", db.modifygetAllBookMark(USER, BOOK).get(1).getChapterName());
        PentoolVO pen = db.getAllPenMarkersByPage(USER, "7", BOOK).get(0);
        assertEquals(503, pen.getUGCID());
        assertEquals(Arrays.asList(new Point(1, 2)), pen.getPointarray());

        // The same objects are sent again with new statuses: UPDATE rewrites the note and sets
        // mode M, and DELETE removes the bookmark.
        highlight.setStatus("UPDATE");
        highlight.setUGCData(encode("{\"x\":5,\"y\":6,\"Text\":\"changed\",\"Comments\":\"[]\"}"));
        bookmark.setStatus("DELETE");
        assertTrue(db.updateUGCDataFromServer(user(), list(highlight, bookmark), BOOK));
        List<HighlightVO> highlights = db.getHighlight(USER, BOOK);
        assertEquals(1, highlights.size());
        assertEquals("changed", highlights.get(0).getNoteData());
        assertEquals("M", highlights.get(0).getMode());
        assertTrue(db.getBookMarks(USER, BOOK).isEmpty());
        // Nothing is queued for upload, so changes that come from the server add no entries to
        // getUGCData.
        assertEquals(0, db.getUGCData(USER, BOOK).length());
    }

    // Branches the jobs rest on

    @Test
    public void deletingKeepsAServerRowForSyncAndDropsALocalOne() throws Exception {
        // The synced highlight has a UGC ID and sync status, so the server knows it; the local one
        // has neither.
        HighlightVO synced = highlight("12", "synced");
        synced.setUGCID(501);
        synced.setSyncStatus(true);
        synced.setMode("N");
        synced.setLocalID(db.insertHighlight(synced, BOOK, USER));
        HighlightVO local = highlight("12", "local");
        local.setMode("N");
        local.setLocalID(db.insertHighlight(local, BOOK, USER));

        synced.setMode("D");
        // Both deletes hide their rows from getHighlight. Only the synced one leaves an upload
        // entry, with server id 501 and status DELETE, so the server can be told, while the local
        // one simply goes.
        assertTrue(db.deleteORUpdateUGCData(synced, USER, BOOK));
        local.setMode("D");
        assertTrue(db.deleteORUpdateUGCData(local, USER, BOOK));

        assertTrue(db.getHighlight(USER, BOOK).isEmpty());
        JSONArray toUpload = db.getUGCData(USER, BOOK);
        assertEquals(1, toUpload.length());
        assertEquals(501, toUpload.getJSONObject(0).getInt("id"));
        assertEquals("DELETE", toUpload.getJSONObject(0).getString("status"));
    }

    @Test
    public void updatingAProtractorChangesThatProtractorOnly() {
        // Two protractors on the same page and book, so the update has to find the second by its
        // local ID and not by page.
        PentoolVO first = pen("3", false, "#0000FF");
        first.setmToolData("{\"angle\":30}");
        first.setLocalID(db.addPenMarkers(first, BOOK, USER, false));
        PentoolVO second = pen("3", false, "#0000FF");
        second.setmToolData("{\"angle\":60}");
        second.setLocalID(db.addPenMarkers(second, BOOK, USER, false));

        second.setmToolData("{\"angle\":90}");
        second.setMode("M");
        assertEquals(1, db.updatePenMarkers(second, USER, BOOK, false));

        List<PentoolVO> protractors = db.getAllProtractorsByPage(USER, "3", BOOK);
        // Protractors come back in insert order, and only the second one's tool data changed.
        assertEquals("{\"angle\":30}", protractors.get(0).getmToolData());
        assertEquals("{\"angle\":90}", protractors.get(1).getmToolData());
    }

    @Test
    public void aBookWrittenAgainIsUpdatedAndDeletingItTakesItOffTheUsersList() {
        BookVO book = book(BOOK, "Rios");
        db.insertOrUpdateBooks(DatabaseManagerTest.<IBook>list(book));
        db.insertUserBookMapping(USER, DatabaseManagerTest.<IBook>list(book));
        book.setBookTitle("Rios de Portugal");
        book.setCurrentState(BookState.UNZIPPED);
        // Writing the same book ID again updates its title and state rather than adding a row, and
        // mapping it again to the same user still gives one book.
        assertTrue(db.insertOrUpdateBooks(DatabaseManagerTest.<IBook>list(book)));
        assertTrue(db.insertUserBookMapping(USER, DatabaseManagerTest.<IBook>list(book)));

        List<IBook> books = db.getAllBooksByUserID(USER);
        assertEquals(1, books.size());
        assertEquals("Rios de Portugal", books.get(0).getBookTitle());
        assertEquals(BookState.UNZIPPED, ((BookVO) books.get(0)).getCurrentState());

        // Deleting by book ID for this user takes it off the user's list.
        assertTrue(db.deleteBookByBookID(BOOK, USER));
        assertTrue(db.getAllBooksByUserID(USER).isEmpty());
    }

    @Test
    public void teacherAnnotationsFromTheServerLandUnderTheUserAndTheAnswerGoesBackAsMath() throws Exception {
        // Teacher annotations use FetchTeacherAnnotationVO. The pen entry carries a page and path
        // points in its metadata; the answer entry carries a link ID and type in its metadata, the
        // answer text as UGC data, and a creator ID.
        FetchTeacherAnnotationVO pen = new FetchTeacherAnnotationVO();
        pen.setType("3");
        pen.setStatus("NEW");
        pen.setUGCID("701");
        pen.setPageID("7");
        pen.setFolioID("7");
        pen.setImportant("N");
        pen.setTimestamp("2024-01-01 10:00:00");
        pen.setMetaData(encode("{\"LineColor\":\"FF0000\",\"LineWidth\":3,\"LineStyle\":0,"
                + "\"PathPoints\":[{\"TimeStamp\":\"2024-01-01 10:00:00\",\"Points\":[{\"x\":1,\"y\":2}]}]}"));
        FetchTeacherAnnotationVO answer = new FetchTeacherAnnotationVO();
        answer.setType("5");
        answer.setStatus("NEW");
        answer.setUGCID("702");
        answer.setFolioID("7");
        answer.setTimestamp("2024-01-01 10:00:00");
        answer.setUGCData("Lisboa");
        answer.setMetaData(encode("{\"LinkID\":\"15\",\"type\":\"EE\"}"));
        answer.setCreatedByID(9);

        assertTrue(db.updateAnnotationDataFromServer(BOOK, list(pen, answer), USER));

        List<PentoolVO> strokes = db.getAllPenMarkersByPage(USER, "7", BOOK);
        assertEquals(1, strokes.size());
        assertEquals(701, strokes.get(0).getUGCID());
        // loadUserinputdata fills the given LinkVO in place, matched by link ID 15; its answer and
        // math-view flag come from the answer entry merged above.
        LinkVO link = new LinkVO();
        link.setLinkID(15);
        db.loadUserinputdata(link, USER, BOOK);
        assertEquals("Lisboa", link.getUserAnswer());
        assertTrue(link.ismIsMathView());
        // The answer is also queued for upload: the first array from getUGCDataPagenated with 10
        // holds it with type 5 and isMathView as the string "1".
        JSONObject queued = db.getUGCDataPagenated(USER, BOOK, 10).get(0).getJSONObject(0);
        assertEquals(5, queued.getInt("type"));
        assertEquals("1", queued.getString("isMathView"));
    }

    // Data

    private static UserVO user() {
        // The creator whose display name highlights read back, and the user passed to the server
        // merge.
        UserVO user = new UserVO();
        user.setUserID(USER);
        user.setFirstName("Ana");
        user.setLastName("Silva");
        user.setDisplayName("Ana Silva");
        return user;
    }

    /**
     * The page ID is parsed from the folio string, so the folio must be numeric; colour, chapter
     * and creator are fixed so tests can compare them after reading.
     */
    private static HighlightVO highlight(String folio, String text) {
        HighlightVO highlight = new HighlightVO();
        highlight.setFolioID(folio);
        highlight.setPageID(Integer.parseInt(folio));
        highlight.setChapterName("Rivers");
        highlight.setChapterId(1);
        highlight.setHighlightedText(text);
        highlight.setStartWordId(3);
        highlight.setEndWordId(5);
        highlight.setColor("#82DB4F");
        highlight.setDateTime("2024-01-01 10:00:00");
        highlight.setCreatedByUserVO(user());
        return highlight;
    }

    private static BookMarkVO bookmark(String folio, String chapter, int chapterId, String dateTime) {
        BookMarkVO bookmark = new BookMarkVO();
        bookmark.setFolioID(folio);
        // As in highlight(), the page ID is parsed from the folio, and the title starts out as the
        // chapter name until a test changes it.
        bookmark.setBookmarkPageID(Integer.parseInt(folio));
        bookmark.setChaptername(chapter);
        bookmark.setChapterID(chapterId);
        bookmark.setBookmarkTitle(chapter);
        bookmark.setDateTime(dateTime);
        bookmark.setMode("N");
        return bookmark;
    }

    /**
     * The stroke flag, passed to setmPentool, chooses a pen stroke (true) or a protractor (false);
     * thickness 4 is the value the pen test reads back.
     */
    private static PentoolVO pen(String folio, boolean stroke, String color) {
        PentoolVO pen = new PentoolVO();
        pen.setFolioID(folio);
        pen.setPageId(folio);
        pen.setmPentool(stroke);
        pen.setColor(color);
        pen.setThickness(4);
        pen.setDateTime("2024-01-01 10:00:00");
        pen.setMode("N");
        return pen;
    }

    private static BookVO book(long id, String title) {
        BookVO book = new BookVO();
        book.setBookID(id);
        book.setBookTitle(title);
        book.setBookType(BOOK_TYPE.EPUB);
        book.setCurrentState(BookState.DOWNLOADED);
        // Each listed setter is called by reflection with an empty string, so every one of these
        // text fields holds a value when the book is written.
        for (String field : Arrays.asList("BookISBN", "Description", "ThumbURI", "UpdatedBookVersion", "CopyRightYear",
                "SeriesTitle", "Direction", "Language", "LexileMeasure", "InterestLevel", "PublisherName", "MetaDataPages")) {
            ReflectionHelpers.callInstanceMethod(book, "set" + field, ReflectionHelpers.ClassParameter.from(String.class, ""));
        }
        // The book gets one class both as an object in its class list and as class JSON, with the
        // same ID and last page.
        UserClassVO schoolClass = new UserClassVO();
        schoolClass.setID("c1");
        schoolClass.setLastPageSyncID("12");
        book.getClassList().add(schoolClass);
        book.setClassJsonList("[{\"classID\":\"c1\",\"roleName\":\"Learner\",\"lastPageFolio\":\"12\"}]");
        return book;
    }

    private static UGCFetchResponseObject fromServer(String id, String type, String status, String folio, String data,
                                                     String metadata) throws Exception {
        UGCFetchResponseObject ugc = new UGCFetchResponseObject();
        ugc.setUGCID(id);
        ugc.setType(type);
        ugc.setStatus(status);
        ugc.setPageID(folio);
        ugc.setFolioID(folio);
        ugc.setImportant("N");
        ugc.setCreatedOn("2024-01-01 10:00:00");
        ugc.setTimestamp("2024-01-02 10:00:00");
        ugc.setUGCData(encode(data));
        ugc.setMetaData(encode(metadata));
        return ugc;
    }

    private static String encode(String text) throws Exception {
        // URL-encodes the text as UTF-8, the form the server merges in this class decode.
        return URLEncoder.encode(text, "UTF-8");
    }

    @SafeVarargs
    private static <T> ArrayList<T> list(T... items) {
        // Copies into a new ArrayList, so the list can grow, unlike the fixed-size view
        // Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(items));
    }
}
