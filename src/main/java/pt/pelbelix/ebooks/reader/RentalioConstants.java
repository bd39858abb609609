/*
 * Shared constants for the reader: type codes, error and request codes, preference and file names,
 * highlight styles, item mode codes and the service root used during SDK setup.
 */
package pt.pelbelix.ebooks.reader;

public class RentalioConstants {

	public static final boolean IS_DEBUG_ENABLED = true;

	public static final String TAG = "KitabooSDK";

	public static final int READER_TYPE_EPUB = 1;

	public static final int READER_TYPE_EPUB_FIXED = 2;

	public static final int READER_TYPE_PDF = 3;

	public static final String FLEXIBLE_ICON_URL_HITAREA = "flexibleicon.png";

	public static final int ERROR_CODE_CONNECTIONTIMEOUT = 1001;

	public static final int ERROR_CODE_SOCKETTIMEOUT = 1002;

	public static final int ERROR_CODE_UNKNOWN = 1003;

	/** Specifies that how bit map thumb nail should be inSampled. */
	public static final int THUMB_INSAMPLE_SIZE = 3;

	public final static String SHELF_PREFS_NAME = "kitabooSDKPreference";

	public final static String COVERPAGE_FILE_NAME = "cover_page.png";

	/**
	 * Variable to check the intent type,
	 */
	public static String PLAYER_TYPE = "player_type";

	/**
	 * Unlike most fields here this is not final, so any code can change it for all later readers.
	 */
	public static float MAX_ZOOM_SCALE = 4.0f;

	public static final int REQ_START_STANDALONE_PLAYER = 1;
	public static final int REQ_RESOLVE_SERVICE_MISSING = 2;

	public static final String DEFAULT_TIME_STAMP = "1970-01-01 00:00:01";

	public static final String NO_SEARCH_RESULT = "noSearchResult";

	public static final int DICTIONARY_POP_UP_HEIGHT = 280;
	public static final int DICTIONARY_POP_UP_HEIGHT_ALLOWED = 20;

	public static final String ENCRYPTION_MODE = "encryptionMode";

	/**
	 * Two highlight style codes, 0 and 1; these are not final either.
	 */
	public static int HIGHLIGHT_RECT = 0;
	public static int HIGHLIGHT_UNDERLINE = 1;

	/**
	 * Single-letter item mode codes; compare them with equals, not by reference.
	 */
	public static final String UGC_ITEM_MODE_NEW = "N";
	public static final String UGC_ITEM_MODE_DELETED = "D";
	public static final String UGC_ITEM_MODE_MODIFIED = "M";

	public static final String AUDIO_BOOK_TYPE = "Auto Read Aloud";

	/**
	 * Passed to the SDK as its service URL in initKitaboo.
	 */
	public static final String SERVICE_SERVER_ROOT = "https://cloud.kitaboo.eu/DistributionServices/";

	/**
	 * Video error response text.
	 */
	public static final String VIDEO_DECRIPTION_ERROR = "Error: Video";

    /**
     * BOOKPLAYER_REQUEST_CODE tags the result of the reader activity launched in openBook.
     */
    public static final int BOOKPLAYER_REQUEST_CODE = 1001;
    public static final int BOOKPLAYER_OPEN_PDF_REQUESTCODE = 1003;
    public static final int BOOKPLAYER_PROCESS_LINKTYPE_REQUESTCODE = 1004;


    public static final int AUDIO_TYPE_AUDIO_SYNC = 0;

}
