/*
 * Backs an expandable list where each group row is a UserChapterVO from _chapterList and each
 * child row is one TableOfResourceVo from that chapter's getResourcelist(). The constructor loads
 * two typefaces at once. Callers then supply the book and jump flag through setBookVo, and the
 * chapter list and theme through setData, before the list view asks for rows. getGroupView and
 * getChildView inflate a row layout once, cache its views in an ItemViewParent or ItemViewChild
 * holder stored as the view tag, and restyle the recycled row on every bind. Most colors come from
 * readerThemeSettingVo's day-mode table-of-contents settings. For each child, the jump flag picks
 * setCustomResourcetype (keyed on the markup icon type) or setResourcetype (keyed on the resource
 * type) to set the icon glyph and colors.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.rentalio.bookreader.factory.LinkFactory;
import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.datamodel.IBook;
import com.rentalio.commons.datamodel.TableOfResourceVo;
import com.rentalio.commons.datamodel.UserChapterVO;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.customui.playerTheme.ThemeUserSettingVo;
import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo;

import java.util.ArrayList;

/**
 * Description : Class has UI logic of New TOR. Adapter sets data to  expandable views adapter.
 */
public class NewTORViewAdapter extends BaseExpandableListAdapter {

	/**
	 * Group data read by every adapter callback and replaced wholesale by setData. Positions from
	 * the list view index straight into this list and into each chapter's resource list, so a
	 * stale position past the end throws IndexOutOfBoundsException.
	 */
	public ArrayList<UserChapterVO> _chapterList = new ArrayList<UserChapterVO>();
	/**
	 * _typeFace styles titles, unit numbers and page numbers. _fontTypeFace renders icon glyphs
	 * such as the expand arrow and resource-type icons, so the icon text constants are only drawn
	 * as intended while this face is applied to the view.
	 */
	public Typeface _typeFace,_fontTypeFace;
	/**
	 * Set by setData and may be null. In the ACTIVITY_INJECTION cases of setResourcetype, and in
	 * the getReaderFont cases of setCustomResourcetype, it decides between a parsed theme color
	 * and the reader_font_color resource.
	 */
	private ThemeUserSettingVo themeUserSettingVo;

	/**
	 * Book whose title getGroupView compares with each chapter's resource object name. It is only
	 * read when isJumpBookToNative is true, so setBookVo must supply a non-null book before such
	 * rows are drawn.
	 */
	private IBook iBook;
	private Context context;
	/**
	 * When true, group rows that have a resource object are expanded and may be highlighted, and
	 * child icons come from the markup icon type instead of the resource type.
	 */
	private boolean isJumpBookToNative = false;
	/**
	 * Theme source for nearly every color in the rows. Each use walks
	 * getReader().getDayMode().getTableofcontents(), so this object and that whole chain must be
	 * non-null. Each color string must be accepted by Color.parseColor, or binding a row throws
	 * IllegalArgumentException.
	 */
	private ReaderThemeSettingVo readerThemeSettingVo;
	
	/**
	 * Keeps the context used for inflation and resource lookups and the theme, then loads both
	 * typefaces so they exist before the first row is bound.
	 */
	public NewTORViewAdapter(Context context, ReaderThemeSettingVo readerThemeSettingVo) {
		this.context = context;
		this.readerThemeSettingVo=readerThemeSettingVo;
		initTypeface();
		
	}
	
	/**
	 * method will initialize typeFace
	 */
	private void initTypeface(){
		// Both faces are looked up by asset font file name through Typefaces.get and held for the
		// adapter's lifetime; every bind reuses them instead of loading again.
		_typeFace =  Typefaces.get(context,"kitabooreader.ttf");
		_fontTypeFace=  Typefaces.get(context,"kitabooread.ttf");
	}
	
