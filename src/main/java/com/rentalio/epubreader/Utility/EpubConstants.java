/*
 * Holds the string keys, table and column names, relative server paths, request and message codes
 * and flag values that the reader shares across classes, all as fields of one interface so a class
 * can reference them directly or by implementing it. No logic runs here. The only computed values
 * are the joined asset path and two content URIs, which are built when the interface is first
 * initialized. Many fields carry the same text, such as several keys equal to "mode", "ugcID" or
 * "UserID", so editing one never changes its look-alikes, and code that writes with one field and
 * reads with another relies on their values matching. The string and int fields are compile-time
 * constants, so classes that use them copy the values at build time and must be rebuilt after a
 * value changes.
 */
package com.rentalio.epubreader.Utility;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Extending BaseColumns brings in its _ID and _COUNT column names, so every class implementing
 * this interface sees them beside the fields below. Every field of an interface is implicitly
 * public, static and final, so fields declared here with only final, or only static, are constants
 * just the same.
 */
public interface EpubConstants extends BaseColumns {

    /**
     * Same text as the platform's configuration-changed broadcast action, so it can register for
     * or match that system broadcast.
     */
    public String BCAST_CONFIGCHANGED = "android.intent.action.CONFIGURATION_CHANGED";
    /**
     * 411 falls in the run of codes 400 to 412 declared further down (draw, edit, clear, selection
     * and popup codes). No two values in that run are equal, and 406 is not taken.
     */
    public int GET_SELECTION_TEXT = 411;

    /**
     * Key for the player type. The two values below are the recognised settings and are matched as
     * exact, case-sensitive text.
     */
    public static final String PLAYER_TYPE = "player_type";
    public static final String PLAYER_TYPE_TAB = "tabenterprise";
    public static final String PLAYER_TYPE_MOBILE = "mobile";

    /**
     * Theme setting keys, each matched as exact text, so spelling and case (for example the
     * capital A in bookshelf_downloaded_Area) must stay as written for a lookup to find its value.
     */
    public final String THEAM_READER_POWEREDBYKITABOO = "reader_poweredByKitaboo";
    public final String THEAM_READER_BOOKMARK = "reader_bookmark";
    public final String THEAM_READER_MENU_SELECTION = "reader_menu_selection";
    public final String THEAM_READER_FOOTER = "reader_footer";
    public final String THEAM_CLIENT_LOGO_URL = "client_logoURL";
    public final String THEAM_INSTITUTE_LOGO_URL = "institute_logoURL";
    public final String THEAM_READER_MENU_ICON_SELECT = "reader_menu_icon_select";
    public final String THEAM_READER_PANEL_SELECTION = "reader_panel_selection";
    public final String THEAM_READER_TAB_SELECTION = "reader_tab_selection";
    public final String THEAM_READER_FONT = "reader_font";
    public final String THEAM_READER_MENU_ICON_COLOR = "reader_menu_icons_color";
    public final String THEAM_READER_MENU_NOTE = "reader_menu_note";
    public final String THEAM_BOOKSHELF_HEADER = "bookshelf_header";
    public final String THEAM_BOOKSHELF_SUB_HEADER = "bookshelf_sub_header";
    public final String THEAM_BOOKSHELF_BACK = "bookshelf_back";
    public final String THEAM_BOOKSHELF_DOWNLOADED_AREA = "bookshelf_downloaded_Area";
    public final String THEAM_BOOKSHELF_ICONS_COLOR = "bookshelf_icons_color";
    public final String THEAM_BOOKSHELF_FONT_COLOR = "bookshelf_font_color";
    public final String THEAM_BOOKSHELF_FOOTER = "bookshelf_footer";
    public final String THEAM_BOOKSHELF_POWEREDBYKITABOO = "bookshelf_poweredByKitaboo";
    public final String THEAM_BOOKSHELF_USER_TEXT = "usertxt";

    /**
     * Sharing switches split by direction: t_s for teacher-to-student and s_s for
     * student-to-student, with separate keys for highlights and for notes below.
     */
    public static final String THEAM_READER_SETTING_HIGHLIGHT_TEACHER_STUDENT_ENABLE = "highlight_t_s_enable";
    public static final String THEAM_READER_SETTING_HIGHLIGHT_STUDENT_STUDENT_ENABLE = "highlight_s_s_enable";

    public static final String THEAM_READER_SETTING_NOTE_TEACHER_STUDENT_ENABLE = "note_t_s_enable";
    public static final String THEAM_READER_SETTING_NOTE_STUDENT_STUDENT_ENABLE = "note_s_s_enable";

