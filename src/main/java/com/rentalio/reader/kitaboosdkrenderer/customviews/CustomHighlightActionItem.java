/*
 * Subclasses HighlightActionItem with five constructors that pass the item ID, title, icon and
 * enabled flag straight to the matching superclass constructor and add nothing else.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.graphics.drawable.Drawable;

import com.rentalio.customui.popup.HighlightActionItem;

public class CustomHighlightActionItem extends HighlightActionItem {

	public CustomHighlightActionItem(int mItemId, Drawable icon,	boolean isEnabled) {
		super(mItemId, icon, isEnabled);
	}

	public CustomHighlightActionItem(int mItemId, Drawable icon) {
		super(mItemId, icon);
	}

	public CustomHighlightActionItem(int mItemId, String title, Drawable icon,
			boolean isEnabled) {
		super(mItemId, title, icon, isEnabled);
	}

	public CustomHighlightActionItem(int mItemId, String title, boolean isEnabled) {
		super(mItemId, title, isEnabled);
	}

	public CustomHighlightActionItem(int mItemId, String title) {
		super(mItemId, title);
	}
	
}
