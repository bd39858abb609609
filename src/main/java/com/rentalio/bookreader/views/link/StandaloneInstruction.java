/*
 * Shows a text instruction inside a caller-supplied PopupWindow anchored to a link view. buildView
 * inflates the layout and fills in the text, and setPopupWindow and setPosition show the popup
 * below the anchor. setLinkView registers a receiver that dismisses the popup on a
 * configuration-change broadcast or one whose action equals the CATEGORY_HOME string. destroy
 * dismisses the popup and unregisters the receiver, so setLinkView must have run first, because
 * unregistering a receiver that was never registered throws IllegalArgumentException.
 */
package com.rentalio.bookreader.views.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentalio.commons.interfaces.IDestroyable;
import com.rentalio.epubreader.R;

public class StandaloneInstruction implements IDestroyable {

	private TextView instructionTextView;
	private String text;
	private View view;
	private View linkView;
	private Context context;
	private PopupWindow popupWindow;

	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both branches dismiss, so either matching action closes the popup; a popup window
			// must already be set when the broadcast arrives.
			if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				popupWindow.dismiss();
			} else if (intent.getAction()
					.equalsIgnoreCase(Intent.CATEGORY_HOME)) {
				popupWindow.dismiss();
			}
		}
	};

	public StandaloneInstruction(Context context, String text) {
		this.context = context;
		this.text = text;
	}

	public void buildView(int layout) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent means the root element's layout parameters are not applied.
		view = layoutInflater.inflate(layout, null);

		instructionTextView = (TextView) view
				.findViewById(R.id.instructionText);
		instructionTextView.setText(this.text);
	}

	@Override
	public void destroy() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		context.unregisterReceiver(closeReceiver);
	}

	public View getLinkView() {
		return linkView;
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public View getView() {
		return view;
	}

	public void setLinkView(View linkView) {
		this.linkView = linkView;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		filter.addAction(Intent.CATEGORY_HOME);
		// RECEIVER_NOT_EXPORTED blocks broadcasts from other apps, while system broadcasts such as
		// configuration changes are still delivered.
		context.registerReceiver(closeReceiver, filter,
				Context.RECEIVER_NOT_EXPORTED);
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	public void setPosition(View linkView) {
		// Anchors the popup below the given view; setPopupWindow must have been called first.
		this.popupWindow.showAsDropDown(linkView);
	}

}