    public static final String THEAM_READER_SECOND_COLOMN = "reader_second_coloumn";
    public static final String THEAM_READER_PANEL_HEADER = "reader_panel_header";
    public static final String THEAM_READER_SETTING_TEACHER_REVIEW_ENALBLE = "teacher_review_enable";
    public static final String THEAM_READER_SETTING_STUDENT_REVIEW_ENALBLE = "student_review_enable";
    public static final String THEAM_READER_SETTING_PENTOOL_ENALBLE = "pentool_enable";
    public static final String THEAM_READER_SETTING_AUTOLOGOFF_ENABLE = "auto_logoff_enable";
    public static final String THEAM_READER_SETTING_BOOK_SIZE_POPUP_ENALBLE = "book_download_size_popup";
    public static final String THEAM_READER_SETTING_SHARING_ENALBLE = "sharing_enable";     //enable or disable full sharing part of highlight and notes
    public static final String THEAM_READER_SETTING_NOTE_ENALBLE = "note_enable";           //enable or disable full notes part
    public static final String THEAM_READER_SETTING_HIGHLIGHT_ENALBLE = "highlight_enable"; //enable or disable full highlight part
    public static final String THEAM_READER_SETTING_SEARCH_ENALBLE = "search_enable"; //enable or disable full search part
    public static final String THEAM_READER_SETTING_PENTOOL_COLORS = "pentool_colors";
    public static final String THEAM_READER_SETTING_ANALYTICS_ENALBLE = "analytic_enable";


    /**
     * These request codes overlap in value with the error codes further down (1003 here, 1001 for
     * BOOKPLAYER_REQUEST_CODE), so each number only has meaning where it is known which set it
     * came from.
     */
    public static final int UGCDATA_REQUEST_CODE = 1003;

    public static final int BOOKPLAYER_REQUEST_CODE = 1001;

    //Server URLs
    public static final String SERVICE_FETCH_CLASSES = "services/api/reader/distribution/%1$s/ANDROID/%2$s/fetchBookClassInfo";
    /**
     * Server paths carry no scheme or host, so a caller joins each one to a base address.
     * Positional %n$s markers take String.format arguments by index: with arguments a, b, t, v
     * this query ends ?timestamp=t&bookVersion=v. Values are inserted exactly as given, with no
     * URL encoding.
     */
    public static final String SERVICE_FETCH_COLLAB = "services/api/reader/collab/%1$s/ANDROID/%2$s/v3.9.4/fetchCollabData?timestamp=%3$s&bookVersion=%4$s";
    /**
     * The token fills %2$s inside the query string as given, so any characters with meaning in a
     * URL must already be encoded by the caller.
     */
    public static final String SERVICE_REFRESH_USER_TOKEN = "ext/api/user/%1$s/ANDROID/validateUserToken?usertoken=%2$s";
    /**
     * Needs five arguments, the last two going into the query. Passing fewer makes String.format
     * throw MissingFormatArgumentException, because %5$s refers to an argument that does not
     * exist.
     */
    public static final String SERVICE_FETCH_UGC = "services/api/reader/ugc/%1$s/ANDROID/%2$s/%3$s/fetchUGC?timestamp=%4$s&bookVersion=%5$s";
    /**
     * Takes a single argument. String.format ignores any extra arguments, so passing more is
     * harmless but has no effect.
     */
    public static final String SERVICE_SAVE_UGC = "services/api/reader/ugc/%1$s/ANDROID/saveUGC";
    public static final String SERVICE_SAVE_COLLAB = "services/api/reader/collab/%1$s/ANDROID/%2$s/saveCollabData";
    public static final String SERVICE_TRACKING = "services/api/reader/analytics/%1$s/ANDROID/saveTrackingData";
    public static final String SERVICE_SHARE_RECIEVE_SETTING_SERVICE = "services/api/reader/user/%1$s/ANDROID/%2$s/saveHighlightSetting";
    public static final String KITABOO_UPLOAD_SHARE_ACCEPT_REJECT_SERVICE = "services/api/reader/collab/%1$s/ANDROID/acceptCollabData";
    public static final String SERVICE_FETCH_COLLAB_SHAREDATA = "services/api/reader/user/%1$s/ANDROID/%2$s/fetchCollabShareData?timestamp=%3$s";
    public static final String SHARE_PREFS = "epub_preferrences";
    public static final String SHARE_PREFS_UNZIPDIR_KEY = "unzip_dir_path";

    //Books Shelf meta-data constants
    public static final String SHELF_PREFS_NAME = "myPrefs";
    /**
     * Bookshelf keys are lower snake_case except BOOKSHELF_TYPE, whose value bookShelf_type has a
     * capital S that must be kept for matching.
     */
    public static final String BOOK_ID = "book_id";
    public static final String BOOKSHELF_TYPE = "bookShelf_type";
    public static final String BOOK_NAME = "book_name";
    public static final String DOCKET_ID = "docket_id";
    public static final String BOOK_COLLECTION_TITLE = "book_collection_title";
    public static final String BOOK_THUMB_URL = "book_thumb_url";
    /**
     * Bare file names with no directory part. Callers must join them to a folder.
     */
    public static final String COVERPAGE_FILE_NAME = "cover_page.png";
    public static final String LASTVISITED_PAGE_FILE_NAME = "lastvisited_page.png";

    //Error codes
    public static final int ERROR_CODE_CONNECTIONTIMEOUT = 1001;
    public static final int ERROR_CODE_SOCKETTIMEOUT = 1002;
    public static final int ERROR_CODE_UNKNOWN = 1003;

    //Booked feature user types
    public static final String TEACHER = "INSTRUCTOR";
    /**
     * Role values differ from the field names: TEACHER holds INSTRUCTOR and STUDENT holds LEARNER,
     * so comparisons must go through these fields rather than the words teacher or student.
     */
    public static final String STUDENT = "LEARNER";

