/*
 * A PopupWindow that carries one extra flag: whether its latest dismissal came from a
 * configuration change. The icon sets the flag before closing the popup and reads it later.
 */
package com.rentalio.customui.bookmark;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * The popup shown for a tapped bookmark icon. The icon closes it when the window or the
 * configuration changes, and says which one it was.
 */
public class BookmarkActionHandler extends PopupWindow {
	/**
	 * False until set, and never reset here.
	 */
	private boolean configChanged;

	public BookmarkActionHandler(Context context) {
		super(context);
	}

	/**
	 * true when the popup is closed because the configuration (orientation) changed, so it may be
	 * shown again afterwards.
	 */
	public void setConfigChanged(boolean configChanged) {
		this.configChanged = configChanged;
	}

	public boolean isConfigChanged() {
		return configChanged;
	}
}
