/*
 * Describes one highlight or note on a page: its word range, chapter, colors, note text and icon
 * state, on-screen position and size, plus the IUgc bookkeeping of IDs, folio, mode, sync flag and
 * timestamp. It also acts as a hotspot link and navigation entry. It answers the link queries with
 * fixed values and the position queries from its fields or its word rectangles. Assigning word
 * rectangles rebuilds the highlighted text, and the timestamp string drives compareTo, which
 * orders highlights newest first.
 */
package com.rentalio.customui.datamodel;

import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.listener.IUgc;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import app.hotspot.HotspotLink;

public class HighlightVO implements Serializable, INavigation, IUgc, HotspotLink, Comparable<HighlightVO> {

    /**
     * Size, word range, chapter and currSelectedIndex all start at -1; pageID alone keeps the int
     * default of 0.
     */
    private int width = -1, height = -1;

    private int pageID, currSelectedIndex = -1;
    private int startWordId = -1, endWordId = -1, chapterId = -1;

    private String noteicon;

    private String color = "", textColor = "";

    private String jsonColor;

    private String chapterName = "";

    private String highlightedText = "";

    private boolean createdFromPanel, syncStatus, sharedDataChanged;

    private String mode;

    /**
     * Transient fields are skipped by Java serialization. A deserialized copy has createdByUserVO
     * null, firstHighlightNote false and the three collections null instead of the empty ones
     * these initializers create.
     */
    private transient UserVO createdByUserVO;
    private String highlightedTextObject = "";

    private String noteData = "", dateTime = "";
    private long localID = -1;
    private boolean important = false;

    private long ugcID = 0;

    /**
     * x and y start at 0 while xPosition and yPosition start at -1; getX and getY read only the
     * float pair.
     */
    private float x = 0, y = 0;

    /**
     * folioID starts as the string "-1", while localID starts at the number -1 and ugcID at 0.
     */
    private String folioID = "-1";

    private boolean noteShared = false;

    private String actionTakenStatus = "Y";

    private transient boolean firstHighlightNote = false;
    private boolean changeStyleAction = false;

    private boolean tempHighlight = false;

    private String noteiconColor = "#000000"; // default - black
    private String noteBtnBgColor = "";

    private boolean noteInOpenState = false;

    private int xPosition = -1, yPosition = -1;

    /**
     * Because these collections can be null after deserialization, getCommentVos and
     * getUserShareColl hand back a new empty collection in that case. getWordRectVos returns the
     * field as it is, so getY and getHighlightedData check it for null themselves.
     */
    private transient ArrayList<CommentsVO> commentVos = new ArrayList<CommentsVO>();
    private transient ArrayList<WordRectVO> wordRectVos = new ArrayList<WordRectVO>();

    private transient HashSet<Integer> userShareColl = new HashSet<Integer>();


    /**
     * A new SimpleDateFormat is built per call, so no formatter is shared between threads. Text
     * not starting in the yyyy-MM-dd HH:mm:ss shape throws ParseException, and the result is read
     * in the default time zone.
     */
    private Date parseDate(String string) throws ParseException {
        System.out.println("Sorted : " + string);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parse = df.parse(string);
        System.out.println("Date : " + parse);

        return parse;
    }

    public boolean IsTempHighlight() {
        return tempHighlight;
    }

    /**
     * The comparison is reversed, so later timestamps sort first. Since getSortedDate falls back
     * to the current time, a highlight whose dateTime is still the default "" sorts ahead of any
     * highlight stamped in the past.
     */
    @Override
    public int compareTo(HighlightVO another) {
        return another.getSortedDate().compareTo(getSortedDate());
    }

    public String getActionTakenStatus() {
        return actionTakenStatus;
    }

    /**
     * Always null, so no markup type is attached to a highlight.
     */
    public LinkVO.LinkMarkupType getLinkMarkupType() {
        return null;
    }

    @Override
    public int getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getColor() {
        return color;
    }

    public ArrayList<CommentsVO> getCommentVos() {
        return commentVos == null ? new ArrayList<>() : commentVos;
    }

    public UserVO getCreatedByUserVO() {
        return createdByUserVO;
    }

    public int getCurrSelectedIndex() {
        return currSelectedIndex;
    }

