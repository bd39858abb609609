/*
 * Abstract icon button for one page's bookmark. Every constructor makes the view its own click
 * listener, so the subclass's onClick receives each tap. The subclass also keeps the BookMarkVO,
 * the listener and the drawing, and redraws the icon only on setData or setBookMarkVisibility,
 * never on setDataDummy.
 */
package com.rentalio.customui.bookmark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.interfaces.BoomarkActionListner;

/**
 * Base of a page's bookmark icon: an icon-font button that shows whether the page is bookmarked
 * and reports taps to its listener. A subclass decides the glyphs and colours.
 */
public abstract class BookMarkView extends AppCompatButton implements View.OnClickListener {

	public BookMarkView(Context context) {
		super(context);
		// Set in every constructor because a view built from XML uses the two- or three-argument
		// one. A later setOnClickListener call on this view would replace the subclass's tap
		// handling.
		setOnClickListener(this);
	}

	public BookMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public BookMarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}

	public abstract void setlistner(BoomarkActionListner actionListner);

	/**
	 * Sets the icon font (an asset path; empty for the default font) and the unbookmarked glyph.
	 */
	public abstract void setUpIconFonts(String fontPath);

	public abstract void setData(BookMarkVO bookMarkVO);

	/**
	 * Unlike the one-argument form, the caller supplies whether the page is bookmarked.
	 */
	public abstract void setData(BookMarkVO bookMarkVO, boolean isPageBookmarked);

	/**
	 * Keeps the data without redrawing the icon.
	 */
	public abstract void setDataDummy(BookMarkVO bookMarkVO, boolean isPageBookmarked);

	public abstract void setGravitytoBookmark(int gravity);

	/**
	 * Shows the icon of a page that has no bookmark.
	 */
	public abstract void setmBookmarkUnavailable();

	public abstract BookMarkVO getData();

	public abstract boolean isBookmarkavailable();

	/**
	 * Redraws the icon from the data: bookmarked or not.
	 */
	public abstract void setBookMarkVisibility();

	public abstract void destroy();

	/**
	 * Gives the layout that holds the icon the id the reader looks it up by.
	 */
	public abstract void setResourceId(View layout);
}
