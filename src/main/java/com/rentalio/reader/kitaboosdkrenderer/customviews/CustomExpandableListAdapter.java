/*
 * Feeds an expandable list where each group is one BookmarkHighlightPair, which holds an optional
 * bookmark and a list of highlights, and each child is that bookmark or one of those highlights.
 * The list arrives through setData or updateList, and it must be set before the list widget asks
 * for counts or views. getChildrenCount and getChild share one index scheme, with the bookmark at
 * position 0 when present, and getChildView uses getChild to pick what each row shows. Group rows
 * show the chapter and page from the bookmark, else from the first highlight, with an icon-font
 * arrow turned by the expanded state.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.reader.kitaboosdkrenderer.R;

import java.util.ArrayList;
import java.util.List;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Icon font for both the group arrow and the child type icon, chosen once in the constructor.
	 */
	private Typeface mTypeFace;
	private Context context;
	/**
	 * Read by every query method; it is null until setData or updateList runs, so getGroupCount
	 * would throw NullPointerException before then.
	 */
	private List<BookmarkHighlightPair> pairedList;

	public CustomExpandableListAdapter(Context context) {
		this.context = context;
		// A null or empty configured font path falls back to the kitabooread.ttf asset name.
		String fontPath = Utils.getFontFilePath();
		if (fontPath == null || fontPath.isEmpty()) {
			mTypeFace = Typefaces.get(context, "kitabooread.ttf");
		} else {
			mTypeFace = Typefaces.get(context, fontPath);
		}
	}

	@Override
    public int getGroupCount() {
        return pairedList.size();
    }

	@Override
    public int getChildrenCount(int groupPosition) {
		BookmarkHighlightPair bookHighlightPair = pairedList.get(groupPosition);
		// Counts one child per highlight plus one for a bookmark: a bookmark and three highlights
		// give 4, and no bookmark with a null highlight list gives 0.
		int size = 0;
		if (bookHighlightPair.getHighlights() != null) {
			size += bookHighlightPair.getHighlights().size();
		}

		if (bookHighlightPair.getBookmark() != null) {
			size++;
		}
		return size;
    }

	@Override
    public Object getGroup(int groupPosition) {
        return pairedList.get(groupPosition);
    }

	@Override
    public Object getChild(int groupPosition, int childPosition) {
		BookmarkHighlightPair bookHighlightPair = pairedList
				.get(groupPosition);
		BookMarkVO bookMark = bookHighlightPair.getBookmark();
		List<HighlightVO> listHighlights = bookHighlightPair.getHighlights();
		Object obj = null;
		// The bookmark, when present, is the first child; highlights follow it.
		if (bookMark != null) {
			if (childPosition == 0) {
				obj = bookMark;
				return obj;
			}
			// With a bookmark, position p maps to highlight p - 1: with a bookmark and three
			// highlights, position 3 reads highlight index 2 and position 4 returns null.
			if (listHighlights == null
					|| (childPosition - 1) >= listHighlights.size()) {
				return null;
			}
			obj = listHighlights.get(childPosition - 1);
		} else {
			// Without a bookmark, positions map straight to highlight indexes; a null list or an
			// out-of-range position returns null instead of throwing.
			if (listHighlights == null
					|| (childPosition) >= listHighlights.size()) {
				return null;
			}
			obj = listHighlights.get(childPosition);
		}

		return obj;
    }

	@Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

	@Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

	@Override
    public boolean hasStableIds() {
        return true;
    }

	@Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		String folioID = null;
		String chapterName = null;
		// Bookmark data wins over highlights; a group with no bookmark must hold at least one
		// highlight, because index 0 is read without a check.
		if (pairedList.get(groupPosition).getBookmark() != null) {
			folioID = pairedList.get(groupPosition).getBookmark().getFolioID();
		} else {
			folioID = pairedList.get(groupPosition).getHighlights().get(0)
					.getFolioID();
		}

		if (pairedList.get(groupPosition).getBookmark() != null) {
			chapterName = pairedList.get(groupPosition).getBookmark()
					.getChaptername();
		} else {
			chapterName = pairedList.get(groupPosition).getHighlights().get(0)
					.getChapterName();
		}

		// Reuses the recycled row when given one; otherwise it inflates a new row without
		// attaching it to the parent.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.bookmark_highlight_group_view, null);
		}
		TextView chapter_title = (TextView) convertView
				.findViewById(R.id.chapter_title);
		if (chapterName != null && !chapterName.isEmpty()) {
			chapter_title.setText(chapterName);
		} else {
			chapter_title.setText("Chapter");
		}
		TextView page_id = (TextView) convertView.findViewById(R.id.page_id);
		// The page label string is joined directly to the folio ID with no separator added.
		page_id.setText(context.getResources().getString(
				R.string.bookmark_page_label)
				+ folioID);

		TextView expandableIcon = (TextView) convertView
				.findViewById(R.id.expandableIcon);

		expandableIcon.setTypeface(mTypeFace);
		expandableIcon.setRotation(90);
		expandableIcon.setText(PlayerUIConstants.BD_RESOURCES_ARROW_IC_TEXT);

		// Collapsed rows keep the arrow at 90 degrees, and expanded rows turn it to 270 so it
		// points the opposite way.
		if (isExpanded) {
			expandableIcon.setRotation(180 + 90);
		} else {
			expandableIcon.setRotation(90);
		}
		return convertView;
	}

	@Override
    public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		String chapterID = "";
		String text = "";
		String date = "";
		String type = "";
		String color = "";
		String icon = "";
		// When getChild returns null for an out-of-range position, every field keeps its empty
		// default and the row shows blank text.
		Object obj = getChild(groupPosition, childPosition);

		if (obj instanceof BookMarkVO) {
			BookMarkVO bookmark = (BookMarkVO) obj;
			chapterID = bookmark.getFolioID();
			text = bookmark.getBookmarkTitle();
			date = bookmark.getDateTime();
			color = bookmark.getBookmarkColor();
			type = "MARCADOR";
			icon = "s";
		} else if (obj instanceof HighlightVO) {
			HighlightVO highlight = (HighlightVO) obj;
			chapterID = highlight.getFolioID();
			text = highlight.getHighlightedText();
			date = highlight.getDateTime();
			color = highlight.getColor();
			type = "DESTAQUE";
			icon = "e";
		}

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.bookmark_highlight_item_view, null);
		}

		TextView ugcIcon = (TextView) convertView.findViewById(R.id.ugc_icon);
		ugcIcon.setTypeface(mTypeFace);
		ugcIcon.setText(icon);
		ugcIcon.setAllCaps(false);

		TextView ugcType = (TextView) convertView.findViewById(R.id.ugc_type);
		ugcType.setText(type);
		ugcType.setAllCaps(true);

		TextView ugcText = (TextView) convertView.findViewById(R.id.ugc_text);
		if (!text.isEmpty()) {
			ugcText.setText(text);
		} else {
			ugcText.setText("");
		}

		TextView ugcPageID = (TextView) convertView
				.findViewById(R.id.ugc_pageID);

		if (!chapterID.isEmpty()) {
			ugcPageID.setText("Página: " + chapterID);
		} else {
			ugcPageID.setText("");
		}

		TextView time = (TextView) convertView.findViewById(R.id.time);
		if (!date.isEmpty()) {
			// Non-empty date strings go through the shared date helper together with the
			// yyyy-MM-dd HH:mm pattern.
			time.setText(com.rentalio.customui.iconify.Utils.getDateInLocalFormat(
					date, "yyyy-MM-dd HH:mm"));
		} else {
			time.setText("");
		}

		View ugcColor = (View) convertView.findViewById(R.id.ugc_color);
		// Color.parseColor throws on strings it cannot read, and any exception here falls back to
		// the fixed #E94E87 colour.
		try {
			ugcColor.setBackgroundColor(Color.parseColor(color));
		} catch (Exception e) {
			ugcColor.setBackgroundColor(Color.parseColor("#E94E87"));
		}
		return convertView;
	}

	@Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

	/**
	 * Replaces the list without notifying observers, so rows already shown are not refreshed;
	 * updateList replaces the list and calls notifyDataSetChanged.
	 */
	public void setData(List<BookmarkHighlightPair> pairedList) {
		this.pairedList = pairedList;
	}

	public void updateList(ArrayList<BookmarkHighlightPair> pairedList) {
		this.pairedList = pairedList;
		notifyDataSetChanged();
	}
}
