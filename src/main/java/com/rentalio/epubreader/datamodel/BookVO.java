/*
 * Holds a book's data as plain fields with getters and setters, and does nothing beyond storing
 * them: no value is checked, derived or copied. The spine, manifest, manifest-id and class
 * collections start empty. Every other reference field is null, and every number or flag is 0 or
 * false, until a setter runs. BookLoadTask fills the reading fields of the session's instance in
 * place, so fields it doesn't set keep what they held before. Collections and the cover array pass
 * in and out by reference, so whatever a setter receives or a getter hands out is the book's own
 * object.
 */
package com.rentalio.epubreader.datamodel;

import com.rentalio.commons.Constants.EBookType;
import com.rentalio.commons.datamodel.IBook;
import com.rentalio.customui.datamodel.SearchItemVO;
import com.rentalio.customui.interfaces.IClass;
import com.rentalio.customui.toc.TableOfContentVO;
import com.rentalio.epubreader.fixedepubreader.enums.BOOK_TYPE;
import com.rentalio.epubreader.fixedepubreader.enums.BookState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.ChapterItem;
import model.PageRange;
import types.EpubType;

/**
 * A book: its catalogue data (ids, titles, version, type, collection, class access), its state
 * on this device (downloaded, encrypted, where its files are), and what the reader builds when it
 * opens it (spine, manifest, table of contents, pages and page spreads, search list).
 */
public class BookVO implements IBook {
    /**
     * 0 until set; BookLoadTask sets it from the id it was started with.
     */
    private long bookID;
    /**
     * BookLoadTask fills this from SDKManager only while it is null, so a value set before the
     * load is kept.
     */
    private String bookISBN;
    /**
     * BookLoadTask overwrites it only with a non-null title from the OPF.
     */
    private String bookTitle;
    private String description;
    /**
     * This field and the next two are set by BookLoadTask from the OPF on every load, nulls
     * included.
     */
    private String authorName;
    private String publisher;
    private String language;
    /**
     * Set by BookLoadTask to the folder it parsed.
     */
    private String bookFilePath;
    /**
     * From here to epubEncryptionType, the strings are held exactly as given; nothing in this
     * class parses, trims or checks them.
     */
    private String previewUri;
    private String thumbURI;
    private String updatedBookVersion;
    private String previousBookVersion;
    private String dictionaryId;
    private String readItemId;
    private String bookAssetType;
    private String bookSource;
    private String bookMode;
    private String bookFileSize;
    private String bookCollectionType;
    private String bookCollectionTitle;
    private String bookCollectionThumbnail;
    private String copyRightYear;
    private String seriesTitle;
    private String direction;
    private String aRLevel;
    private String lexileMeasure;
    private String interestLevel;
    private String publisherName;
    private String metaDataPages;
    private String classJsonList;
    private String bookChapterAccess;
    private String epubEncryptionType;
    /**
     * Null until set; BookLoadTask sets BOOK_TYPE.EPUB.
     */
    private BOOK_TYPE bookType;
    /**
     * The array is stored and returned as the same object, so a change made to it by any holder
     * shows here.
     */
    private byte[] coverImg;
    /**
     * The numbers below are 0 until set and have no range checks.
     */
    private int bookPages;
    private int bookCollectionID;
    private int maxHighlight;
    private int maxWords;
    private long categoryID;
    /**
     * The flags below are false until set.
     */
    private boolean prepackedBook;
    private boolean showFolio;
    private boolean classAssociated;
    private boolean bookDownloaded;
    /**
     * Written by both setEncrypt and setBookEncrypt.
     */
    private boolean encrypt;
    private boolean ugcChangedStatus;
    private boolean physicalPackageAvailable;
    /**
     * BookLoadTask sets this to false together with the REFLOWEPUB and REFLOWABLE types, so the
     * three agree for any book it loads.
     */
    private boolean mIsFixedLayout;
    /**
     * Null until set.
     */
    private BookState currentState;
    /**
     * These four start as empty collections, so their getters return non-null unless a setter was
     * given null.
     */
    private ArrayList<IClass> classList = new ArrayList<IClass>();
    private ArrayList<String> spineList = new ArrayList<String>();
    /**
     * BookLoadTask replaces this with TocLoader's list; that same list also fills SDKManager's
     * manifest id list and map.
     */
    private ArrayList<Manifest> manifestList = new ArrayList<Manifest>();
    /**
     * Replaced by BookLoadTask with the map from TocLoader's getManifest.
     */
    private Map<String, String> manifestIDs = new HashMap<String, String>();
    /**
     * Null until set; from here on, each collection must be checked for null before use.
     */
    private ArrayList<String> totalPagePath;
    /**
     * 0 until set; nothing here ties it to the size of totalPagePath.
     */
    private int totalPage;
    private EBookType eBooktype;
    private EpubType epubType;
    private ArrayList<SearchItemVO> searchlist;
    /**
     * BookLoadTask sets the same list it gives to AppSession and SDKManager, so all three share
     * one object.
     */
    private ArrayList<TableOfContentVO> tocdata;
    private HashMap<String, String> tocChapterTitleMap;
    private HashMap<String, String> tocPagelistMap;
    private ArrayList<ChapterItem> allPageColl;
    /**
     * Each element is an array of PageRange; this class does not fix the array's length.
     */
    private ArrayList<PageRange[]> pageViewerPageColl;

