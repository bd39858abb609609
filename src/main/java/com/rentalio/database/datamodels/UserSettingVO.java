/*
 * Holds one user's settings as plain fields: a JSONArray of pen colours, colour and URL strings,
 * and many feature flags. Values arrive one at a time through the setters or all at once through
 * updateSettingsFromService, which copies every field from another instance. Only when asked, that
 * method also pushes the four student and teacher sharing flags to the SDKManager singleton, the
 * only outside state this class touches. Every String starts null and every flag false, except the
 * reader icon colour, which starts as black.
 */
package com.rentalio.database.datamodels;

import com.rentalio.commons.sdkDatamodel.SDKManager;

import org.json.JSONArray;

/**
 * The user's settings from the server, stored in the UsersSettings table: bookshelf and reader
 * colours, pen colours, and the features that are enabled (bookmarks, highlights, notes, pen,
 * search, sharing between students and teachers).
 */
public class UserSettingVO {
    /**
     * Both the setter and updateSettingsFromService share the array rather than copy it, so a
     * change made through one holder shows in the other.
     */
    private JSONArray penColors;
    /**
     * Logo URLs are kept as text, and nothing here checks or loads them.
     */
    private String bookshelfClientLogoUrl;
    private String bookshelfInstituteLogoUrl;
    private String bookShelfBookshelfBack;
    private String bookShelfDownloadedArea;
    private String bookShelfFontColor;
    private String bookShelfFooter;
    private String bookShelfHeader;
    private String bookShelfIconsColor;
    private String bookShelfPoweredByKitaboo;
    private String bookShelfSubHeader;
    private String bookShelfUsertxt;
    /**
     * The new and old bookshelf flags are independent, so both may be true or both false, and
     * nothing here keeps exactly one of them set.
     */
    private boolean mNewBookShelfEnable;
    private boolean mOldBookShelfEnable;
    private boolean mBookmarkEnable;
    /**
     * Analytics and auto log-off are only stored here, and no code in this class acts on them.
     */
    private boolean isAnalyticsEnabled;
    private boolean isAutoLogOffEnabled;
    private boolean isHighlightEnabled;
    private boolean isNoteEnabled;
    private boolean isPenEnabled;
    private boolean isSearchEnabled;
    private boolean isTeacherPenToolReviewEnabled;
    private boolean isStudentReviewEnabled;
    private boolean isUgcShareEnabled;
    /**
     * These four sharing flags are the only values updateSettingsFromService may pass on to
     * SDKManager, and all other fields stay inside this object.
     */
    private boolean highlightStudentStudentEnable;
    private boolean highlightTeacherStudentEnable;
    private boolean noteStudentStudentEnable;
    private boolean noteTeacherStudentEnable;
    /**
     * Reader colours start null, unlike readerIconColor, so a caller that parses one with
     * Color.parseColor before settings arrive gets an exception.
     */
    private String readerMenuIconsColor;
    private String readerPanelSelection;
    private String readerMenuSelection;
    private String readerPanelHeader;
    private String readerMenuNote;
    private String readerTabSelection;
    private String readerFont;
    private String readerFooter;
    private String readerSecondColoumn;
    private String readerPoweredByKitaboo;
    private String readerBookmarkSelectedColor;
    private String readerMenuIconSelect;
    /**
     * The only field with an initial value, so the icon colour is black before any settings
     * arrive.
     */
    private String readerIconColor = "#000000";

    /**
     * Returns the stored array itself, so edits made through it change this object's pen colours.
     */
    public JSONArray getPenColors() {
        return penColors;
    }

    public void setPenColors(JSONArray penColors) {
        this.penColors = penColors;
    }

    public String getBookshelfClientLogoUrl() {
        return bookshelfClientLogoUrl;
    }

    public void setBookshelfClientLogoUrl(String bookshelfClientLogoUrl) {
        this.bookshelfClientLogoUrl = bookshelfClientLogoUrl;
    }

    public String getBookshelfInstituteLogoUrl() {
        return bookshelfInstituteLogoUrl;
    }

    public void setBookshelfInstituteLogoUrl(String bookshelfInstituteLogoUrl) {
        this.bookshelfInstituteLogoUrl = bookshelfInstituteLogoUrl;
    }

    public String getBookShelfBookshelfBack() {
        // Colour strings are returned as stored, with no format check.
        return bookShelfBookshelfBack;
    }

    public void setBookShelfBookshelfBack(String bookShelfBookshelfBack) {
        this.bookShelfBookshelfBack = bookShelfBookshelfBack;
    }

    public String getBookShelfDownloadedArea() {
        return bookShelfDownloadedArea;
    }

