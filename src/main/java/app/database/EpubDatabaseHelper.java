/*
 * Builds and opens the reader's SQLite database through SQLiteOpenHelper. The constructor reads
 * pairs of table names and column definitions from string resources into `tables`. onCreate turns
 * each pair into a CREATE TABLE IF NOT EXISTS statement, then runs hard-coded statements for
 * Books, UsersAndBooksMapping, Users, four activity and reading-time tables, and a `dual` table
 * filled with two-digit row numbers. onUpgrade sets a shared preference and replays only the
 * resource-defined creates. getDatabase hands out a writable or readable handle, and either one
 * can trigger those callbacks on the first open.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentalio.commons.utils.Utils;
import com.rentalio.epubreader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *Class responsible for working on database.
 *
 **/
public class EpubDatabaseHelper extends SQLiteOpenHelper {

  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade on devices with a lower stored version;
   * those devices then get only the resource-listed tables, because onUpgrade does not run the
   * hard-coded statements in onCreate.
   */
  private static final int DATABASE_VERSION = 53;
  private static final String DATABASE_NAME = "epubreader.db";
  /**
   * Kept for the helper's lifetime so onUpgrade can write the shared preference.
   */
  private Context context;
  /**
   * Each entry has two keys: TABLE_NAME, and FIELD_NAME holding the column definitions placed
   * between the parentheses of a CREATE TABLE; list order is creation order.
   */
  private List<Map<String, String>> tables = new ArrayList<Map<String, String>>();
  /**
   * Receives only the UGC data entry, built from the same two resources that also add that table
   * to `tables`.
   */
  private List<Map<String, String>> ugcTables = new ArrayList<Map<String, String>>();

