/*
 * Describes one popup entry. All five constructors pass through the four-argument one, which fills
 * a missing title or icon with null and a missing enabled flag with true. The id is fixed, and
 * title, icon and enabled are set only there. Sticky, padding and the view can change later, the
 * view once the popup has built it.
 */
package com.rentalio.customui.popup;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One action of the highlight popup: its id, title and icon, whether it is enabled, whether the
 * popup stays open after it is tapped (sticky), an optional padding and the view the popup built
 * for it.
 */
public class HighlightActionItem {
	private final int actionId;
	private String title;
	private Drawable icon;
	/**
	 * Every constructor overwrites this initializer.
	 */
	private boolean enabled = true;
	private boolean sticky;
	private int[] padding;
	private View actionView;

	public HighlightActionItem(int actionId, String title, Drawable icon, boolean isEnabled) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
		this.enabled = isEnabled;
	}

	public HighlightActionItem(int actionId, Drawable icon, boolean isEnabled) {
		// An icon-only item, so the title stays null and enabled is as passed.
		this(actionId, null, icon, isEnabled);
	}

	public HighlightActionItem(int actionId, Drawable icon) {
		this(actionId, null, icon, true);
	}

	public HighlightActionItem(int actionId, String title, boolean isEnabled) {
		// A text-only item, so the icon stays null.
		this(actionId, title, null, isEnabled);
	}

	public HighlightActionItem(int actionId, String title) {
		this(actionId, title, null, true);
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	/**
	 * Left, top, right and bottom padding of the item's view; null keeps the layout's padding.
	 */
	public int[] getPadding() {
		return padding;
	}

	public void setPadding(int[] padding) {
		// Stores the array itself, not a copy, so later edits to it show through.
		this.padding = padding;
	}

	public View getActionView() {
		return actionView;
	}

	public void setActionView(View actionView) {
		this.actionView = actionView;
	}
}