    public void setBookShelfDownloadedArea(String bookShelfDownloadedArea) {
        this.bookShelfDownloadedArea = bookShelfDownloadedArea;
    }

    public String getBookShelfFontColor() {
        return bookShelfFontColor;
    }

    public void setBookShelfFontColor(String bookShelfFontColor) {
        this.bookShelfFontColor = bookShelfFontColor;
    }

    public String getBookShelfFooter() {
        return bookShelfFooter;
    }

    public void setBookShelfFooter(String bookShelfFooter) {
        this.bookShelfFooter = bookShelfFooter;
    }

    public String getBookShelfHeader() {
        return bookShelfHeader;
    }

    public void setBookShelfHeader(String bookShelfHeader) {
        this.bookShelfHeader = bookShelfHeader;
    }

    public String getBookShelfIconsColor() {
        return bookShelfIconsColor;
    }

    public void setBookShelfIconsColor(String bookShelfIconsColor) {
        this.bookShelfIconsColor = bookShelfIconsColor;
    }

    public String getBookShelfPoweredByKitaboo() {
        return bookShelfPoweredByKitaboo;
    }

    public void setBookShelfPoweredByKitaboo(String bookShelfPoweredByKitaboo) {
        this.bookShelfPoweredByKitaboo = bookShelfPoweredByKitaboo;
    }

    public String getBookShelfSubHeader() {
        return bookShelfSubHeader;
    }

    public void setBookShelfSubHeader(String bookShelfSubHeader) {
        this.bookShelfSubHeader = bookShelfSubHeader;
    }

    public String getBookShelfUsertxt() {
        return bookShelfUsertxt;
    }

    public void setBookShelfUsertxt(String bookShelfUsertxt) {
        this.bookShelfUsertxt = bookShelfUsertxt;
    }

    public boolean getIsmNewBookShelfEnable() {
        return mNewBookShelfEnable;
    }

    public void setmNewBookShelfEnable(boolean mNewBookShelfEnable) {
        this.mNewBookShelfEnable = mNewBookShelfEnable;
    }

    public boolean getIsmOldBookShelfEnable() {
        return mOldBookShelfEnable;
    }

    public void setmOldBookShelfEnable(boolean mOldBookShelfEnable) {
        this.mOldBookShelfEnable = mOldBookShelfEnable;
    }

    /**
     * False until a setter or updateSettingsFromService sets it.
     */
    public boolean getIsmBookmarkEnable() {
        return mBookmarkEnable;
    }

    public void setmBookmarkEnable(boolean mBookmarkEnable) {
        this.mBookmarkEnable = mBookmarkEnable;
    }

    public boolean getIsAnalyticsEnabled() {
        return isAnalyticsEnabled;
    }

    public void setIsAnalyticsEnabled(boolean isAnalyticsEnabled) {
        this.isAnalyticsEnabled = isAnalyticsEnabled;
    }

    public boolean getIsAutoLogOffEnabled() {
        return isAutoLogOffEnabled;
    }

    public void setIsAutoLogOffEnabled(boolean isAutoLogOffEnabled) {
        this.isAutoLogOffEnabled = isAutoLogOffEnabled;
    }

    public boolean getIsHighlightEnabled() {
        // Feature flags like this one are plain fields, so setting them here does not reach the
        // SDK.
        return isHighlightEnabled;
    }

    public void setIsHighlightEnabled(boolean isHighlightEnabled) {
        this.isHighlightEnabled = isHighlightEnabled;
    }

    public boolean getIsNoteEnabled() {
        return isNoteEnabled;
    }

    public void setIsNoteEnabled(boolean isNoteEnabled) {
        this.isNoteEnabled = isNoteEnabled;
    }

    public boolean getIsPenEnabled() {
        return isPenEnabled;
    }

    public void setIsPenEnabled(boolean isPenEnabled) {
        this.isPenEnabled = isPenEnabled;
    }

    public boolean getIsSearchEnabled() {
        return isSearchEnabled;
    }

    public void setIsSearchEnabled(boolean isSearchEnabled) {
        this.isSearchEnabled = isSearchEnabled;
    }

    public boolean getIsTeacherPenToolReviewEnabled() {
        // Teacher pen review and student review are separate flags, so setting one leaves the
        // other unchanged.
        return isTeacherPenToolReviewEnabled;
    }

    public void setIsTeacherPenToolReviewEnabled(boolean isTeacherPenToolReviewEnabled) {
        this.isTeacherPenToolReviewEnabled = isTeacherPenToolReviewEnabled;
    }

    public boolean getIsStudentReviewEnabled() {
        return isStudentReviewEnabled;
    }