    //Book Tracking constants
    public final String PAGE_TRACKING_TABLE = "PageTrackingTable";
    /**
     * Two analytics-related tables, PageTrackingTable and ANALYTICS. The fields below are their
     * column and key names.
     */
    public final String TB_ANALYTICS = "ANALYTICS";
    public final String CLASS_ID = "classID";
    public final String PAGE_TRACKING_ID = "pageTrackingID";
    public final String PAGE_TRACKING_USERID = "userID";
    /**
     * BookId (capital B, lowercase d) is the same text as BOOKID further down but differs from the
     * bookID used by UGC, search and analytics keys. Keys differing only in case are distinct in
     * JSON and in Java string comparison.
     */
    public final String PAGE_TRACKING_BOOK_ID = "BookId";
    public final String PAGE_TRACKING_CHAPTER_ID = "ChapterID";
    public final String PAGE_TRACKING_CHAPTER_NAME = "ChapterName";
    public final String PAGE_TRACKING_OPEN_TIMESTAMP = "OpenTimeStamp";
    public final String PAGE_TRACKING_TIME_SPENT = "timeSpent";
    /**
     * resources and resource differ by one letter: the first names the collection and the next the
     * single entry, so swapping them breaks the lookup.
     */
    public final String PAGE_TRACKING_RESOURCE_TAG = "resources";
    public final String PAGE_TRACKING_RESOURCE = "resource";
    /**
     * Counters come in shared, received, created and deleted forms, split between normal and
     * important highlights and notes. Each key's spelling, including imp and norm prefixes and the
     * capital L in HighLight, is exact.
     */
    public final String PAGE_TRACKING_HIGHLIGHT_SHARED_COUNT = "highlightSharedCount";
    public final String PAGE_TRACKING_HIGHLIGHT_RECEIVED_COUNT = "highlightReceivedCount";
    public final String PAGE_TRACKING_IMPORTANT_HIGHLIGHT_SHARED_COUNT = "imphighlightSharedCount";
    public final String PAGE_TRACKING_IMPORTANT_HIGHLIGHT_RECEIVED_COUNT = "imphighlightReceivedCount";
    public final String PAGE_TRACKING_NOTE_SHARED_COUNT = "noteSharedCount";
    public final String PAGE_TRACKING_NOTE_RECEIVED_COUNT = "noteReceivedCount";
    public final String PAGE_TRACKING_NORMAL_HIGHLIGHT_CREATED_COUNT = "normHighlightCreatedCount";
    public final String PAGE_TRACKING_IMPORTANT_HIGHLIGHT_CREATED_COUNT = "impHighlightCreatedCount";
    public final String PAGE_TRACKING_NOTE_CREATED_COUNT = "noteCreatedCount";
    public final String PAGE_TRACKING_NOTE_DELETED_COUNT = "noteDeletedCount";
    public final String PAGE_TRACKING_NORMAL_HIGHLIGHT_DELETED_COUNT = "normalHighLightDeletedCount";
    public final String PAGE_TRACKING_IMPORTANT_HIGHLIGHT_DELETED_COUNT = "impHighLightDeletedCount";

    //Resource key constants
    public final String PAGE_TRACKING_RESOURCE_ID_TAG = "id";
    public final String PAGE_TRACKING_RESOURCE_TITLE_TAG = "title";
    public final String PAGE_TRACKING_RESOURCE_CATEGORY_TAG = "category";
    public final String PAGE_TRACKING_RESOURCE_TYPE_TAG = "type";

    /**
     * Books, Book (PREPACKED_BOOKS_TABLE) and BOOK (TB_BOOK) differ only by case or a trailing s.
     * SQLite matches table names without regard to case, so Book and BOOK name the same table when
     * both are used on one database.
     */
    public static final String BOOKS_TABLE = "Books";
    public static final String CATEGORIES_TABLE = "Categories";
    public static final String USERS_TABLE = "Users";
    public static final String CATEGORIES_AND_BOOKS_MAPPING_TABLE = "CategoriesAndBooksMapping";
    public static final String USERS_AND_BOOKS_MAPPING_TABLE = "UsersAndBooksMapping";
    public static final String USERS_SETTING_TABLE = "UsersSettings";

    //Highlight Table
    public final String HIGHTLIGHT_TABLE = "Highlight";

    //Highlight Meta Data Tags
    public final String HL_USER_ID = "user_id";
    /**
     * Only the book column carries an hl_ prefix. The other highlight columns are plain names such
     * as chapter_id, which BOOKMARK_CHAPTER_ID also uses.
     */
    public final String HL_BOOK_ID = "hl_book_id";
    public final String HL_CHAPTER_NAME = "chapter_name";
    public final String HL_CHAPTER_ID = "chapter_id";
    public final String HL_START_WORD_ID = "start_word_id";
    public final String HL_END_WORD_ID = "end_word_id";
    public final String HL_HIGHLIGHT_TEXT = "highlight_text";
    public final String HL_COLOR = "color";

