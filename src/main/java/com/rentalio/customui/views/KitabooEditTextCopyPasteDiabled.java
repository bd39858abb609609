/*
 * An edit text whose constructors each install one callback that refuses every action mode, and
 * each switch off long-press. onTextContextMenuItem drops copy, cut and paste commands that still
 * arrive by another route and passes all other commands to the base class.
 */
package com.rentalio.customui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Note text field in which text can be typed but not copied, cut or pasted: the selection and
 * insertion menus never open and the clipboard items are refused.
 */
public class KitabooEditTextCopyPasteDiabled extends AppCompatEditText {

	public KitabooEditTextCopyPasteDiabled(Context context) {
		super(context);
		blockClipboardMenus();
	}

	public KitabooEditTextCopyPasteDiabled(Context context, AttributeSet attrs) {
		super(context, attrs);
		blockClipboardMenus();
	}

	public KitabooEditTextCopyPasteDiabled(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		blockClipboardMenus();
	}

	private void blockClipboardMenus() {
		ActionMode.Callback noMenu = new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Returning false cancels the action mode, so no floating menu is shown.
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		};
		setCustomSelectionActionModeCallback(noMenu);
		// The one callback covers both the selection menu and the menu of the insertion handle.
		setCustomInsertionActionModeCallback(noMenu);
		setLongClickable(false);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.copy || id == android.R.id.cut || id == android.R.id.paste
				|| id == android.R.id.pasteAsPlainText) {
			// Reports the command as unhandled, so nothing is copied or pasted.
			return false;
		}
		// Other commands, such as select all, behave as usual.
		return super.onTextContextMenuItem(id);
	}
}
