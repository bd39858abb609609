/*
 * Holds one bookmark's place in a book (page, word, chapter, time, title, paths and color) along
 * with the IUgc bookkeeping: local and server IDs, folio, mode, sync flag and a timestamp string.
 * Getters and setters only copy fields. The one derived value is the Date parsed from dateTime,
 * which compareTo uses to put the newest bookmarks first.
 */
package com.rentalio.customui.datamodel;

import com.rentalio.commons.listener.IUgc;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BookMarkVO implements IUgc, Comparable<BookMarkVO>, Serializable {
	private String bookmarkUserID;
	private String fileName;
	private String chaptername;
	/**
	 * The numeric position fields start at 0, so a bookmark whose setters were never called
	 * reports page 0, word 0, time 0 and chapter 0.
	 */
	private int bookmarkPageID = 0;
	private int wordID = 0;
	private int currentTime = 0;
	private String bookmarkTitle;
	private String bookmarkPath = "";
	private String cfiBookMarkPath = "";
	private String dateTime;
	private String bookmarkColor;
	private String pageNoFixedEpub;
	private int chapterID = 0;
	/**
	 * localID starts at -1 and ugcID starts at 0, so code that checks whether either ID has been
	 * assigned must compare it against its own default.
	 */
	private long localID = -1;
	private String mode;
	private long ugcID = 0;
	private String folioID;
	private boolean syncStatus;
	/**
	 * A new SimpleDateFormat is built on every call, so no formatter instance is shared between
	 * threads. Text that doesn't begin in the yyyy-MM-dd HH:mm:ss shape throws ParseException, and
	 * the result is read in the default time zone.
	 */
	private Date parseDate(String string) throws ParseException {
		System.out.println("BookMark : " + string);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date parse = df.parse(string);
		System.out.println("Date : " + parse);

		return parse;
	}

	/**
	 * A ParseException is caught and its stack trace printed, and null is returned, so callers get
	 * null rather than an exception for a badly formed dateTime.
	 */
	public Date getSortedDate() {
		Date date = null;
		try {
			date = parseDate(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public String getBookmarkColor() {
		return bookmarkColor;
	}

	public int getBookmarkPageID() {
		System.out.println("BookMark : " + bookmarkPageID);
		return bookmarkPageID;
	}

	public String getBookmarkPath() {
		return bookmarkPath;
	}

	public String getBookmarkTitle() {
		return bookmarkTitle;
	}

	public String getBookmarkUserID() {
		return bookmarkUserID;
	}

	public String getCFIBookMarkPath() {
		return cfiBookMarkPath;
	}

	public int getChapterID() {
		return chapterID;
	}

	public String getChaptername() {
		return chaptername;
	}

	public int getCurrentTime() {
		return currentTime;
	}

	@Override
	public String getDateTime() {
		return dateTime;
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public String getFolioID() {
		return folioID;
	}

	@Override
	public long getLocalID() {
		return localID;
	}

	@Override
	public String getMode() {
		return mode;
	}

	public String getPageNoFixedEpub() {
		return pageNoFixedEpub;
	}

	@Override
	public boolean getSyncStatus() {
		return syncStatus;
	}

	@Override
	public long getUGCID() {
		return ugcID;
	}

	public int getWordID() {
		return wordID;
	}

	public void setBookMarkPath(String path) {
		this.bookmarkPath = path;
	}

	public void setBookmarkColor(String color) {
		this.bookmarkColor = color;
	}

	public void setBookmarkPageID(int pageID) {
		this.bookmarkPageID = pageID;
	}

	public void setBookmarkTitle(String bookTitle) {
		this.bookmarkTitle = bookTitle;
	}

	public void setBookmarkUserID(String markuserid) {
		this.bookmarkUserID = markuserid;
	}

	public void setCFIBookMarkPath(String cfiBookMarkPath) {
		this.cfiBookMarkPath = cfiBookMarkPath;
	}

	public void setChapterID(int chapterID) {
		this.chapterID = chapterID;
	}

	public void setChaptername(String chaptername) {
		this.chaptername = chaptername;
	}

	public void setCurrentTime(int currentTime) {
		this.currentTime = currentTime;
	}

	/**
	 * The string is stored without checking; it only has to match the parse pattern once
	 * getSortedDate or compareTo reads it.
	 */
	@Override
	public void setDateTime(String dateTime) {
        System.out.println("BookMark : " + dateTime);
		this.dateTime = dateTime;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public void setFolioID(String folioID) {
		this.folioID = folioID;
	}

	@Override
	public void setLocalID(long localid) {
		localID = localid;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setPageNoFixedEpub(String pageNum) {
		this.pageNoFixedEpub = pageNum;
	}

	@Override
	public void setSyncStatus(boolean isSynced) {
		syncStatus = isSynced;
	}

	public void setUGCID(long ugcid) {
		this.ugcID = ugcid;
	}

	public void setWordID(int wordID) {
		this.wordID = wordID;
	}

	/**
	 * The other bookmark's date is compared against this one, which reverses natural order. A
	 * bookmark stamped 10:00:00 sorts ahead of one stamped 09:00:00 on the same day, so the latest
	 * comes first.
	 */
	@Override
	public int compareTo(BookMarkVO another) {
		return another.getSortedDate().compareTo(getSortedDate());
	}
}