    public final String HL_MODE = "mode";
    public final String HL_SHARED_WITH = "sharedWith";
    public final String HL_SHARED_DATA_SYNC_STATUS = "sharedDataSyncStatus";
    public final String HL_COMMENTED_BY = "commentedBy";
    public final String HL_X_POSTION = "xPosition";
    public final String HL_Y_POSTION = "yPosition";
    /**
     * HL_IMPORTANT and UGC_IMPORTANT hold the same text, important, as does UGC_PARAM_IMPORTANT.
     * The UGC metadata form is the differently spelled IsImportant.
     */
    public final String HL_IMPORTANT = "important";
    public final String UGC_IMPORTANT = "important";
    public final String HL_ACTION_TAKEN = "actionTaken";

    /**
     * 404 is part of the 400 to 412 code run, alongside DRAW_HIGHLIGHT and the selection codes.
     */
    public final int CLEAR_HIGHLIGHT = 404;

    public final String HIGHLIGHT_CREATEDBY_ID_TAG = "id";
    public final String HIGHLIGHT_CREATEDBY_USERNAME_TAG = "userName";
    public final String HIGHLIGHT_CREATEDBY_FIRSTNAME_TAG = "firstName";
    public final String HIGHLIGHT_CREATEDBY_LASTNAME_TAG = "lastName";

    /**
     * Keys inside a shared-data record: collabData wraps entries whose id, ugcID and receivers
     * fields identify the sharing user, the item and its recipients.
     */
    public final String HIGHLIGHT_SHARED_BY_DATA_TAG = "collabData";
    public final String HIGHLIGHT_SHARED_BY_DATA_USER_ID_TAG = "id";
    public final String HIGHLIGHT_SHARED_BY_DATA_UGCID_TAG = "ugcID";
    public final String HIGHLIGHT_SHARED_BY_DATA_RECEIVERS_TAG = "receivers";
    public final String HIGHLIGHT_TABLE_UGC_ID = "ugcID";

    /**
     * ugcID is also held by HIGHLIGHT_TABLE_UGC_ID and HIGHLIGHT_SHARED_BY_DATA_UGCID_TAG, while
     * LINK_UGC_ID uses lowercase ugcid, which is a different key.
     */
    public final String HL_UGC_ID = "ugcID";
    public final String HL_NOTE_DATA = "user_data";
    public final String HL_NOTE_SHARED = "isNoteShared";
    /**
     * Resolves to BaseColumns._ID, the _id column. Android's CursorAdapter requires a column of
     * that name, so naming the highlight row id this way lets the table back such an adapter.
     */
    public final String HL_ID = BaseColumns._ID;
    public final String HL_CREATED_DATE_TIME = "created_date_time";

    public static final String ACTIVITY_USER_INPUT_TABLE = "ActivityUserInput";

    public static final String USER_INPUT = "userinput";
    public static final String DATE_TIME = "dateTime";

    //Book Tracking Meta Data Tags
    public final String TIMESTAMP = "timestamp";
    public final String SCO_ID = "scormID";
    public final String FFT_ID = "fftID";
    public final String BOOKID = "BookId";
    public final String FOLIOID = "folioID";
    public final String PAGEID = "pageID";
    /**
     * Shared-item state codes: 200 for an item received, with 201 and 202 recording whether the
     * user has acted on it.
     */
    public final int SHARED_WITH_ME = 200;
    public final int SHARED_WITH_ME_ACTION_TAKEN_YES = 201;
    public final int SHARED_WITH_ME_ACTION_TAKEN_NO = 202;

    public final String CREATED_BY_ME = "createdbyme";

    /**
     * 400 to 403 cover drawing one or all highlights, selecting a drawn one and editing. With the
     * later codes they form one set of distinct ints.
     */
    public final int DRAW_HIGHLIGHT = 400;
    public final int DRAW_ALL_HIGHLIGHTS = 401;
    public final int SELECTE_DRAWN_HIGHLIGHT = 402;
    public final int EDIT_HIGHLIGHT = 403;
    public final int NOTES_DATA = 301;

    /**
     * Two mode ints, 1 for default and 2 for edit. Any other value matches neither.
     */
    public final int EDIT_MODE = 2;
    public final int DEFAULT_MODE = 1;

    //PentoolDrawablePath tags
    public final String PEN_MODE = "mode";
    /**
     * Key names for stored pen and protractor path arrays. Both are lowercase except the P in
     * pentoolPath.
     */
    public final String PENTOOL_PATH_ARRAY = "pentoolPath";
    public final String PROTRACTOR_PATH_ARRAY = "protractorpath";

    //Pentool Table
    public final String PENTOOL_TABLE = "Pentool";

    //Pentool Meta Data Tags
    public final String PENTOOL_ID = "pentoolId";
    public final String PENTOOL_UGC_ID = "pentoolUgcID";


