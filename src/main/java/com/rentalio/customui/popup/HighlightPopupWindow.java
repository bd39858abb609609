/*
 * Base for highlight popups; it owns a PopupWindow and a transparent-themed Dialog and tracks the
 * popup's measured width. Subclasses supply content through setContentView and call
 * setupPopupWindow before each show. That method reapplies wrap-content sizing, a transparent
 * background and outside-touch dismissal, and records the width once after the next layout while
 * it is still 0.
 */
package com.rentalio.customui.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.rentalio.epubreader.R;

public abstract class HighlightPopupWindow {

	protected WindowManager windowManager;
	protected PopupWindow popupWindow;
	protected View contentView;
	protected Context context;
	protected Dialog dialog;
	protected Drawable background = null;
	/**
	 * 0 means not yet measured; it is set by the layout listener here, or by subclasses through
	 * setPopUpWidth.
	 */
	private int popUpWidth = 0;

	public HighlightPopupWindow(Context context) {
		this.context = context;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		popupWindow = new PopupWindow(this.context);
		// Touches outside the window dismiss it and are consumed; other touches pass on to the
		// content.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		// Separate from the popup; only setAnchor shows this dialog.
		dialog = new Dialog(context, R.style.DialogThemeTransparent);
		DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialogInterface) {
				

			}
		};

		dialog.setOnDismissListener(listener);

		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
	
	public abstract void clearHighlightSelection();

	public int getPopUpWidth() {
		return popUpWidth;
	}
	public boolean popupShowing() {
		return popupWindow.isShowing();
	}

	/**
	 * Places the dialog window at (xPos, yPos) measured from the top-left, then shows it.
	 */
	public void setAnchor(int xPos, int yPos) {
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		lp.x = xPos;
		lp.y = yPos;
		lp.gravity = Gravity.TOP | Gravity.LEFT;

		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

	public void setContentView(View root) {
		contentView = root;

		popupWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}
	
	public void setPopUpWidth(int popUpWidth) {
		this.popUpWidth = popUpWidth;
	}

	/**
	 * contentView must already be set through setContentView, or registering the layout listener
	 * throws.
	 */
	protected void setupPopupWindow() {
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setContentView(contentView);
		// The width is measured only once; after it is non-zero, later calls skip this listener.
		if(popUpWidth==0){
			contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					popUpWidth=contentView.getWidth();
				}
			});
		}
		
	}
}