	/**
	 * Records the book and the jump mode. getGroupView and getChildView read both on every bind,
	 * so a change only shows on rows drawn after the list refreshes.
	 */
	public void setBookVo(IBook book, boolean isJumpBookToNative){
		this.iBook = book;
		this.isJumpBookToNative = isJumpBookToNative;
	}
	
	/**
	 * method will set data in list
	 * @param chapterList arraylist of user chapter
	 */
	public void setData(ArrayList<UserChapterVO> chapterList,ThemeUserSettingVo themeUserSettingVo,Typeface typeface) {
		// A null chapterList throws here, before anything is stored. The list is kept by
		// reference, so later changes the caller makes to it show on the next bind. No refresh is
		// triggered here, so the caller must notify the list view.
		Log.d("TOR_FiltersetData", "" + chapterList.size());
		this._chapterList = chapterList;
		this.themeUserSettingVo = themeUserSettingVo;
	}
	
	
	@Override
	public int getGroupCount() {
		// One group per chapter; for example, three chapters give three group rows, and an empty
		// list shows none.
		return _chapterList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A chapter's children are the entries of its resource list; this assumes
		// getResourcelist() returns a non-null list for every chapter.
		return _chapterList.get(groupPosition).getResourcelist().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return _chapterList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the resource entry at childPosition; getChildView reads the same entry directly
		// from _chapterList instead of calling this method.
		return _chapterList.get(groupPosition).getResourcelist().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the chapter's own stored position value rather than the index in
		// _chapterList.
		return _chapterList.get(groupPosition).getPostion();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Each child reports its group's index, so all siblings in one group share an id;
		// hasStableIds below reports false.
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ItemViewParent itemview;

		// The holder is built only for a freshly inflated row. Recycled rows reuse it from the
		// tag, so anything set only inside this block persists from that first bind: the hidden
		// unit number, the selected-view and arrow colors, and the parent background.
		if (convertView == null) {

			// Inflated with a null root, so the XML root's layout params are not resolved against
			// the list parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.resource_enterprise_itemview, null);
			itemview = new ItemViewParent();

			itemview.tvUnitNumber = (TextView) convertView.findViewById(R.id.txtViewUnitNum);
			itemview.tvTitle = (TextView) convertView.findViewById(R.id.txtViewTitle);
			itemview.tvPageNo = (TextView) convertView.findViewById(R.id.tv_page_no);
			itemview.tvExpandableIcon = (TextView) convertView.findViewById(R.id.expandableIcon);
			itemview.selectedView = convertView.findViewById(R.id.selectedview);
			itemview.layoutMainContainer = (ConstraintLayout) convertView.findViewById(R.id.ll_main_container);
			itemview.layoutParent = (FrameLayout) convertView.findViewById(R.id.wrapParent);

			// The unit number starts hidden. Only the jump-mode branch further down makes it
			// visible, and only this first-inflation block sets it to GONE.
			itemview.tvUnitNumber.setVisibility(View.GONE);

			itemview.selectedView.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getPopupBackground()));
			