    /**
     * TB_BOOK_HIGHLIGHT holds the same table name as HIGHTLIGHT_TABLE, and TB_BOOKMARK the same as
     * BOOKMARK_TABLE, so either field reaches the same table.
     */
    public final String TB_BOOK_HIGHLIGHT = "Highlight";
    public final String TB_BOOKMARK = "Bookmark";
    /**
     * These frame and text keys are camelCase, while the TEXT_ANNOTATION_ keys further down mostly
     * use snake_case (text_color against textColor), so the two sets are not interchangeable.
     */
    public static final String TEXT_ANNOTATIONS_FRAME_WIDTH = "frameWidth";
    public static final String TEXT_ANNOTATIONS_FRAME_HEIGHT = "frameHeight";
    public static final String TEXT_ANNOTATIONS_FRAME_XPOSITION = "frameXPosition";
    public static final String TEXT_ANNOTATIONS_FRAME_YPOSITION = "frameYPosition";
    public static final String TEXT_ANNOTATIONS_TEXT_SIZE = "textSize";
    public static final String TEXT_ANNOTATIONS_TEXT_COLOR = "textColor";

    //Book
    public final String AUTHORITY = "com.zhiyin.pidtech.epubreader";

    //SQLite database constants
    public final String PREPACKED_BOOKS_TABLE = "Book";
    public final String XML_ROOT_BIN = "assets/xml-bin/";
    /**
     * Joined at compile time to assets/xml-bin/xml.sqlite. DB_NAME repeats the file name as its
     * own literal, so renaming the file means changing both.
     */
    public final String ALL_SQLITE_PATH = XML_ROOT_BIN + "xml.sqlite";
    public final String DB_NAME = "xml.sqlite";
    public final String CMI = "cmiCore";

    /**
     * Starts with a slash, so it is appended straight to a folder path without one: a folder
     * /books/b1 becomes /books/b1/decrypt.
     */
    public static final String BOOK_DIR_DECRYPT = "/decrypt";

    //Server error codes
    public final String SERVER_CONNECTIONEXCEPTION = "ConnectTimeoutException";
    /**
     * Values are bare exception class names with no package, apart from the catch-all Exception
     * below.
     */
    public final String SERVER_SOCKETTIMEOUTEXCEPTION = "SocketTimeoutException";
    public final String SERVER_UNKNOWNEXCEPTION = "Exception";
    public final String FLEXIBLE_ICON_URL_HITAREA = "flexibleicon.png";
    public  static  final String DEVICE_TYPE = "deviceType";

    //CFI keys
    public final String CFI_CFI = "CFI";
    /**
     * CFI keys mix cases (CFI, Idref, Node, BookID, Href, content), and each must be matched
     * exactly.
     */
    public final String CFI_IDREF = "Idref";
    public final String CFI_NODE = "Node";
    public final String CFI_BOOKID = "BookID";
    public final String CFI_HREF = "Href";
    public final String CFI_CONTENT = "content";

    /**
     * mode is also the value of HL_MODE, PEN_MODE, UGC_DATA_MODE and BOOKMARK_MODE. These are one
     * key text reused across record kinds.
     */
    public static final String MODE = "mode";
    public static final String CODE_TAG = "code";

    //Server API Constants
    public final String RESPONSEMESSAGE_TAG = "responseMsg";
    /**
     * Response fields read from server replies, keyed exactly as responseMsg, invalidFields,
     * reason and responseCode.
     */
    public final String INVALIDFIELD_TAG = "invalidFields";
    public final String REASON_TAG = "reason";
    public final String RESPONSECODE_TAG = "responseCode";

    //UGC  Status tags
    public final String UGC_STATUS = "status";

    //types:
    public final String UGC_TYPE = "type";

    /**
     * UGC type codes are strings, so they are compared with equals against text, not as ints. Here
     * they run 1 to 7 and then 9, and no 8 is defined.
     */
    public final String UGC_TYPE_NOTE = "1";
    public final String UGC_TYPE_HIGHLIGHT = "2";
    public final String UGC_TYPE_DRAWING = "3";
    public final String UGC_TYPE_BOOKMARK = "4";
    public final String UGC_TYPE_FIB_DROPDOWN = "5";
    public final String UGC_PROTRACTOR_TYPE = "6";
    public final String UGC_TYPE_TEXT_ANNOTATION = "7";
    public final String UGC_BOOK_ID = "bookID";

    public final String UGC_TYPE_FIB_MATH_EQUATION = "9";

    //Data
    public final String UGC_DATA = "ugcData";

    /**
     * UserID is shared with UGC_COMMENT_USER_ID and USER_ID, three names for one key text.
     */
    public final String UGC_USER_ID = "UserID";

    /**
     * Text is also the value of UGC_METADATA_PARAM_NOTE_TEXT and TEXT_ANNOTATION_ENTERED_TEXT.
     */
    public final String UGC_COMMENT_DATA = "Text";

    public final String UGC_COMMENT_DATE = "Date";
    public final String UGC_COMMENT_DISPLAY_NAME = "DisplayName";
    public final String UGC_COMMENT_USER_ID = "UserID";

    //In Bookmark Specs:
    public final String UGC_BOOKMARK_CHAPTER_ID = "bookmarkChapterID";
    public final String UGC_BOOKMARK_CHAPTER_NAME = "bookmarkChapterName";

    public final String UGC_LOCAL_ID = "localId";
    /**
     * Single-letter texts. D also equals UGC_ITEM_MODE_DELETED, so only the context tells which
     * meaning applies.
     */
    public final String NOTE_DELETE_IC_TEXT = "C";
    public final String NOTE_IMPORTANT_IC_TEXT = "D";
    public final int NOTE_DELETE_IC_NORMAL = -1;
    public final int NOTE_HIGHLIGHT_TEXT_COLOUR = -4681130;

