/*
 * An edit text that stores annotation state in plain fields and shows it only when updateData
 * runs, so the setters alone change nothing on screen. The page overlay reads the layout fields
 * x1, y1, customWidth and customHeight, and they also build getAnnotationFrame when no frame is
 * stored. The id, page, chapter, date, mode and sync fields stay with the view so it can be saved.
 */
package com.rentalio.customui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text annotation on a fixed-layout page: a box the reader types into, with its own text and
 * background colours and alignment. Its place is kept in page units (x1, y1 are the box's centre;
 * customWidth, customHeight its size) so the page overlay can lay it out at any zoom, and it
 * carries the user-data fields (ids, folio, chapter, date, sync state) it is stored with.
 */
public class ScalableEditText extends AppCompatEditText {
	private float x1;
	private float y1;
	private int customWidth;
	private int customHeight;
	/**
	 * Kept by reference, so later edits to the RectF show up here.
	 */
	private RectF updatedRect;
	/**
	 * Once this is set, getAnnotationFrame returns it unchanged, and later changes to x1, y1 or
	 * the size do not reach it.
	 */
	private JSONObject annotationFrame;

	/**
	 * Parsed by Color.parseColor in updateData, so it must be a form that method accepts, such as
	 * #RRGGBB or #AARRGGBB. Any other text throws there.
	 */
	private String edittextTextColor = "#000000";
	/**
	 * Alpha 00 in #AARRGGBB form makes the box fully transparent until another colour is set.
	 */
	private String edittextBackgroundColor = "#00000000";
	/**
	 * Empty rather than null, so updateData shows an empty box.
	 */
	private String mEnteredText = "";
	private int customTextAlignment = Gravity.START;

	/**
	 * Starts at -1 while ugcID starts at 0, so the two unset defaults differ.
	 */
	private long localID = -1;
	private long ugcID = 0;
	private int pageID;
	private int chapterId;
	private String folioID;
	private String chapterName;
	private String dateTime;
	private String mode;
	private String actionTakenStatus;
	private boolean isSynced;

	public ScalableEditText(Context context) {
		super(context);
	}

	public ScalableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getX1() {
		return x1;
	}

	public void setX1(float x1) {
		this.x1 = x1;
	}

	public float getY1() {
		return y1;
	}

	public void setY1(float y1) {
		this.y1 = y1;
	}

	public int getCustomWidth() {
		return customWidth;
	}

	public void setCustomWidth(int customWidth) {
		this.customWidth = customWidth;
	}

	public int getCustomHeight() {
		return customHeight;
	}

	public void setCustomHeight(int customHeight) {
		this.customHeight = customHeight;
	}

	/**
	 * The box's edges (left, top, right, bottom, in view pixels) after the reader resized it; null
	 * until then, and the overlay then lays it out from x1, y1 and its size.
	 */
	public RectF getUpdatedRect() {
		return updatedRect;
	}

	public void setUpdatedRect(RectF updatedRect) {
		this.updatedRect = updatedRect;
	}

	/**
	 * The stored frame {"x","y","width","height"}; without one, the current place and size.
	 */
	public JSONObject getAnnotationFrame() {
		if (annotationFrame != null) {
			return annotationFrame;
		}
		// Built fresh on each call and not stored, so it follows the current values. The casts
		// truncate toward zero, e.g. x1 = 12.9 gives 12 and -3.7 gives -3.
		JSONObject frame = new JSONObject();
		try {
			frame.put("x", (int) x1);
			frame.put("y", (int) y1);
			frame.put("width", customWidth);
			frame.put("height", customHeight);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return frame;
	}

	public void setAnnotationFrame(JSONObject annotationFrame) {
		this.annotationFrame = annotationFrame;
	}

	public String getEdittextTextColor() {
		return edittextTextColor;
	}

	public void setEdittextTextColor(String edittextTextColor) {
		this.edittextTextColor = edittextTextColor;
	}

	public String getEdittextBackgroundColor() {
		return edittextBackgroundColor;
	}

	public void setEdittextBackgroundColor(String edittextBackgroundColor) {
		this.edittextBackgroundColor = edittextBackgroundColor;
	}

	public String getmEnteredText() {
		return mEnteredText;
	}

	public void setmEnteredText(String mEnteredText) {
		this.mEnteredText = mEnteredText;
	}

	/**
	 * A Gravity value for the text (START, CENTER_HORIZONTAL or END).
	 */
	public int getCustomTextAlignment() {
		return customTextAlignment;
	}

	public void setCustomTextAlignment(int customTextAlignment) {
		this.customTextAlignment = customTextAlignment;
	}

	/**
	 * Shows the stored text, colours and alignment in the box.
	 */
	public void updateData() {
		// Replaces whatever was typed with mEnteredText, so the typed text must be copied into it
		// first or it is lost.
		setText(mEnteredText);
		// Both colours are parsed on every call, so a bad string passed to a setter only fails
		// here.
		setTextColor(Color.parseColor(edittextTextColor));
		setBackgroundColor(Color.parseColor(edittextBackgroundColor));
		// OR-ing with TOP keeps the text on the first line, e.g. CENTER_HORIZONTAL | TOP centres
		// it horizontally at the top edge.
		setGravity(customTextAlignment | Gravity.TOP);
	}

	/**
	 * Hides the cursor while the annotation is not being edited.
	 */
	public void curserInvisible() {
		// Nothing in this class shows the cursor again, so editing code has to call
		// setCursorVisible(true).
		setCursorVisible(false);
	}

	public long getLocalID() {
		return localID;
	}

	public void setLocalID(long localID) {
		this.localID = localID;
	}

	public long getUGCID() {
		return ugcID;
	}

	public void setUgcID(long ugcID) {
		this.ugcID = ugcID;
	}

	public int getPageID() {
		return pageID;
	}

	public void setPageID(int pageID) {
		this.pageID = pageID;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public String getFolioID() {
		return folioID;
	}

	public void setFolioID(String folioID) {
		this.folioID = folioID;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getActionTakenStatus() {
		return actionTakenStatus;
	}

	public void setActionTakenStatus(String actionTakenStatus) {
		this.actionTakenStatus = actionTakenStatus;
	}

	public boolean isSynced() {
		return isSynced;
	}

	public void setIsSynced(boolean isSynced) {
		this.isSynced = isSynced;
	}
}
