/*
 * newInstance builds the whole view tree when the popup is constructed, so the shown text and the
 * set of entries come from the link as it was then. Each entry's click handler builds a new LinkVO
 * from the type and path it captured, dismisses the popup and only then calls the listener, if one
 * is set. setListener therefore works any time before a tap.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.epubreader.R;

/**
 * Popup of a glossary link: the term, its meaning, and one entry for each of the term's audio,
 * video, image and web page. Tapping an entry closes the popup and hands a link of that type and
 * path to the listener, which opens it like any other link.
 */
public class GlossaryViewPopUpWindow extends PopupWindow {

	private final Context context;
	private final LinkVO glossaryLink;
	private OnGlossarySubItemClick listener;

	private GlossaryViewPopUpWindow(Context context, LinkVO glossaryLink) {
		super(context);
		this.context = context;
		this.glossaryLink = glossaryLink;
		setWidth((int) context.getResources().getDimension(R.dimen.pop_width));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and touchable outside, so a tap outside the popup or the back key dismisses
		// it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// buildContent reads context and glossaryLink, so it must run after both fields are set.
		setContentView(buildContent());
	}

	public static GlossaryViewPopUpWindow newInstance(Context context, LinkVO glossaryLink) {
		return new GlossaryViewPopUpWindow(context, glossaryLink);
	}

	public void setListener(OnGlossarySubItemClick listener) {
		this.listener = listener;
	}

	private LinearLayout buildContent() {
		int padding = dp(12);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(padding, padding, padding, padding);

		TextView term = new TextView(context);
		term.setText(glossaryLink.getKeyword());
		term.setTypeface(Typeface.DEFAULT_BOLD);
		term.setTextColor(Color.BLACK);
		term.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		content.addView(term);

		TextView meaning = new TextView(context);
		meaning.setText(glossaryLink.getDescription());
		meaning.setTextColor(Color.DKGRAY);
		meaning.setPadding(0, dp(6), 0, dp(6));
		content.addView(meaning);

		LinearLayout items = new LinearLayout(context);
		items.setOrientation(LinearLayout.HORIZONTAL);
		addItem(items, R.string.glossary_item_audio, LinkVO.LinkType.AUDIO, glossaryLink.getGlossaryAudioPath());
		addItem(items, R.string.glossary_item_video, LinkVO.LinkType.VIDEO, glossaryLink.getGlossaryVideoPath());
		addItem(items, R.string.glossary_item_image, LinkVO.LinkType.IMAGE, glossaryLink.getGlossaryImagePath());
		addItem(items, R.string.glossary_item_web, LinkVO.LinkType.WEB_ADDRESSES, glossaryLink.getGlossaryUrlPath());
		// The entry row is added only when at least one path is set, so a term with no media shows
		// just the term and its meaning.
		if (items.getChildCount() > 0) {
			content.addView(items);
		}
		return content;
	}

	/**
	 * Adds an entry for a glossary path that is set; the link it hands on keeps the glossary link's
	 * id, page, folio and box.
	 */
	private void addItem(LinearLayout items, int labelId, final LinkVO.LinkType type, final String path) {
		// Null, empty or whitespace-only paths add no entry; a path of "  " trims to empty and is
		// skipped.
		if (path == null || path.trim().isEmpty()) {
			return;
		}
		TextView item = new TextView(context);
		item.setText(labelId);
		item.setTextColor(context.getResources().getColor(R.color.kitaboo_main_color));
		item.setGravity(Gravity.CENTER);
		item.setPadding(0, dp(8), dp(16), dp(8));
		item.setOnClickListener(v -> {
			// Built on each tap, so the listener always gets a new LinkVO and never the glossary
			// link itself.
			LinkVO itemLink = new LinkVO();
			itemLink.setUrl(path);
			itemLink.setType(type.toString());
			itemLink.setLinkID(glossaryLink.getLinkID());
			itemLink.setPageID(glossaryLink.getPageID());
			itemLink.setFolioID(glossaryLink.getFolioID());
			itemLink.setBox(glossaryLink.getBox());
			itemLink.setTooltip(glossaryLink.getKeyword());
			// Dismissed before the listener runs, so the listener can open another window while
			// this popup is already gone.
			dismiss();
			if (listener != null) {
				listener.onGlossaryItemClick(itemLink);
			}
		});
		items.addView(item);
	}

	private int dp(int value) {
		// Converts dp to pixels at the current density and the cast truncates: 12 dp at density
		// 2.625 is 31.5, which gives 31 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