    public final String UGC_FOLIOID = "folioID";
    public final String UGC_CREATED_ON = "createdOn";
    public final String UGC_PAGEID = "pageId";
    public final String UGC_METADATA = "metadata";
    /**
     * Item state comes in two vocabularies, single letters N, M, D and words NEW, UPDATE, DELETE.
     * Each is compared as exact text, so one can't be substituted for the other.
     */
    public final String UGC_ITEM_MODE_NEW = "N";
    public final String UGC_ITEM_MODE_MODIFIED = "M";
    public final String UGC_ITEM_MODE_DELETED = "D";
    public final String UGC_ITEM_NEW = "NEW";
    public final String UGC_ITEM_UPDATE = "UPDATE";
    public final String UGC_ITEM_DELETE = "DELETE";
    public final String UGC_ID = "id";
    public final String CREATED_BY = "createdBy";
    /**
     * XPosition here, xPosition in HL_X_POSTION and x in UGC_METADATA_PARAM_X_POS are three
     * distinct keys, since case and length both count.
     */
    public final String UGC_METADATA_PARAM_X_POSITION = "XPosition";
    public final String UGC_METADATA_PARAM_Y_POSITION = "YPosition";

    //Metadata Param  for Highlight
    public final String UGC_METADATA_PARAM_HEIGHT = "NoteHeight";
    /**
     * Note size keys begin with Note, matching the capitalised style of the other metadata
     * parameters.
     */
    public final String UGC_METADATA_PARAM_WIDTH = "NoteWidth";
    public final String UGC_METADATA_PARAM_NOTE_TEXT = "Text";
    public final String UGC_METADATA_PARAM_COMMENTED_BY = "Comments";

    //ugcList
    public final String UGC_PARAM_LIST = "ugcList";
    //ugcBookList
    public final String UGC_PARAM_BOOK_LIST = "ugcBookList";
    //type
    public final String UGC_PARAM_TYPE = "type";
    //ugcData
    public final String UGC_PARAM_UGC_DATA = "ugcData";
    //id
    public final String UGC_PARAM_ID = "id";
    //status
    public final String UGC_PARAM_STATUS = "status";
    //folioID
    public final String UGC_PARAM_FOLIO_ID = "folioID";
    //pageId
    public final String UGC_PARAM_PAGE_ID = "pageId";
    //created on
    public final String UGC_PARAM_CREATED_ON = "createdOn";
    //metadata
    public final String UGC_PARAM_META_DATA = "metadata";
    //bookID
    public final String UGC_PARAM_BOOK_ID = "bookID";
    //localId
    public final String UGC_PARAM_LOCAL_ID = "localId";
    //important
    public final String UGC_PARAM_IMPORTANT = "important";
    /**
     * Metadata keys are capitalised (HighlightedText, ChapterId) except color and backgroundColor.
     * ChapterId here differs in case from the chapter_id column.
     */
    public final String UGC_METADATA_PARAM_HIGHLIGHTED_TEXT = "HighlightedText";
    public final String UGC_METADATA_PARAM_IMPORTANT = "IsImportant";
    public final String UGC_METADATA_PARAM_COLOR = "color";
    public final String UGC_METADATA_PARAM_BGCOLOR = "backgroundColor";
    public final String UGC_METADATA_PARAM_NOTE_OPEN_STATE = "NoteInOpenState";
    public final String UGC_METADATA_PARAM_CHAPTER_NAME = "ChapterName";
    public final String UGC_METADATA_PARAM_CHAPTER_ID = "ChapterId";


    /**
     * Word indices bound a highlighted range. The start key pairs with the end key, in the same
     * way as the start_word_id and end_word_id columns.
     */
    public final String UGC_METADATA_PARAM_START_WORD_INDEX = "StartWordIndex";
    public final String UGC_METADATA_PARAM_END_WORD_INDEX = "EndWordIndex";

    public final String UGC_DATA_MODE = "mode";
    public final String UGC_METADATA_PARAM_CURRENT_TIME = "CurrentTime";
    public final String UGC_METADATA_PARAM_X_POS = "x";
    public final String UGC_METADATA_PARAM_Y_POS = "y";
    public final String UGC_METADATA_PARAM_FILE_NAME = "FileName";
    public final String UGC_METADATA_BOOKMARK_COLOR = "color";

    //Keys to retrieve SQLite data
    public final String TB_BOOK_GLOSSARY = "Glossary";

    /**
     * Table-of-contents columns share a toc_ prefix. toc_seq is the column that carries ordering
     * among entries.
     */
    public final String CL_TOC_BOOK_ID = "toc_book_id";
    public final String CL_TOC_ANCHOR = "toc_anchor";
    public final String CL_TOC_IDREF = "toc_idref";
    public final String CL_TOC_HEADER = "toc_header";

    /**
     * Bookmark columns with a bm_ prefix, distinct from the chapter_id and chapter_name columns
     * that BOOKMARK_TABLE uses later.
     */
    public final String CL_BM_BOOK_ID = "bm_book_id";
    public final String CL_BM_CHAPTER = "bm_chapter";
    public final String CL_BM_PERCENTAGE = "bm_percentage";