    public void setIsStudentReviewEnabled(boolean isStudentReviewEnabled) {
        this.isStudentReviewEnabled = isStudentReviewEnabled;
    }

    public boolean getIsUgcShareEnabled() {
        // Unlike the four sharing flags, updateSettingsFromService never sends this one to the
        // SDK.
        return isUgcShareEnabled;
    }

    public void setIsUgcShareEnabled(boolean isUgcShareEnabled) {
        this.isUgcShareEnabled = isUgcShareEnabled;
    }

    public boolean isHighlightStudentStudentEnable() {
        return highlightStudentStudentEnable;
    }

    public void setHighlightStudentStudentEnable(boolean highlightStudentStudentEnable) {
        // Only sets the field, so the SDK keeps its old value until updateSettingsFromService runs
        // with applySettings true. The same holds for the other three sharing setters.
        this.highlightStudentStudentEnable = highlightStudentStudentEnable;
    }

    public boolean isHighlightTeacherStudentEnable() {
        return highlightTeacherStudentEnable;
    }

    public void setHighlightTeacherStudentEnable(boolean highlightTeacherStudentEnable) {
        this.highlightTeacherStudentEnable = highlightTeacherStudentEnable;
    }

    public boolean isNoteStudentStudentEnable() {
        return noteStudentStudentEnable;
    }

    public void setNoteStudentStudentEnable(boolean noteStudentStudentEnable) {
        this.noteStudentStudentEnable = noteStudentStudentEnable;
    }

    public boolean isNoteTeacherStudentEnable() {
        return noteTeacherStudentEnable;
    }

    public void setNoteTeacherStudentEnable(boolean noteTeacherStudentEnable) {
        this.noteTeacherStudentEnable = noteTeacherStudentEnable;
    }

    public String getReaderMenuIconsColor() {
        return readerMenuIconsColor;
    }

    public void setReaderMenuIconsColor(String readerMenuIconsColor) {
        this.readerMenuIconsColor = readerMenuIconsColor;
    }

    /**
     * Selection and header colour strings are independent, and nothing here derives one from
     * another.
     */
    public String getReaderPanelSelection() {
        return readerPanelSelection;
    }

    public void setReaderPanelSelection(String readerPanelSelection) {
        this.readerPanelSelection = readerPanelSelection;
    }

    public String getReaderMenuSelection() {
        return readerMenuSelection;
    }

    public void setReaderMenuSelection(String readerMenuSelection) {
        this.readerMenuSelection = readerMenuSelection;
    }

    public String getReaderPanelHeader() {
        return readerPanelHeader;
    }

    public void setReaderPanelHeader(String readerPanelHeader) {
        this.readerPanelHeader = readerPanelHeader;
    }

    public String getReaderMenuNote() {
        return readerMenuNote;
    }

    public void setReaderMenuNote(String readerMenuNote) {
        this.readerMenuNote = readerMenuNote;
    }

    public String getReaderTabSelection() {
        return readerTabSelection;
    }

    public void setReaderTabSelection(String readerTabSelection) {
        this.readerTabSelection = readerTabSelection;
    }

    public String getReaderFont() {
        return readerFont;
    }

    public void setReaderFont(String readerFont) {
        this.readerFont = readerFont;
    }

    public String getReaderFooter() {
        return readerFooter;
    }

    public void setReaderFooter(String readerFooter) {
        this.readerFooter = readerFooter;
    }

    public String getReaderSecondColoumn() {
        return readerSecondColoumn;
    }

    public void setReaderSecondColoumn(String readerSecondColoumn) {
        this.readerSecondColoumn = readerSecondColoumn;
    }

    public String getReaderPoweredByKitaboo() {
        return readerPoweredByKitaboo;
    }

    public void setReaderPoweredByKitaboo(String readerPoweredByKitaboo) {
        this.readerPoweredByKitaboo = readerPoweredByKitaboo;
    }

    public String get_reader_bookmark_selected_color() {
        // Uses underscore naming, like the icon colour pair below and the matching pair in
        // ThemeUserSettingVo.
        return readerBookmarkSelectedColor;
    }

    public void set_reader_bookmark_selected_color(String readerBookmarkSelectedColor) {
        this.readerBookmarkSelectedColor = readerBookmarkSelectedColor;
    }

    public String getReaderMenuIconSelect() {
        return readerMenuIconSelect;
    }

    public void setReaderMenuIconSelect(String readerMenuIconSelect) {
        this.readerMenuIconSelect = readerMenuIconSelect;
    }

    public String get_reader_icon_color() {
        return readerIconColor;
    }

