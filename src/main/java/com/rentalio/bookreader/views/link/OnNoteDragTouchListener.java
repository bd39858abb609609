/*
 * Moves a view by setting its x and y to the finger's raw screen position plus an offset taken at
 * touch-down, clamped so the view stays inside the container. The offsets are state shared between
 * the down and the move events, so moves rely on a down having come first. Every event is
 * consumed.
 */
package com.rentalio.bookreader.views.link;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags a note view with the finger inside its container, keeping it within the container's
 * bounds, and tells its listener when a drag starts and ends.
 */
public class OnNoteDragTouchListener implements View.OnTouchListener {

	/**
	 * Start and end of a drag; both get the dragged view.
	 */
	public interface OnDragActionListener {
		void onDragStart(View view);

		void onDragEnd(View view);
	}

	private final View viewToDrag;
	private final View container;
	private final OnDragActionListener listener;
	private float offsetX;
	private float offsetY;

	public OnNoteDragTouchListener(View viewToDrag, View container, OnDragActionListener listener) {
		this.viewToDrag = viewToDrag;
		this.container = container;
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The offset is taken in raw screen coordinates so the view keeps its grab point.
				// A view at x 100 touched at raw x 150 gets offset -50, and a move to raw x 200
				// then places it at 150.
				offsetX = viewToDrag.getX() - event.getRawX();
				offsetY = viewToDrag.getY() - event.getRawY();
				listener.onDragStart(viewToDrag);
				break;
			case MotionEvent.ACTION_MOVE:
				float x = event.getRawX() + offsetX;
				float y = event.getRawY() + offsetY;
				// The clamp range is 0 to container width minus view width. If the view is wider
				// than the container, that upper bound is negative and max pins the view to 0.
				x = Math.max(0, Math.min(x, container.getWidth() - viewToDrag.getWidth()));
				y = Math.max(0, Math.min(y, container.getHeight() - viewToDrag.getHeight()));
				viewToDrag.setX(x);
				viewToDrag.setY(y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				listener.onDragEnd(viewToDrag);
				break;
			default:
				break;
		}
		// Returning true claims the whole gesture, so later moves and the up arrive here. The
		// touched view's own onTouchEvent, and with it any click handling, does not run.
		return true;
	}
}