    /**
     * Column and key names for the TextAnnotations table. fontSize and fontName are camelCase,
     * unlike the snake_case names beside them.
     */
    public final String TABLE_TEXT_ANNOTATIONS = "TextAnnotations";
    public final String TEXT_ANNOTATION_ENTERED_TEXT = "Text";
    public final String TEXT_ANNOTATION_TEXT_ALIGNMENT = "text_alignment";
    public final String TEXT_ANNOTATION_TEXT_COLOR = "text_color";
    public final String TEXT_ANNOTATION_BACKGROUND_COLOR = "background_color";
    public final String TEXT_ANNOTATION_TEXT_FONT_SIZE = "fontSize";
    public final String TEXT_ANNOTATION_FONT_NAME = "fontName";

    public final String TB_CFI_JSON = "CFIJson";
    public final String TB_UGCDATA = "UGCData";
    public final String NOTE_UGC_ID = "noteUgcID";
    public final String BOOKMARK_UGC_ID = "bookmarkUgcid";
    public final String USER_ID = "UserID";
    public final String DEVICE_ID = "deviceID";
    public final String TB_TOC = "TOC";
    public final String NOTEURL = "noteUrl";

    public final String CL_TOC_URL = "toc_url";
    public final String CL_TOC_TITLE = "toc_title";
    public final String CL_TOC_SEQ = "toc_seq";
    public final String CL_TOC_OVERLAYPATH = "toc_overlaypath";

    //Overlay
    public final String TB_CHAPTEROVERLAY = "Overlay";

    /**
     * Overlay columns prefixed overlay_. clipstart and clipend bound the audio span for a text
     * fragment.
     */
    public final String CL_OVERLAY_BOOK_ID = "overlay_book_id";
    public final String CL_OVERLAY_CHAPTERIDREF = "overlay_chapter_idref";
    public final String CL_OVERLAY_PARID = "overlay_parid";
    public final String CL_OVERLAY_AUDIO = "overlay_audio";
    public final String CL_OVERLAY_TEXT = "overlay_text";
    public final String CL_OVERLAY_CLIPSTART = "overlay_clipstart";
    public final String CL_OVERLAY_CLIPEND = "overlay_clipend";

    //Books meta data
    public final String TB_BOOK = "BOOK";

    /**
     * Book columns share a book_ prefix. The current-position columns switch to camelCase after it
     * (book_curChapter).
     */
    public final String CL_BOOK_TITLE = "book_title";
    public final String CL_BOOK_PUBLISHER = "book_publisher";
    public final String CL_BOOK_AUTHOR = "book_author";
    public final String CL_BOOK_IMAGE = "book_image";
    public final String CL_BOOK_ISBN = "book_isbn";
    public final String CL_BOOK_LANGUAGE = "book_language";
    public final String CL_BOOK_PATH = "book_path";
    public final String CL_BOOK_TYPE = "book_type";
    public final String CL_BOOK_CUR_CHAP = "book_curChapter";
    public final String CL_BOOK_CUR_PAGE = "book_curPage";
    public final String CL_BOOK_CUR_PCNT = "book_curPercentage";
    //Book Spine
    public final String TB_SPINE = "Spine";
    /**
     * Spine holds one listed column, spine_url.
     */
    public final String CL_SPINE_ULR = "spine_url";

    //Book Resources
    public final String TB_BOOK_RESOURCES = "Resources";

    /**
     * Resource columns prefixed resources_.
     */
    public final String CL_BOOK_RESOURCES_TYPE = "resources_type";
    public final String CL_BOOK_RESOURCES_CAPTION = "resources_caption";
    public final String CL_BOOK_RESOURCES_HREF = "resources_href";

    //Search
    public final String TB_SEARCH = "Search";

    /**
     * Search keys are camelCase and bookID matches UGC_BOOK_ID. displayNum and pageNum are
     * separate keys.
     */
    public final String SEARCH_BOOKID = "bookID";
    public final String SEARCH_PAGENAME = "pageName";
    public final String SEARCH_PAGETEXT = "pageText";
    public final String SEARCH_PAGENUM = "pageNum";
    public final String SEARCH_DISPLAY_NUM = "displayNum";
    public final String SEARCH_TOCNAME = "tocName";

    /**
     * Glossary columns have no shared prefix apart from glossary_id, so term, definition, image
     * and the rest are plain words.
     */
    public final String CL_BOOK_GLOSSATY_ID = "glossary_id";
    public final String CL_BOOK_GLOSSATY_TERM = "term";
    public final String CL_BOOK_GLOSSATY_DEFINATION = "definition";
    public final String CL_BOOK_GLOSSATY_IMAGE = "image";
    public final String CL_BOOK_GLOSSATY_AUDION = "audio";
    public final String CL_BOOK_GLOSSATY_VIDEO = "video";
    public final String CL_BOOK_GLOSSATY_URL = "url";
    public final String CL_BOOK_GLOSSATY_TRANSLATION = "translation";
    public final String CL_BOOK_GLOSSATY_PRONUNCIATION = "pronunciation";