    public void set_reader_icon_color(String readerIconColor) {
        // Accepts null, which replaces the black default.
        this.readerIconColor = readerIconColor;
    }

    /**
     * Takes over every value of the given settings (from the service or the database). With
     * applySettings the sharing rules also go to the SDK, which the highlight and note views read.
     * A null settings object changes nothing.
     */
    public void updateSettingsFromService(UserSettingVO settings, boolean applySettings) {
        // Leaves every value as it was, the black icon default included, and does not touch the
        // SDK.
        if (settings == null) {
            return;
        }
        // Every value is copied, nulls and false included, so nothing is merged: if
        // settings.readerFont is null, readerFont becomes null.
        penColors = settings.penColors;
        // The other instance's private fields are read directly, as Java allows within one class.
        // Passing this object itself copies each field onto itself and changes no field.
        bookshelfClientLogoUrl = settings.bookshelfClientLogoUrl;
        bookshelfInstituteLogoUrl = settings.bookshelfInstituteLogoUrl;
        bookShelfBookshelfBack = settings.bookShelfBookshelfBack;
        bookShelfDownloadedArea = settings.bookShelfDownloadedArea;
        bookShelfFontColor = settings.bookShelfFontColor;
        bookShelfFooter = settings.bookShelfFooter;
        bookShelfHeader = settings.bookShelfHeader;
        bookShelfIconsColor = settings.bookShelfIconsColor;
        bookShelfPoweredByKitaboo = settings.bookShelfPoweredByKitaboo;
        bookShelfSubHeader = settings.bookShelfSubHeader;
        bookShelfUsertxt = settings.bookShelfUsertxt;
        // Booleans copy the same way, so a false in settings turns off a flag that was true here.
        mNewBookShelfEnable = settings.mNewBookShelfEnable;
        mOldBookShelfEnable = settings.mOldBookShelfEnable;
        mBookmarkEnable = settings.mBookmarkEnable;
        isAnalyticsEnabled = settings.isAnalyticsEnabled;
        isAutoLogOffEnabled = settings.isAutoLogOffEnabled;
        isHighlightEnabled = settings.isHighlightEnabled;
        isNoteEnabled = settings.isNoteEnabled;
        isPenEnabled = settings.isPenEnabled;
        isSearchEnabled = settings.isSearchEnabled;
        isTeacherPenToolReviewEnabled = settings.isTeacherPenToolReviewEnabled;
        isStudentReviewEnabled = settings.isStudentReviewEnabled;
        isUgcShareEnabled = settings.isUgcShareEnabled;
        // The sharing flags are copied before the SDK calls below, so those calls send the new
        // values, not the old ones.
        highlightStudentStudentEnable = settings.highlightStudentStudentEnable;
        highlightTeacherStudentEnable = settings.highlightTeacherStudentEnable;
        noteStudentStudentEnable = settings.noteStudentStudentEnable;
        noteTeacherStudentEnable = settings.noteTeacherStudentEnable;
        readerMenuIconsColor = settings.readerMenuIconsColor;
        readerPanelSelection = settings.readerPanelSelection;
        readerMenuSelection = settings.readerMenuSelection;
        readerPanelHeader = settings.readerPanelHeader;
        readerMenuNote = settings.readerMenuNote;
        readerTabSelection = settings.readerTabSelection;
        // The order of these plain assignments does not matter, as long as they all finish before
        // the SDK block.
        readerFont = settings.readerFont;
        readerFooter = settings.readerFooter;
        readerSecondColoumn = settings.readerSecondColoumn;
        readerPoweredByKitaboo = settings.readerPoweredByKitaboo;
        readerBookmarkSelectedColor = settings.readerBookmarkSelectedColor;
        readerMenuIconSelect = settings.readerMenuIconSelect;
        // Overwrites the black default, even with null.
        readerIconColor = settings.readerIconColor;
        // With applySettings false, only this object changes and the SDK keeps whatever it held.
        if (applySettings) {
            // Each call sends this object's field, which now equals the incoming one. For example,
            // settings with highlightStudentStudentEnable true make this call pass true.
            SDKManager.getInstance().set_isHighlightStudentStudentEnable(highlightStudentStudentEnable);
            SDKManager.getInstance().set_isHighlightTeacherStudentEnable(highlightTeacherStudentEnable);
            SDKManager.getInstance().set_NoteStudentStudentEnable(noteStudentStudentEnable);
            // isUgcShareEnabled and feature flags such as isPenEnabled are not pushed.
            SDKManager.getInstance().set_isNoteTeacherStudentEnable(noteTeacherStudentEnable);
        }
    }
}