    public long getBookID() {
        return bookID;
    }

    public void setBookID(long bookID) {
        this.bookID = bookID;
    }

    public String getBookISBN() {
        return bookISBN;
    }

    public void setBookISBN(String bookISBN) {
        this.bookISBN = bookISBN;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getBookFilePath() {
        return bookFilePath;
    }

    public void setBookFilePath(String bookFilePath) {
        this.bookFilePath = bookFilePath;
    }

    public String getPreviewUri() {
        return previewUri;
    }

    public void setPreviewUri(String previewUri) {
        this.previewUri = previewUri;
    }

    public String getThumbURI() {
        return thumbURI;
    }

    public void setThumbURI(String thumbURI) {
        this.thumbURI = thumbURI;
    }

    public String getUpdatedBookVersion() {
        return updatedBookVersion;
    }

    public void setUpdatedBookVersion(String updatedBookVersion) {
        this.updatedBookVersion = updatedBookVersion;
    }

    public String getPreviousBookVersion() {
        return previousBookVersion;
    }

    public void setPreviousBookVersion(String previousBookVersion) {
        this.previousBookVersion = previousBookVersion;
    }

    public String getDictionaryId() {
        return dictionaryId;
    }

    public void setDictionaryId(String dictionaryId) {
        this.dictionaryId = dictionaryId;
    }

    public String getReadItemId() {
        return readItemId;
    }

    public void setReadItemId(String readItemId) {
        this.readItemId = readItemId;
    }

    public String getBookAssetType() {
        return bookAssetType;
    }

    public void setBookAssetType(String bookAssetType) {
        this.bookAssetType = bookAssetType;
    }

    public String getBookSource() {
        return bookSource;
    }

    public void setBookSource(String bookSource) {
        this.bookSource = bookSource;
    }

    public String getBookMode() {
        return bookMode;
    }

    public void setBookMode(String bookMode) {
        this.bookMode = bookMode;
    }

    public String getBookFileSize() {
        return bookFileSize;
    }

    public void setBookFileSize(String bookFileSize) {
        this.bookFileSize = bookFileSize;
    }

    public String getBookCollectionType() {
        return bookCollectionType;
    }

    public void setBookCollectionType(String bookCollectionType) {
        this.bookCollectionType = bookCollectionType;
    }

    public String getBookCollectionTitle() {
        return bookCollectionTitle;
    }

    public void setBookCollectionTitle(String bookCollectionTitle) {
        this.bookCollectionTitle = bookCollectionTitle;
    }

    public String getBookCollectionThumbnail() {
        return bookCollectionThumbnail;
    }

    public void setBookCollectionThumbnail(String bookCollectionThumbnail) {
        this.bookCollectionThumbnail = bookCollectionThumbnail;
    }

    public String getCopyRightYear() {
        return copyRightYear;
    }

    public void setCopyRightYear(String copyRightYear) {
        this.copyRightYear = copyRightYear;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getARLevel() {
        return aRLevel;
    }

    public void setARLevel(String aRLevel) {
        this.aRLevel = aRLevel;
    }

    public String getLexileMeasure() {
        return lexileMeasure;
    }

    public void setLexileMeasure(String lexileMeasure) {
        this.lexileMeasure = lexileMeasure;
    }

    public String getInterestLevel() {
        return interestLevel;
    }

    public void setInterestLevel(String interestLevel) {
        this.interestLevel = interestLevel;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getMetaDataPages() {
        return metaDataPages;
    }

    public void setMetaDataPages(String metaDataPages) {
        this.metaDataPages = metaDataPages;
    }

    public String getClassJsonList() {
        return classJsonList;
    }

    public void setClassJsonList(String classJsonList) {
        this.classJsonList = classJsonList;
    }

    public String getBookChapterAccess() {
        return bookChapterAccess;
    }

    public void setBookChapterAccess(String bookChapterAccess) {
        this.bookChapterAccess = bookChapterAccess;
    }

    public String getEpubEncryptionType() {
        return epubEncryptionType;
    }

    public void setEpubEncryptionType(String epubEncryptionType) {
        this.epubEncryptionType = epubEncryptionType;
    }

    public BOOK_TYPE getBookType() {
        return bookType;
    }

    public void setBookType(BOOK_TYPE bookType) {
        this.bookType = bookType;
    }

    public byte[] getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(byte[] coverImg) {
        this.coverImg = coverImg;
    }

    public int getBookPages() {
        return bookPages;
    }

    public void setBookPages(int bookPages) {
        this.bookPages = bookPages;
    }

    public int getBookCollectionID() {
        return bookCollectionID;
    }

    public void setBookCollectionID(int bookCollectionID) {
        this.bookCollectionID = bookCollectionID;
    }

    public int getMaxHighlight() {
        return maxHighlight;
    }

    public void setMaxHighlight(int maxHighlight) {
        this.maxHighlight = maxHighlight;
    }

    public int getMaxWords() {
        return maxWords;
    }

    public void setMaxWords(int maxWords) {
        this.maxWords = maxWords;
    }

    public long getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(long categoryID) {
        this.categoryID = categoryID;
    }

    public boolean IsPrepackedBook() {
        return prepackedBook;
    }

    public void setPrepackedBook(boolean prepackedBook) {
        this.prepackedBook = prepackedBook;
    }

    public boolean isShowFolio() {
        return showFolio;
    }

    public void setShowFolio(boolean showFolio) {
        this.showFolio = showFolio;
    }

    public boolean IsClassAssociated() {
        return classAssociated;
    }

    public void setClassAssociated(boolean classAssociated) {
        this.classAssociated = classAssociated;
    }

    public boolean isBookDownloaded() {
        return bookDownloaded;
    }

    public void setBookDownloaded(boolean bookDownloaded) {
        this.bookDownloaded = bookDownloaded;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public boolean isUgcChangedStatus() {
        return ugcChangedStatus;
    }

    public void setUgcChangedStatus(boolean ugcChangedStatus) {
        this.ugcChangedStatus = ugcChangedStatus;
    }

    public boolean isPhysicalPackageAvailable() {
        return physicalPackageAvailable;
    }

    public void setPhysicalPackageAvailable(boolean physicalPackageAvailable) {
        this.physicalPackageAvailable = physicalPackageAvailable;
    }

    public boolean ismIsFixedLayout() {
        return mIsFixedLayout;
    }

    public void setmIsFixedLayout(boolean mIsFixedLayout) {
        this.mIsFixedLayout = mIsFixedLayout;
    }

    public BookState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(BookState currentState) {
        this.currentState = currentState;
    }

    public ArrayList<IClass> getClassList() {
        // Returns the live list, so changes made through it change the book.
        return classList;
    }

    public void setClassList(ArrayList<IClass> classList) {
        // Keeps the caller's list itself, not a copy.
        this.classList = classList;
    }

    public ArrayList<String> getSpineList() {
        return spineList;
    }

    public void setSpineList(ArrayList<String> spineList) {
        // BookLoadTask passes TocLoader's spine list here, so the book and that data share one
        // object.
        this.spineList = spineList;
    }

    public ArrayList<Manifest> getManifestList() {
        return manifestList;
    }

    public void setManifestList(ArrayList<Manifest> manifestList) {
        this.manifestList = manifestList;
    }

    public Map<String, String> getManifestIDs() {
        // Returns whatever map setManifestIDs last received, or the empty map the field starts
        // with.
        return manifestIDs;
    }

    public void setManifestIDs(Map<String, String> manifestIDs) {
        this.manifestIDs = manifestIDs;
    }

    public ArrayList<String> getTotalPagePath() {
        // Null until setTotalPagePath runs.
        return totalPagePath;
    }

    public void setTotalPagePath(ArrayList<String> totalPagePath) {
        this.totalPagePath = totalPagePath;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public EBookType geteBooktype() {
        return eBooktype;
    }

    public void seteBooktype(EBookType eBooktype) {
        this.eBooktype = eBooktype;
    }

    public EpubType getEpubType() {
        return epubType;
    }

    public void setEpubType(EpubType epubType) {
        this.epubType = epubType;
    }

    public ArrayList<SearchItemVO> getSearchlist() {
        // Null until a list is set; otherwise returns the book's own list.
        return searchlist;
    }

    public void setSearchlist(ArrayList<SearchItemVO> searchlist) {
        this.searchlist = searchlist;
    }

    public ArrayList<TableOfContentVO> getTocdata() {
        return tocdata;
    }

    public void setTocdata(ArrayList<TableOfContentVO> tocdata) {
        this.tocdata = tocdata;
    }

    public HashMap<String, String> getTocChapterTitleMap() {
        // Null until set.
        return tocChapterTitleMap;
    }

    public void setTocChapterTitleMap(HashMap<String, String> tocChapterTitleMap) {
        this.tocChapterTitleMap = tocChapterTitleMap;
    }

    public HashMap<String, String> getTocPagelistMap() {
        return tocPagelistMap;
    }

    public void setTocPagelistMap(HashMap<String, String> tocPagelistMap) {
        this.tocPagelistMap = tocPagelistMap;
    }

    public ArrayList<ChapterItem> getAllPageColl() {
        return allPageColl;
    }

    public void setAllPageColl(ArrayList<ChapterItem> allPageColl) {
        this.allPageColl = allPageColl;
    }

    public ArrayList<PageRange[]> getPageViewerPageColl() {
        // Returns the list itself, and the PageRange arrays inside it are shared as well.
        return pageViewerPageColl;
    }

    public void setPageViewerPageColl(ArrayList<PageRange[]> pageViewerPageColl) {
        this.pageViewerPageColl = pageViewerPageColl;
    }

    /**
     * Same flag as setEncrypt: whether the book's files are encrypted.
     */
    public void setBookEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    /**
     * One manifest item of the OPF: its id and the file it names.
     */
    public static class Manifest {
        /**
         * Public and mutable, with no equals or hashCode, so two items are equal only when they
         * are the same object.
         */
        public String id;
        /**
         * BookLoadTask compares this with equals against a chapter's overlay path, so both must be
         * written the same way. It also keys SDKManager's map by this value's file name alone.
         */
        public String href;
    }
}