    /**
     * 101 to 103, next to ALL_DATA at 100 further down. These values do not clash with the request
     * codes above 1000.
     */
    public final int SHOW_NEXT = 101;
    public final int SHOW_PREV = 102;
    public final int HIDE_BOTH = 103;

    public static Uri CONTENT_URI_BOOK = Uri.parse("content://" + AUTHORITY + "/BOOK");
    public static Uri CONTENT_URI_TOC = Uri.parse("content://" + AUTHORITY + "/TOC");

    public final String NO_SEARCH_RESULT = "noSearchResult";

    //Date values
    public final String DEFAULT_TIME_STAMP = "1970-01-01 00:00:01";
    /**
     * Sync bookkeeping keys. lastSyncedOn and isSynced are camelCase, unlike the lowercase issync
     * further down.
     */
    public final String LAST_SYNCED_ON = "lastSyncedOn";
    public final String ISSYNCED = "isSynced";
    /**
     * 405 to 412 continue the code run: selection, popup, render and highlighted-text requests.
     * Each value appears once.
     */
    public final int GET_SELECTION_RANGE = 408;
    public final int SHOW_HIGHLIGHT_POPUP = 409;
    public final int DISMISS_HIGHLIGHT_POPUP = 410;
    public final int RENDER_ALL_HIGHLIGHT = 412;
    public final int GET_HIGHLIGHTED_TEXT = 405;
    public final int GET_SELECTION_RANGE_FOR_NOTE = 407;

    /**
     * Flag keys for math-view and pen-tool content, plus isbn as a plain lowercase key.
     */
    public final String IS_MATHVIEW = "isMathView";
    public final String IS_PENTOOL = "isPentool";
    public final String ISBN = "isbn";

    //newbookshelf
    public final String OLD_BOOKSHELF_ENABLE = "old_bookshelf_enable";
    /**
     * Bookshelf layout switches. Old and new each have their own key, so both can be read
     * independently.
     */
    public final String NEW_BOOKSHELF_ENABLE = "new_bookshelf_enable";

    /**
     * ugcid here is lowercase and so distinct from the ugcID keys used for highlights.
     */
    public static final String LINK_UGC_ID = "ugcid";
    public static final String LINK_ID = "linkID";

    public static  final String TEXT_ANNOTATION_FRAME = "textAnnotationFrame";
    /**
     * A compile-time true, so code guarded by it is always compiled in and runs. Setting it to
     * false lets javac drop such guarded blocks only after callers are rebuilt.
     */
    public  static final boolean IS_DEBUG_ENABLED = true;

    public final String MEDIA_PATH = "media_path";
    public final String PORTO = "porto";
    public final String PORTO_CLIENT_ID = "UG9ydG9BZGFwdGVy";


    /**
     * Declared as an Integer object, not an int, so it is not a compile-time constant and can't
     * label a switch case. Comparing it to an int unboxes it to 103.
     */
    public final Integer SESSION_EXPIRE_ERRORCODE = 103;


    /**
     * Analytics keys. bookID matches the UGC and search book keys, and sessionID is camelCase.
     */
    public static final String ANALYTICS_DATA = "analyticdata";
    public static final String ANALYTICS_BOOKID = "bookID";
    public static final String ANALYTICS_SESSION_ID = "sessionID";

    /**
     * Accept and reject are 1 and 0, so any other value counts as neither.
     */
    public static final int SHARE_DATA_REJECTED = 0;
    public static final int SHARE_DATA_ACCEPTED = 1;

    /**
     * Bookmark is also TB_BOOKMARK. chapter_id and chapter_name here reuse the highlight column
     * names.
     */
    public static final String BOOKMARK_TABLE = "Bookmark";
    public static final String BOOKMARK_ID = "bookmarkid";
    public static final String BOOKMARK_NAME = "bookmarkname";
    public static final String BOOKMARK_CHAPTER_ID = "chapter_id";
    public static final String BOOKMARK_CHAPTER_NAME = "chapter_name";
    public static final String BOOKMARK_DATE = "bookmarkdate";

    public static final String BOOKMARK_MODE = "mode";
    /**
     * bookmark_enable is a snake_case flag key, matched as exact text.
     */
    public static final String BOOKMARK_ENABLE = "bookmark_enable";

    public static final int NOTE_IMPORTANT_IC_SELECTED_BGC = 0;
    public static final int NOTE_IMPORTANT_IC_UNSELECTED_BGC = 0;
    public static final int NOTE_IMPORTANT_IC_SELECTED_FC = -16777216;
    public static final int NOTE_IMPORTANT_IC_UNSELECTED_FC = -16777216;


    public static final boolean ISACTIVITY_OPEN = true;


    /**
     * Submission and sync flag keys. issync, issubmit and issubmitted are all lowercase, while
     * doneClicked is camelCase.
     */
    public static final String ISSYN = "issync";
    public static final String ISSUBMIT = "issubmit";
    public static final String ISSUBMITTED = "issubmitted";
    public static final String ISDONECLICKED = "doneClicked";


    /**
     * 100 sits just below the 101 to 103 navigation codes and is distinct from every other int
     * declared here.
     */
    public final int ALL_DATA = 100;


}