  public EpubDatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    this.context = context;
    this.initTables(context);
  }

  /*
 * collects table names and field definitions from the string resources
 * */
  private void initTables(Context context) {
    // Runs from the constructor, so both lists are filled before SQLiteOpenHelper can call
    // onCreate or onUpgrade, which happen later on the first getWritableDatabase or
    // getReadableDatabase; a missing string resource makes getString throw and construction fail.
    Map<String, String> book_tbl_fields = new HashMap();
    book_tbl_fields.put("TABLE_NAME", context.getResources().getString(R.string.BOOK_TBL_NAME));
    book_tbl_fields.put("FIELD_NAME",
        context.getResources().getString(R.string.BOOK_TBL_FIELDS));
    tables.add(book_tbl_fields);

    Map<String, String> toc_tbl_fields = new HashMap();
    toc_tbl_fields.put("TABLE_NAME", context.getResources().getString(R.string.TOC_TBL_NAME));
    toc_tbl_fields.put("FIELD_NAME",
        context.getResources().getString(R.string.TOC_TBL_FIELDS));
    tables.add(toc_tbl_fields);

    Map<String, String> bm_tbl_fields = new HashMap();
    bm_tbl_fields.put("TABLE_NAME", context.getResources().getString(R.string.BM_TBL_NAME));
    bm_tbl_fields.put("FIELD_NAME",
        context.getResources().getString(R.string.BM_TBL_FIELDS));
    tables.add(bm_tbl_fields);

    Map<String, String> overlay_tbl_fields = new HashMap();
    overlay_tbl_fields.put("TABLE_NAME",
        context.getResources().getString(R.string.OVERLAY_TBL_NAME));
    overlay_tbl_fields.put("FIELD_NAME",
        context.getResources().getString(R.string.OVERLAY_TBL_FIELDS));
    tables.add(overlay_tbl_fields);

    Map<String, String> resources_tbl_fields = new HashMap();
    resources_tbl_fields.put("TABLE_NAME",
        context.getResources().getString(R.string.RESOURCES_TBL_NAME));
    resources_tbl_fields.put("FIELD_NAME",
        context.getResources().getString(R.string.RESOURCES_TBL_FIELDS));
    tables.add(resources_tbl_fields);

    Map<String, String> glossary_tbl_fields = new HashMap();
    glossary_tbl_fields.put("TABLE_NAME",
        context.getResources().getString(R.string.GLOSSARY_TBL_NAME));
    glossary_tbl_fields.put("FIELD_NAME",
        context.getResources().getString(R.string.GLOSSARY_TBL_FIELDS));
    tables.add(glossary_tbl_fields);

    Map<String, String> highlight_tbl_fields = new HashMap();
    highlight_tbl_fields.put("TABLE_NAME",
        context.getResources().getString(R.string.HIGHLIGHT_TBL_NAME));
    highlight_tbl_fields.put("FIELD_NAME",
        context.getResources().getString(R.string.HIGHLIGHT_TBL_FIELDS));
    tables.add(highlight_tbl_fields);

    Map<String, String> highlight_page_tracking_fields = new HashMap();
    highlight_page_tracking_fields.put("TABLE_NAME",
        context.getResources().getString(R.string.PAGE_TRACKING_TABLE));
    highlight_page_tracking_fields.put("FIELD_NAME",
        context.getResources().getString(R.string.PAGE_TRACKING_DATA_FIELDS));
    tables.add(highlight_page_tracking_fields);

    Map<String, String> spine_tbl_fields = new HashMap();
    spine_tbl_fields.put("TABLE_NAME", context.getResources().getString(R.string.SPINE_TABLE));
    spine_tbl_fields.put("FIELD_NAME", context.getResources().getString(R.string.SPINE_DATA_FIELDS));
    tables.add(spine_tbl_fields);

    Map<String, String> search_tbl_fields = new HashMap();
    search_tbl_fields.put("TABLE_NAME", context.getResources().getString(R.string.SEARCH_TBL_NAME));
    search_tbl_fields.put("FIELD_NAME",
        context.getResources().getString(R.string.SEARCH_TBL_FIELDS));
    tables.add(search_tbl_fields);

    Map<String, String> pentool_fields = new HashMap();
    pentool_fields.put("TABLE_NAME", context.getResources().getString(R.string.PENTOOL_TABLE));
    pentool_fields.put("FIELD_NAME",
        context.getResources().getString(R.string.PENTOOL_TBL_FIELDS));
    tables.add(pentool_fields);

    Map<String, String> ugc_fields = new HashMap();
    ugc_fields.put("TABLE_NAME", context.getResources().getString(R.string.UGCDATA_TABLE));
    ugc_fields.put("FIELD_NAME", context.getResources().getString(R.string.UGCDATA_TBL_FIELDS));
    // The UGC data table enters `tables` here and is created by the loops in onCreate and
    // onUpgrade.
    tables.add(ugc_fields);

    Map<String, String> analytics_fields = new HashMap();
    analytics_fields.put("TABLE_NAME", context.getResources().getString(R.string.ANALYTICS_TABLE));
    analytics_fields.put("FIELD_NAME",
        context.getResources().getString(R.string.ANALYTICS_TBL_FIELDS));
    tables.add(analytics_fields);

    Map<String, String> user_settings_fields = new HashMap();
    user_settings_fields.put("TABLE_NAME", context.getResources().getString(R.string.USER_SETTING_TABLE));
    user_settings_fields.put("FIELD_NAME",
            context.getResources().getString(R.string.USER_SETTING_TBL_FIELDS));
    tables.add(user_settings_fields);

    Map<String, String> formativeData = new HashMap();
    formativeData.put("TABLE_NAME",
        context.getResources().getString(R.string.UGCDATA_TABLE));
    formativeData.put("FIELD_NAME",
        context.getResources().getString(R.string.UGCDATA_TBL_FIELDS));
    ugcTables.add(formativeData);

    Map<String, String> linkedInlineURL = new HashMap();
    linkedInlineURL.put("TABLE_NAME", context.getResources().getString(R.string.LINK_INLINE_URL));
    linkedInlineURL.put("FIELD_NAME", context.getResources().getString(R.string.INLINEURL_TBL_FIELDS));
    tables.add(linkedInlineURL);

    Map<String, String> textAnnotations = new HashMap();
    textAnnotations.put("TABLE_NAME", context.getResources().getString(R.string.TEXT_ANNOTATIONS_TABLE));
    textAnnotations.put("FIELD_NAME", context.getResources().getString(R.string.TEXT_ANNOTATIONS_TABLE_FIELDS));
    tables.add(textAnnotations);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Example: TABLE_NAME "Notes" with FIELD_NAME "id INTEGER, body TEXT" gives "CREATE TABLE IF
    // NOT EXISTS Notes ( id INTEGER, body TEXT );". IF NOT EXISTS lets the same loop run again in
    // onUpgrade without failing, but it never changes the columns of a table that already exists.
    for (int i = 0; i < tables.size(); i++) {
      String query = "CREATE TABLE IF NOT EXISTS " + tables.get(i).get("TABLE_NAME") + " ( " + tables
          .get(
              i).get("FIELD_NAME") + " );";
      db.execSQL(query);
    }
    // Dropping first lets the plain CREATE TABLE below, which lacks IF NOT EXISTS, succeed even
    // when a dual table is present.
    db.execSQL("DROP TABLE IF EXISTS dual;");
    db.execSQL("CREATE TABLE dual (idx INTEGER PRIMARY KEY, rownum TEXT);");
    // The unique index makes any second insert of the same rownum value fail with a constraint
    // error.
    StringBuilder createQuery = new StringBuilder("CREATE UNIQUE INDEX ");
    createQuery.append("idx_rownum ON dual (rownum);");
    db.execSQL(createQuery.toString());
    // Created without IF NOT EXISTS, so execSQL throws if a Books table already exists; this and
    // the tables after it are built only here, never in onUpgrade.
    db.execSQL("CREATE TABLE Books (BookId integer PRIMARY KEY NOT NULL, ISBN varchar(50), Title varchar(255), Description varchar(455), Author varchar(255), PreviewUrl varchar(255), Prepacked bool, PreviousVersion varchar(10) DEFAULT ('0.0'), UpdatedVersion varchar(10) DEFAULT ('0.0'), BookType varchar(10) DEFAULT ('default'), BookDictID varchar(255), BookReadItemID varchar(255), BookFileSize varchar(10), BookAssetType varchar(50), Source varchar(50), mode varchar(50), filepath varchar(255),bookPageCount integer, bookCollectionType varchar(100), bookCollectionId integer, bookCollectionTitle varchar(255), bookCollectionThumbnail varchar(100), bookThumbnail varchar(255) ,MaxNumOfHighlights integer ,MaxNumWords integer ,isEncrypt bool ,CopyrightYear varchar(255) , SeriesTitle varchar(255) , direction varchar(255) , locale varchar(255) , ARLevel varchar(255) , LexileMeasure varchar(255) , showFolio bool , InterestLevel varchar(255) , PublisherName varchar(255) , metaDataPages varchar(255) );");
    // DatabaseManager.deleteBookByBookID matches Books rows by UserID as well.
    db.execSQL("ALTER TABLE Books ADD COLUMN UserID integer;");
    // SQLite accepts this foreign key to Users even though Users is created on the next line,
    // since references are checked only when rows are written with foreign key enforcement on.
    db.execSQL("CREATE TABLE UsersAndBooksMapping (UBid integer PRIMARY KEY AUTOINCREMENT NOT NULL,UserID integer,BookId integer,issubmitted integer DEFAULT(0),timestamp varchar(20),BookVisitCount integer,BookLastVisitedPage text,BookUserClassAssociated bool,BookDownloaded bool,BookUgcChangedStatus bool,BookClassLIST text,BookChapterAccessList text,BookPenToolSize text,bookState text,FOREIGN KEY (BookId)REFERENCES Books(BookId) ON DELETE NO ACTION ON UPDATE NO ACTION,FOREIGN KEY (UserID)REFERENCES Users(UserID) ON DELETE NO ACTION ON UPDATE NO ACTION);");
    db.execSQL("CREATE TABLE Users (UserID integer PRIMARY KEY NOT NULL,FirstName varchar(50),LastName varchar(50),EMail varchar(255),UserName varchar(255),Password varchar(50),RoleName varchar(50),ClientID varchar(20),ColorCode varchar(20),LogoURL varchar(50),ProfilePic varchar(50),Token TEXT,IsLogin bool,SettingsData TEXT,clientAuth TEXT,IsBookShelfSeen bool, IsBookPlayerSeen bool, IsBookReadAloudSeen bool );");
    // A declared type of String has none of SQLite's affinity keywords, so these columns get
    // NUMERIC affinity: text such as '42' is stored as the integer 42.
    db.execSQL("CREATE TABLE if not exists ActivityScorm (scoid integer primary key autoincrement, scormId String, bookId String, deviceType String, deviceID String, classID String, cmicore String, isSynced boolean );");
    db.execSQL("CREATE TABLE if not exists CFIDReadingTime (BookID String, UserID String, CFID String, StartTime String, EndTime String, TotalTime String );");
    db.execSQL("CREATE TABLE if not exists CFIDDetails (CFIDCount integer primary key autoincrement, Idref String, Href String, BookID String, Node String, UserID String, CFID String );");
    db.execSQL("CREATE TABLE if not exists CFIDsDAverageTime (ServerAverageTime String, LocalAverageTime String, BookID String, UserID String );");
    // fill the dual table with the row numbers 01 to 99
    db.beginTransaction();
    // All 99 inserts share one transaction; if any throws, the exception is printed,
    // setTransactionSuccessful is skipped and endTransaction rolls back every insert, leaving dual
    // empty while onCreate still returns normally.
    try {

      int j = 1;
      StringBuilder singleRecordQuery;
      // idx and rownum run together from 1 to 99; the loop stops once j reaches 100.
      while (j < 100) {
        // Example: j = 7 gives "07"; j = 42 gives "042", which substring(1) trims to "42", so
        // every rownum has exactly two digits.
        String rowNumStr = "0" + j;
        if (j > 9) {
          rowNumStr = rowNumStr.substring(1);
        }
        singleRecordQuery = new StringBuilder("INSERT INTO dual (idx, rownum) VALUES (");
        singleRecordQuery.append(j);
        singleRecordQuery.append(",'");
        singleRecordQuery.append(rowNumStr);
        singleRecordQuery.append("');");
        db.execSQL(singleRecordQuery.toString());
        j = j + 1;
      }
      db.setTransactionSuccessful();
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The default SQLiteOpenHelper behaviour throws SQLiteException, so opening a database whose
    // stored version is above DATABASE_VERSION fails.
    super.onDowngrade(db, oldVersion, newVersion);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    // Written before the version test, storing true under the is_Required key through Utils.
    Utils.insertSharedPreferenceBooleanValue(context, "is_Required", true);
    // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so this test holds
    // on every such call; replaying the creates adds tables newly listed in resources while
    // existing tables keep their old columns.
    if (newVersion > oldVersion) {
      for (int i = 0; i < tables.size(); i++) {
        String query =
            "CREATE TABLE IF NOT EXISTS " + tables.get(i).get("TABLE_NAME") + " ( " + tables
                .get(i).get("FIELD_NAME") + " );";
        db.execSQL(query);
      }
    }
  }

  /**
   * Synchronized on the helper, so concurrent callers open the database one at a time; 1 yields
   * the writable handle, and any other value, 0 or negative included, yields the readable one.
   */
  public synchronized SQLiteDatabase getDatabase(int writableDB) {

    SQLiteDatabase db;
    switch (writableDB) {

      case 1:
        db = getWritableDatabase();
        break;

      default:
        db = getReadableDatabase();
        break;
    }
    return db;
  }
}
