/*
 * Builds on the context, dialog and contentView it inherits from HighlightPopupWindow.
 * setAlertLayout must run first, because findViewById, show and the protractor measurement all
 * read contentView. show turns a rect into an anchor point, and dismiss closes both the popup and
 * its dialog.
 */
package com.rentalio.customui.bookreaderview;

import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;

import com.rentalio.customui.popup.HighlightPopupWindow;

/**
 * Small popup of the fixed-layout reader (delete choice, protractor delete) shown in the
 * transparent dialog at a point of the page. The caller sets its layout, then finds the layout's
 * views and shows it at the touched point.
 */
public class QuickAction extends HighlightPopupWindow {
	private boolean protractorActive;

	public QuickAction(Context context) {
		super(context);
	}

	/**
	 * Inflates the layout as the content of the popup's dialog.
	 */
	public void setAlertLayout(int layout) {
		// With a null parent, the layout parameters of the layout's root are not applied.
		contentView = LayoutInflater.from(context).inflate(layout, null);
		dialog.setContentView(contentView);
	}

	public android.app.Dialog getDialog() {
		return dialog;
	}

	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	/**
	 * While a protractor is active the popup is put above the point, so it does not cover the
	 * protractor being touched.
	 */
	public void setProtractorActive(boolean protractorActive) {
		this.protractorActive = protractorActive;
	}

	/**
	 * Shows the popup with its top-left corner at the rect's left and top (or, with a protractor
	 * active, with its bottom-left corner there).
	 */
	public void show(RectF anchor) {
		int y = (int) anchor.top;
		if (protractorActive) {
			contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// E.g. a top of 300 and a measured height of 120 give y 180. A height above 300 is
			// clamped to 0, so y never goes negative.
			y = Math.max(0, y - contentView.getMeasuredHeight());
		}
		setAnchor((int) anchor.left, y);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The dialog may already be closed, so it is dismissed only while it is showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * A quick action holds no text selection.
	 */
	@Override
	public void clearHighlightSelection() {
	}
}
