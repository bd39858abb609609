/*
 * Draws the bookmark marker as an icon-font glyph on a BookMarkView. setUpIconFonts loads the
 * typeface and draws the initial glyph, setData stores a bookmark and whether the page is
 * bookmarked, and setBookMarkVisibility chooses the glyph and its day-mode theme color. Taps go to
 * the listener given in setlistner. Window visibility and configuration changes dismiss the action
 * handler when one is set.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.rentalio.commons.Constants.EBookType;
import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.bookmark.BookMarkView;
import com.rentalio.customui.bookmark.BookmarkActionHandler;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.interfaces.BoomarkActionListner;
import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo;
import com.rentalio.reader.kitaboosdkrenderer.views.CustomPlayerUIConstants;

/**
 * This class is a Custom Bookmark View for a book showing the bookmark.It extends generic BookMarkView.
 */

public class CustomBookmarkView extends BookMarkView {
	
	Context context;
	BoomarkActionListner actionListner;
	BookmarkActionHandler actionHandler;
	/**
	 * Whether the current page counts as bookmarked. It starts true and changes only through the
	 * two-argument setData and setDataDummy.
	 */
	Boolean isBookmark = true;
	BookMarkVO bookMarkVO;
	/**
	 * Set only by the three-argument constructor, and setBookMarkVisibility dereferences it.
	 */
	ReaderThemeSettingVo readerThemeSettingVo;
	public CustomBookmarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public CustomBookmarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private Typeface typeface;

	EBookType mReaderType;

	public CustomBookmarkView(Context context,EBookType mReaderType,ReaderThemeSettingVo readerThemeSettingVo) {
		super(context);
		this.context = context;

		this.mReaderType = mReaderType;
		this.readerThemeSettingVo = readerThemeSettingVo;
	}

	@Override
	public void setlistner(BoomarkActionListner actionListner) {
		this.actionListner = actionListner;
	}

	@Override
	public void setUpIconFonts(String fontPath) {

		if(fontPath!=null&& !fontPath.isEmpty()){
			typeface =  Typefaces.get(context, fontPath);
		}else{
			typeface =  Typefaces.get(context, "kitabooread.ttf");
		}
		setAllCaps(false);
		setTypeface(typeface);
		setPadding(0, 0, 0, 0);
		setBackgroundColor(PlayerUIConstants.BM_IC_UNSELECTED_BGC);
		setText(PlayerUIConstants.BM_IC_ADDED_TEXT);
		if (mReaderType == EBookType.FIXEDKITABOO) {

			setTextSize(CustomPlayerUIConstants.BM_FONT_SIZE);
		}else{

			setTextSize(CustomPlayerUIConstants.BM_FONT_SIZE);
		}
		setTextColor(Color.parseColor("#a9a9a9"));
		setZ(1.0f);
	}

	@Override
	public void setData(BookMarkVO bookMarkVO) {
		this.bookMarkVO = bookMarkVO;
		setBookMarkVisibility();

	}

	@Override
	public void setGravitytoBookmark(int grvity) {
		setGravity(grvity);
	}

	@Override
	public void setData(BookMarkVO bookMarkVO, boolean isPageBookmarked) {
		isBookmark = isPageBookmarked;
		this.bookMarkVO = bookMarkVO;
		setBookMarkVisibility();
	}
	@Override
	public void setDataDummy(BookMarkVO bookMarkVO, boolean isPageBookmarked) {
		isBookmark = isPageBookmarked;
		this.bookMarkVO = bookMarkVO;
	}
	@Override
	public void setmBookmarkUnavailable() {
		setText(PlayerUIConstants.BM_IC_TEXT);
		if (!SDKManager.getInstance().getDefaultBookmarkIconColor().isEmpty()) {
			setTextColor(Color.parseColor(SDKManager.getInstance().getDefaultBookmarkIconColor()));
		}else {
			setTextColor(Color.parseColor("#a9a9a9"));
		}
	}

	@Override
	public BookMarkVO getData() {
		return bookMarkVO;
	}

	@Override
	public boolean isBookmarkavailable() {
		return isBookmark;
	}

	@Override
	public void onClick(View view) {
		actionListner.onBookmarkTap(view);
	}

	@Override
	public void setBookMarkVisibility() {
		if (!TextUtils.isEmpty(bookMarkVO.getBookmarkTitle()) && isBookmark) {
			setText(PlayerUIConstants.BM_IC_TEXT);
			if (!readerThemeSettingVo.getReader().getDayMode().getBookmark().getSelectedIconColor().isEmpty()) {
				setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getBookmark().getSelectedIconColor()));
			} else {
				setTextColor(Color.parseColor("#33C8C8"));
			}
		} else {
			setText(PlayerUIConstants.BM_IC_ADDED_TEXT);
			if (!readerThemeSettingVo.getReader().getDayMode().getBookmark().getIconColor().isEmpty()) {
				setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getBookmark().getIconColor()));
			} else {
				setTextColor(Color.parseColor("#E6E6E6"));
			}
		}
	}

	@Override
	public void destroy() {
		if(actionHandler !=null){
			actionHandler.dismiss();;
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if(actionHandler !=null){
			actionHandler.setConfigChanged(false);
			actionHandler.dismiss();
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(actionHandler !=null){
			actionHandler.setConfigChanged(true);
			actionHandler.dismiss();
		}
	}

	@Override
	public void setResourceId(View layout) {
		layout.setId(R.id.action_bookmark);
	}
}
