/*
 * Plain data holder for one text annotation on a page: the note text, its size and "#RRGGBB"
 * colour, the box frame position and size, the page, folio, chapter, user and sync state. It also
 * serves as a hotspot link, reporting its frame origin as the link position and fixed zero, null
 * or false values for the other link members. CustomAnnotationsView fills it on save and drag and
 * passes it to DatabaseManager to insert or update its row.
 */
package com.rentalio.customui.views;

import android.graphics.Color;

import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.customui.datamodel.UserVO;

public class CustomAnnotationsVO implements app.hotspot.HotspotLink{

	private float x;
	private float y;
	private String folioID;
	private String mode;
	private int pageID;
	private String dateTime;
	private UserVO userVO;
	private boolean synced;
	private String chapterName;
	private String actionTaken;
	private String data;
	/**
	 * Opaque black, parsed once per instance; the field is public, so callers can read or write it
	 * without going through the accessors.
	 */
	public int activeStateColor=Color.parseColor("#000000");
	private int textSize;
	private int frameWidth;
	private int frameHeight;
	private float frameX;
	private float frameY;
	/**
	 * Held as a "#RRGGBB" string; the view writes this form on save and drag, and passes it to
	 * Color.parseColor when it loads a saved note.
	 */
	private String textColor="#000000";

	/**
	 * 0 by default; getUgcID boxes it into a Long and setUgcID unboxes its argument, so passing
	 * null throws NullPointerException.
	 */
	private long ugcID=0;
	/**
	 * -1 means the annotation has no database row yet; the view inserts on the first save and
	 * stores the returned row ID here, so later saves update that same row.
	 */
	private long localID=-1;

	public String getActionTaken() {
		return actionTaken;
	}

	public int getActiveStateColor() {
		return activeStateColor;
	}

	public String getChapterName() {
		return chapterName;
	}

	public String getColor() {
		return null;
	}

	public String getData() {
		return data;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getFolioID() {
		return folioID;
	}


	public int getFrameHeight() {
		return frameHeight;
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public float getFrameX() {
		return frameX;
	}

	public float getFrameY() {
		return frameY;
	}

	public int getHeight() {
		return 0;
	}

	public String getIconUrl() {
		return null;
	}

	@Override
	public long getLinkID() {
		return 0;
	}

	public LinkVO.LinkMarkupType getLinkMarkupType() {
		return null;
	}

	public long getLocalID() {
		return localID;
	}

	public String getMode() {
		return mode;
	}

	public int getPageID() {
		return pageID;
	}


	public String getTextColor() {
		return textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	@Override
	public LinkVO.LinkType getType() {
		return null;
	}

	public Long getUgcID() {
		return ugcID;
	}


	public UserVO getUserVO() {
		return userVO;
	}

	public int getWidth() {
		return 0;
	}

	@Override
	public float getX() {
		// The hotspot position is the frame origin set through setFrameX and setFrameY.
		return frameX;
	}

	@Override
	public float getY() {
		return frameY;
	}

	@Override
	public boolean isFlexible() {
		return false;
	}

	@Override
	public boolean isInline() {
		return false;
	}

	public boolean isSlideShow() {
		return false;
	}

	public boolean isSynced() {
		return synced;
	}

	public void setActionTaken(String actionTaken) {
		this.actionTaken = actionTaken;
	}

	public void setActiveStateColor(int activeStateColor) {
		this.activeStateColor = activeStateColor;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public void setColor(String color) {
		
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setFolioID(String folioID) {
		this.folioID = folioID;
	}

	public void setFrameHeight(int frameHeight) {
		this.frameHeight = frameHeight;
	}

	public void setFrameWidth(int frameWidth) {
		this.frameWidth = frameWidth;
	}

	public void setFrameX(float frameX) {
		this.frameX = frameX;
	}

	public void setFrameY(float frameY) {
		this.frameY = frameY;
	}


	public void setHeight(int height) {

	}

	public void setIconUrl(String iconUrl) {
		
	}


	public void setLocalID(long localID) {
		this.localID = localID;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setPageID(int pageID) {
		this.pageID = pageID;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setUgcID(Long ugcID) {
		this.ugcID = ugcID;
	}

	public void setUserVO(UserVO userVO) {
		this.userVO = userVO;
	}

	public void setWidth(int width) {

	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

}