    @Override
    public String getDateTime() {
        return dateTime;
    }

    @Override
    public int getEndWordId() {
        return endWordId;
    }

    @Override
    public String getFolioID() {
        return folioID;
    }

    public int getHeight() {
        return height;
    }

    public String getHighlightedText() {
        return highlightedText;
    }

    public String getJsonColor() {
        return jsonColor;
    }

    @Override
    public long getLocalID() {
        return localID;
    }

    @Override
    public String getMode() {
        return mode;
    }

    public String getNoteBtnBgColor() {
        return noteBtnBgColor;
    }

    public String getNoteData() {
        return noteData;
    }

    public String getNoteicon() {
        return noteicon;
    }

    public String getNoteiconColor() {
        return noteiconColor;
    }

    public int getPageID() {
        return pageID;
    }

    /**
     * When dateTime doesn't parse, the current time is returned instead of null, so the default
     * empty string yields now. Two calls on the same unparseable value can return different
     * instants.
     */
    public Date getSortedDate() {
        Date date = null;
        try {
            date = parseDate(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    @Override
    public int getStartWordId() {
        return startWordId;
    }

    @Override
    public boolean getSyncStatus() {
        return syncStatus;
    }

    public String getTextColor() {
        return textColor;
    }

    /**
     * This hotspot always reports the type LinkVO.LinkType.HIGHLIGHT, whatever its fields hold.
     */
    @Override
    public LinkVO.LinkType getType() {
        return LinkVO.LinkType.HIGHLIGHT;
    }

    @Override
    public long getUGCID() {
        return ugcID;
    }

    public HashSet<Integer> getUserShareColl() {
        return userShareColl == null ? new HashSet<>() : userShareColl;
    }

    public int getWidth() {
        return width;
    }

    public ArrayList<WordRectVO> getWordRectVos() {
        return wordRectVos;
    }

    @Override
    public float getX() {
        return x;
    }

    public int getXPosition() {
        return xPosition;
    }

    /**
     * When word rectangles exist, the top edge of the first one takes the place of the stored y
     * and is cut to a whole number: a top of 120.7 gives 120.0. With a null or empty list, the
     * value from setY is returned. getX has no such override.
     */
    @Override
    public float getY() {
        if (wordRectVos != null && !wordRectVos.isEmpty()) {
            return (int) wordRectVos.get(0)
                    .getRect().top;
        } else {
            return y;
        }

    }

    public int getYPosition() {
        return yPosition;
    }

    /**
     * isFlexible and isInline both return a fixed false.
     */
    @Override
    public boolean isFlexible() {
        return false;
    }

    @Override
    public boolean isInline() {
        return false;
    }

    public boolean isNoteShared() {
        return noteShared;
    }

    public boolean isSharedDataChanged() {
        return sharedDataChanged;
    }

    public void setActionTakenStatus(String actionTakenStatus) {
        this.actionTakenStatus = actionTakenStatus;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterName(String chapName) {
        this.chapterName = chapName;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCommentVos(ArrayList<CommentsVO> commentVos) {
        this.commentVos = commentVos;
    }

    public void setCreatedByUserVO(UserVO createdByUserVO) {
        this.createdByUserVO = createdByUserVO;
    }

    public void setCurrSelectedIndex(int currSelectedIndex) {
        this.currSelectedIndex = currSelectedIndex;
    }

    @Override
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setEndWordId(int endWordId) {
        this.endWordId = endWordId;
    }

    @Override
    public void setFolioID(String folioCode) {
        this.folioID = folioCode;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHighlightedText(String highlightedText) {
        this.highlightedText = highlightedText;
    }

    /**
     * Stores the value that getJsonColor returns; the setter and getter names differ.
     */
    public void setJsonColorFormat(String json) {
        this.jsonColor = json;
    }

    @Override
    public void setLocalID(long localID) {
        this.localID = localID;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setNoteBtnBgColor(String color) {
        this.noteBtnBgColor = color;
    }

    public void setNoteData(String noteMsg) {
        this.noteData = noteMsg;
    }

    public void setNoteShared(boolean noteShared) {
        this.noteShared = noteShared;
    }

    public void setNoteicon(String noteicon) {
        this.noteicon = noteicon;
    }

    public void setNoteiconColor(String noteiconColor) {
        this.noteiconColor = noteiconColor;
    }

    public void setPageID(int pageID) {
        this.pageID = pageID;
    }

    public void setSharedDataChanged(boolean sharedDataChanged) {
        this.sharedDataChanged = sharedDataChanged;
    }

    public void setStartWordId(int startWordId) {
        this.startWordId = startWordId;
    }

    @Override
    public void setSyncStatus(boolean isSynced) {
        this.syncStatus = isSynced;
    }

    public void setTempHighlight(boolean flag) {
        this.tempHighlight = flag;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setUGCID(long ugcID) {
        this.ugcID = ugcID;
    }

    public void setUserShareColl(HashSet<Integer> userShareColl) {
        this.userShareColl = userShareColl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Rebuilds highlightedText from the word texts, each followed by one space. The words "red"
     * and "fox" give "red fox " with a trailing space, and a null list gives "". Any text set
     * earlier through setHighlightedText is overwritten, so that call must come after this one to
     * keep its value.
     */
    public void setWordRectVos(ArrayList<WordRectVO> wordRectVos) {
        this.wordRectVos = wordRectVos;

        String highlightedText = "";

        if (wordRectVos != null) {
            for (WordRectVO wordRectVO : wordRectVos) {
                highlightedText += wordRectVO.getWordText() + " ";
            }
        }

        this.highlightedText = highlightedText;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setXPosition(int positionX) {
        this.xPosition = positionX;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setYPosition(int positionY) {
        this.yPosition = positionY;
    }

    /**
     * This m-prefixed pair reads and writes the same currSelectedIndex field as
     * getCurrSelectedIndex and setCurrSelectedIndex.
     */
    public int getmCurrSelectedIndex() {
        return currSelectedIndex;
    }

    public void setmCurrSelectedIndex(int currSelectedIndex) {
        this.currSelectedIndex = currSelectedIndex;
    }

    /**
     * highlightedTextObject is separate from highlightedText and is left alone by setWordRectVos.
     */
    public String getmHighlightedTextObject() {
        return highlightedTextObject;
    }

    public void setmHighlightedTextObject(String mHighlightedTextObject) {
        this.highlightedTextObject = mHighlightedTextObject;
    }

    public boolean isCreatedFromPanel() {
        return createdFromPanel;
    }

    public void setCreatedFromPanel(boolean createdFromPanel) {
        this.createdFromPanel = createdFromPanel;
    }

    public boolean isFirstHighlightNote() {
        return firstHighlightNote;
    }

    public void setFirstHighlightNote(boolean firstHighlightNote) {
        this.firstHighlightNote = firstHighlightNote;
    }

    public boolean isChangeStyleAction() {
        return changeStyleAction;
    }

    public void setChangeStyleAction(boolean changeStyleAction) {
        this.changeStyleAction = changeStyleAction;
    }

    public boolean isNoteInOpenState() {
        return noteInOpenState;
    }

    public void setNoteInOpenState(boolean noteInOpenState) {
        this.noteInOpenState = noteInOpenState;
    }

    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    /**
     * Joins the word texts the same way setWordRectVos does, then trims the result, so "red" and
     * "fox" give "red fox". It is recomputed from the rectangles on every call and ignores the
     * stored highlightedText.
     */
    public String getHighlightedData() {
        String data = "";
        if (getWordRectVos() != null) {
            for (WordRectVO word : getWordRectVos()) {
                data += word.getWordText() + " ";
            }
        }
        data = data.trim();
        return data;
    }

    /**
     * The HotspotLink queries return fixed values: null for anchor, base URL and href, and 0 for
     * link ID. A highlight therefore exposes no link target.
     */
    @Override
    public String getAnchor() {
        return null;
    }

    @Override
    public String getBaseUrl() {
        return null;
    }

    @Override
    public long getLinkID() {
        return 0;
    }

    @Override
    public String getHref() {
        return null;
    }

    /**
     * isSlideShow and getIconUrl likewise return fixed false and null.
     */
    public boolean isSlideShow() {
        return false;
    }

    public String getIconUrl() {
        return null;
    }

    public void setIconUrl(String iconUrl) {}
}
