/*
 * A VideoView that feeds every touch into a GestureDetector and passes its single-tap and
 * double-tap results on to each registered VplayerListeners. All three constructors run the same
 * init, so the detector exists whether the view is built in code or inflated.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.rentalio.bookreader.listener.VplayerListeners;

import java.util.ArrayList;

/**
 * Video surface of the link video player (mediaplayercomponents): a VideoView that tells its tap
 * listeners about single and double taps.
 */
public class VideoPlayer extends VideoView {

	/**
	 * Listeners are never removed, and one added twice is called twice.
	 */
	private final ArrayList<VplayerListeners> tapListeners = new ArrayList<>();
	private GestureDetector gestureDetector;

	public VideoPlayer(Context context) {
		super(context);
		init(context);
	}

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Iterating a copy lets a listener add another listener during the callback
				// without a ConcurrentModificationException.
				for (VplayerListeners listener : new ArrayList<>(tapListeners)) {
					listener.singleTapListener(e);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				for (VplayerListeners listener : new ArrayList<>(tapListeners)) {
					listener.DoubleTapListener(e);
				}
				return true;
			}
		});
	}

	public void addTapListener(VplayerListeners listener) {
		tapListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		// Always consumes the event, so VideoView's own touch handling, such as toggling its media
		// controller, never runs.
		return true;
	}
}