			itemview.tvExpandableIcon.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getCloseSlider().getIconColor()));

			itemview.layoutParent.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getPopupBackground()));

			// Storing the holder as the tag lets the else branch cast it back without repeating
			// the findViewById lookups.
			convertView.setTag(itemview);
		} else {
			itemview = (ItemViewParent) convertView.getTag();
		}

		//Expand TOR parent on jump to book 
		if (isJumpBookToNative) {
			// In jump mode, every chapter that has a resource object is expanded through the
			// parent. This casts parent to ExpandableListView, so the adapter must only be
			// attached to one.
			if(_chapterList.get(groupPosition).getResourceObj()!=null) {
				((ExpandableListView) parent).expandGroup(groupPosition);
			}
		}

		// Baseline styling applied on every bind so a recycled row drops the previous row's look:
		// title and page colors, typefaces, a hidden selection marker, and the collapsed
		// down-arrow glyph.
		itemview.tvTitle.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getTitleColor()));
		itemview.tvPageNo.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getTitleColor()));

		itemview.tvTitle.setTypeface(_typeFace);
		itemview.tvPageNo.setTypeface(_typeFace);
		itemview.selectedView.setVisibility(View.GONE);
		itemview.tvExpandableIcon.setTypeface(_fontTypeFace);
		itemview.tvExpandableIcon.setText(PlayerUIConstants.DOWN_ARROW_IC_TEXT);

		// Expanded groups switch to the up-arrow glyph and set the main container's background to
		// the popup color. The text colors repeat the baseline values.
		if (isExpanded) {
			itemview.tvTitle.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getTitleColor()));
			itemview.tvPageNo.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getTitleColor()));


			itemview.selectedView.setVisibility(View.GONE);
			itemview.tvExpandableIcon.setText(PlayerUIConstants.UP_ARROW_IC_TEXT);
			itemview.layoutMainContainer.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getPopupBackground()));
		}

		itemview.tvTitle.setText(_chapterList.get(groupPosition).getChapterName());
		// The page label is the reader_page string followed by the first resource's page id; for
		// example, a page id of 12 gives that prefix with 12 appended. With an empty resource list
		// the setText is skipped, leaving whatever text the view already held.
		if (_chapterList.get(groupPosition).getResourcelist().size() > 0)
		itemview.tvPageNo.setText(context.getResources().getString(R.string.reader_page) + _chapterList.get(groupPosition).getResourcelist().get(0).getPageID());
		
		//show highlighting while flipping book on current resource and expanding group for that resource
		if (isJumpBookToNative) {
			if(_chapterList.get(groupPosition).getResourceObj()!=null) {

				// A chapter is treated as current when its resource object's name equals the book
				// title ignoring case; for example, "Algebra" matches "ALGEBRA". A match shows the
				// selected marker and unit number, and calls onGroupExpanded, which this class
				// does not override.
				if (_chapterList.get(groupPosition).getResourceObj().getResourceName().equalsIgnoreCase(iBook.getBookTitle())) {
					itemview.selectedView.setVisibility(View.VISIBLE);
					itemview.tvTitle.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getTitleColor()));
					itemview.tvPageNo.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getTitleColor()));

					itemview.tvTitle.setTypeface(_typeFace);
					itemview.tvPageNo.setTypeface(_typeFace);
					itemview.layoutMainContainer.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getPopupBackground()));
					itemview.layoutParent.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getPopupBackground()));
					itemview.tvUnitNumber.setVisibility(View.VISIBLE);
					onGroupExpanded(groupPosition);
				} else {
					// Non-matching chapters hide the marker and get the popup background on both
					// the main container and the parent frame.
					itemview.selectedView.setVisibility(View.GONE);
					itemview.layoutMainContainer.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getPopupBackground()));
					itemview.layoutParent.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getPopupBackground()));
				}
				// In jump mode the expand arrow is hidden for chapters with no resources and shown
				// otherwise; outside jump mode this visibility is never set here.
				if (_chapterList.get(groupPosition).getResourcelist().size()==0) {
					itemview.tvExpandableIcon.setVisibility(View.GONE);
				} else {
					itemview.tvExpandableIcon.setVisibility(View.VISIBLE);
				}

				// In jump mode, every chapter with a resource object shows its unit number,
				// whether or not it matched the book title.
				itemview.tvUnitNumber.setVisibility(View.VISIBLE);
			}
		}

		// Final pass run for every row in either mode: the unit number color, and the typefaces on
		// every text view.
		itemview.tvUnitNumber.setTextColor(Color.parseColor(this.readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getTitleColor()));
		itemview.tvUnitNumber.setTypeface(_typeFace);
		itemview.tvTitle.setTypeface(_typeFace);
		itemview.tvExpandableIcon.setTypeface(_fontTypeFace);
					
		itemview.tvPageNo.setTypeface(_typeFace);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ItemViewChild itemviewChild;

		// Child rows are inflated against parent with attachToRoot false, so the XML layout params
		// apply but the list view still owns attaching. The holder is built once and kept in the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.resource_item_enterprise, parent, false);

			RelativeLayout resourceTOCLayout = (RelativeLayout) convertView.findViewById(R.id.resource_list_item);

			// The child row background is set only when the view is first inflated, using the
			// reader theme's popup background color.
			if(themeUserSettingVo!=null)
			{
				convertView.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getPopupBackground()));
			}
			else {
				convertView.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getPopupBackground()));
			}
			
			itemviewChild  = new ItemViewChild();

			itemviewChild.tvTitle = (TextView) convertView.findViewById(R.id.txttitle);
			itemviewChild.tvResourceType = (TextView) convertView.findViewById(R.id.imgresourcetype);
			// Turning off all caps keeps the icon text exactly as set, so the icon font draws the
			// intended glyph instead of an upper-cased one.
			itemviewChild.tvResourceType.setAllCaps(false);

			itemviewChild.tvArrow = (TextView) convertView.findViewById(R.id.btnArrow);
			itemviewChild.tvArrow.setAllCaps(false);

			itemviewChild.tvPageNumber = (TextView) convertView.findViewById(R.id.txtresourcepageno);
			convertView.setTag(itemviewChild);

		} else {
			itemviewChild = (ItemViewChild) convertView.getTag();
		}

		// The arrow and type icon styling is reapplied on every bind because a recycled row may
		// have shown a different resource. The arrow uses the icon typeface and a fixed color
		// constant.
		itemviewChild.tvArrow.setTypeface(_fontTypeFace);
		itemviewChild.tvArrow.setAllCaps(false);
		itemviewChild.tvArrow.setText(PlayerUIConstants.BD_RESOURCES_ARROW_IC_TEXT);
		itemviewChild.tvResourceType.setTypeface(_fontTypeFace);
		itemviewChild.tvResourceType.setAllCaps(false);
		
		itemviewChild.tvArrow.setTextColor(PlayerUIConstants.BD_RESOURCES_ARROW_IC_FC);
		itemviewChild.tvResourceType.setVisibility(View.VISIBLE);
		// Resource names are parsed as HTML in legacy mode, so tags and entities in the name show
		// as styled text rather than raw markup.
		itemviewChild.tvTitle.setText(Html.fromHtml(_chapterList.get(groupPosition).getResourcelist().get(childPosition).getResourceName(), Html.FROM_HTML_MODE_LEGACY));
		itemviewChild.tvTitle.setTypeface(_typeFace);
		itemviewChild.tvTitle.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getDescriptionColor()));

		// The show_toc_folio_id boolean resource decides for the build configuration whether each
		// child shows the reader_page prefix plus its page id, or hides the page-number view.
		if (this.context.getResources().getBoolean(R.bool.show_toc_folio_id)) {
			itemviewChild.tvPageNumber.setText(context.getResources().getString(R.string.reader_page) + _chapterList.get(groupPosition).getResourcelist().get(childPosition).getPageID());
			itemviewChild.tvPageNumber.setTypeface(_typeFace);
		} else {
			itemviewChild.tvPageNumber.setVisibility(View.GONE);
		}
		
	
		//Jump to book resources use the markup icon type
		if (isJumpBookToNative) {
			// Jump mode picks the icon from the resource's markup icon type; otherwise
			// setResourcetype picks it from the resource type. Both end by setting the theme's
			// icons color as the text color.
			setCustomResourcetype(
					_chapterList.get(groupPosition).getResourcelist().get(childPosition),
					itemviewChild.tvResourceType);
		} else{
			setResourcetype(_chapterList.get(groupPosition).getResourcelist().get(childPosition), itemviewChild.tvResourceType);
		}

		// The description color is applied to the page number even when the show_toc_folio_id
		// branch has hidden it.
		itemviewChild.tvPageNumber.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getDescriptionColor()));
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be selected, so the list reports clicks for every resource row.
		return true;
	}

	/**
	 * Holder for the group row's views; it is created once per inflated row and kept in the view
	 * tag, so findViewById runs only at inflation.
	 */
	class ItemViewParent {
		TextView tvUnitNumber;
		TextView tvTitle;
		TextView tvPageNo;
		TextView tvExpandableIcon;
		ConstraintLayout layoutMainContainer;
		FrameLayout layoutParent;
		View selectedView;
	}

	/**
	 * Holder for the child row's views, created at inflation and read back from the tag on reuse.
	 */
	class ItemViewChild {
		TextView tvResourceType;
		TextView tvArrow;
		TextView tvTitle;
		TextView tvPageNumber;
		
	}

	/**
	 * method is used to set resource type as per the resource to resource type icon View
	 * 
	 * @param resource TableOfResourceVo object contains resource related data
	 * @param tvResourceType resource type icon text view
	 */
	public void setResourcetype(TableOfResourceVo resource, TextView tvResourceType) {
		// Picks an icon glyph constant and background color constant by resource type. A type with
		// no case leaves the glyph and background from the view's previous bind. Only the text
		// color is then overwritten at the end.
		switch (resource.getType()) {
		// LINK uses the audio glyph and audio background, the same pair as the AUDIO case below.
		case LINK:
			tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_TEXT);
			if (themeUserSettingVo != null) {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			} else {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			}
			tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
			
			break;
		case VIDEO:
			tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_VIDEO_IC_TEXT);
			if (themeUserSettingVo != null) {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			} else {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			}
			tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_VIDEO_IC_UNSELECTED_BGC);
			break;
		case IMAGE:
			tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_IMAGE_IC_TEXT);
			if (themeUserSettingVo != null) {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			} else {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			}
			tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_IMAGE_IC_UNSELECTED_BGC);
			break;
		case INTERACTIVE:
			tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_INTERACTIVE_IC_TEXT);
			if (themeUserSettingVo != null) {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			} else {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			}
			tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_INTERACTIVE_IC_UNSELECTED_BGC);
			break;
		// DOCUMENTS and EXTERNAL_DOCUMENTS set the same literal glyph string and the document
		// background constant.
		case DOCUMENTS:
			tvResourceType.setText("\u00d2");
			if (themeUserSettingVo != null) {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			} else {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			}
			tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_DOCUMENT_IC_UNSELECTED_BGC);
			break;
		case EXTERNAL_DOCUMENTS:
			tvResourceType.setText("\u00d2");
			if (themeUserSettingVo != null) {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			} else {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			}
			tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_DOCUMENT_IC_UNSELECTED_BGC);
			break;
		case ACTIVITY:
			tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_TEXT);
			if (themeUserSettingVo != null) {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			} else {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			}
			tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_UNSELECTED_BGC);
			break;
			// HTML_WRAP and EXTERNAL_HTML_WRAP use the same glyph and background as ACTIVITY.
			case HTML_WRAP:
			tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_TEXT);
			if (themeUserSettingVo != null) {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			} else {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			}
			tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_UNSELECTED_BGC);
			break;
			case EXTERNAL_HTML_WRAP:
			tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_TEXT);
			if (themeUserSettingVo != null) {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			} else {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			}
			tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_ACTIVITY_IC_UNSELECTED_BGC);
			break;
		// This case also applies the icon typeface and turns off all caps itself before setting
		// its glyph.
		case KITABOO_WIDGET:
			tvResourceType.setTypeface(_fontTypeFace);
			tvResourceType.setAllCaps(false);
			tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_KITABOO_ACTIVITY_IC_TEXT );
			if (themeUserSettingVo != null) {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			} else {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			}
			tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_KITABOO_ACTIVITY_IC_UNSELECTED_BGC);
			break;
		// WEB_ADDRESSES and EXTERNAL_WEB_LINK share the weblink glyph and background.
		case WEB_ADDRESSES:
			tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_WEBLINK_IC_TEXT);
			if (themeUserSettingVo != null) {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			} else {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			}
			tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_WEBLINK_IC_UNSELECTED_BGC);
			break;
		case EXTERNAL_WEB_LINK:
			tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_WEBLINK_IC_TEXT);
			if (themeUserSettingVo != null) {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			} else {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			}
			tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_WEBLINK_IC_UNSELECTED_BGC);
			break;
		case AUDIO:
			tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_TEXT);
			if (themeUserSettingVo != null) {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			} else {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			}
			tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
			break;
		// TOC applies reader_font_color directly, with no theme check.
		case TOC:
			tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_TOC_IC_TEXT);
			tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_TOC_IC_UNSELECTED_BGC);
			break;
		case JUMP_TO_BOOK:
			tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_JUMP_TO_BOOK_IC_TEXT);
			if (themeUserSettingVo != null) {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			} else {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			}
			tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_JUMP_TO_BOOK_UNSELECTED_BGC);
			break;
		// The activity type string comes from the resource properties through LinkFactory.
		// "dropdown" in any letter case selects the dropdown glyph and background; any other
		// non-empty value selects the input glyph. An empty string sets no glyph, and a null
		// return would throw at isEmpty.
		case ACTIVITY_INJECTION:
			tvResourceType.setTypeface(_fontTypeFace);
			tvResourceType.setAllCaps(false);
			String typeString = LinkFactory.getActivityType(resource.getProperties());
			if(!typeString.isEmpty()) {
				if (typeString.equalsIgnoreCase("dropdown")) {
					tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_FIB_DROPDOWN_IC_TEXT);
					if (themeUserSettingVo != null) {
						// With a theme present, the text color is parsed from its reader icon
						// color string, so that string must be a valid color. This color is then
						// replaced at the end of the method.
						tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.get_reader_icon_color()));
					} else {
						tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
					}
					tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_FIB_DROPDOWN_IC_UNSELECTED_BGC);
				} else {
					tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_FIB_INPUT_IC_TEXT);
					if (themeUserSettingVo != null) {
						tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.get_reader_icon_color()));
					} else {
						tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
					}
					tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_FIB_INPUT_IC_UNSELECTED_BGC);
				}
			}
			break;
		case SLIDESHOW:
			tvResourceType.setText(PlayerUIConstants.OS_LINK_IC_SLIDESHOW_TEXT);
			if (themeUserSettingVo != null) {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			} else {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			}
			tvResourceType.setBackgroundColor(PlayerUIConstants.OS_LINK_IC_SLIDESHOW_UNSELECTED_BGC);
			break;
		case YOUTUBESTREAMING:
			tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_YOUTUBE_VIDEO_IC_TEXT);
			if (themeUserSettingVo != null) {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			} else {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			}
			tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_YOUTUBE_VIDEO_IC_UNSELECTED_BGC);
			break;
		case KALTURASTREAMING:
			tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_KALTURA_VIDEO_IC_TEXT);
			if (themeUserSettingVo != null) {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			} else {
				tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
			}
			tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_KALTURA_VIDEO_IC_UNSELECTED_BGC);
			break;
			// SURVEY has its own glyph but uses the weblink background constant.
			case SURVEY: {
				tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_SURVEY_IC_TEXT);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_WEBLINK_IC_UNSELECTED_BGC);
			}
			break;

			case STANDALONE_INSTRUCTION: {
				tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_Standalone_Instruction_IC_TEXT);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_Standalone_Instruction_IC_UNSELECTED_BGC);
			}
			break;
			// VIMEO_VIDEO uses the same glyph and background as the plain VIDEO case.
			case VIMEO_VIDEO:
				tvResourceType.setText(PlayerUIConstants.BD_RESOURCES_VIDEO_IC_TEXT);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_VIDEO_IC_UNSELECTED_BGC);
				break;
		}
		if (SDKManager.getInstance().isTeacherExclusive()) {
			resource.getIconUrl().contains("teachericon.png");
		}

		// Runs after every case, so the reader theme's icons color is the text color that finally
		// shows, replacing whatever the selected case set.
		tvResourceType.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getIconsColor()));
	}

	/**
	 * Follows the same flow as setResourcetype but switches on the markup icon type. Every listed
	 * case sets the audio background constant and differs only in glyph and in where the first
	 * text color comes from. A markup type with no case keeps the glyph and background from the
	 * previous bind.
	 */
	public void setCustomResourcetype(TableOfResourceVo resource, TextView tvResourceType) {
		switch (resource.getMarkupIconType()) {
			case TEST_GENERATOR:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_TEST_GENERATOR);
				if (themeUserSettingVo != null) {
					// With a theme present, the reader font string is parsed with
					// Color.parseColor, which throws IllegalArgumentException for a string it
					// cannot read as a color.
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);

				break;
			case TEST_PAPER:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_TEST_PAPER);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case ANSWER_KEYS:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_ANSWER_KEYS);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case COMPREHENSIVE_LESSON_PLAN:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_COMPREHENSIVE_LESSON_PLAN);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case SUMMARY_LESSON_PLAN:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_SUMMARY_LESSON_PLAN);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case LESSON_PLAN:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_LESSON_PLAN);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case WORKSHEET:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_WORKSHEET);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case APPENDICES:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_APPENDICES);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case EMBEDDED_INTERACTIVITY:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_EMBEDDED_INTERACTIVITY);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case INTERACTIVITY:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_INTERACTIVITY);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case ANIMATION:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_ANIMATION);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			// VIDEO, AUDIO, POEM_AUDIO, PROSE_AUDIO, WEB_LINK, GLOSSARY, PRONUNCIATION and GAME
			// take reader_font_color whether or not a theme is set.
			case VIDEO:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_VIDEO);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case AUDIO:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_AUDIO_OUP);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case POEM_AUDIO:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_POEM_AUDIO);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case PROSE_AUDIO:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_PROSE_AUDIO);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case WEB_LINK:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_WEB_LINK);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case GLOSSARY:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_GLOSSARY);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case PRONUNCIATION:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_PRONUNCIATION);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case LEARNING_NUGGETS:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_LEARNING_NUGGETS);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case GAME:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_GAME);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case GEOME_TOOL:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_GEOME_TOOL);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case ABACUS:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_ABACUS);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case GEOMETRY_BOX:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_GEOMETRY_BOX);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case PDF:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_PDF);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case TOOL:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_TOOL);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case ADDITIONAL_RESOURCES:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_ADDITIONAL_RESOURCES);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case ADDITIONAL_RHYMES:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_ADDITIONAL_RHYMES);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case STUDENT_ANSWER_KEYS:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_STUDENT_ANSWER_KEYS);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case EXERCISE:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_EXERCISE);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case STUDENT_WORK_SHEET:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_STUDENT_WORK_SHEET);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;

			case SLIDE_SHOW:
				tvResourceType.setText(PlayerUIConstants.RESOURCE_SLIDE_SHOW);
				if (themeUserSettingVo != null) {
					tvResourceType.setTextColor(Color.parseColor(themeUserSettingVo.getReaderFont()));
				} else {
					tvResourceType.setTextColor(context.getResources().getColor(R.color.reader_font_color));
				}
				tvResourceType.setBackgroundColor(PlayerUIConstants.BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC);
				break;
		}

		if (SDKManager.getInstance().isTeacherExclusive()) {
			resource.getIconUrl().contains("teachericon.png");
		}

		// As in setResourcetype, the reader theme's icons color is applied last and is the color
		// the icon finally shows.
		tvResourceType.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getIconsColor()));
	}

}
