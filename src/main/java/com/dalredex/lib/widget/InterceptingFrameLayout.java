package com.dalredex.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Shows every touch to a gesture detector before the children get it. Only a gesture the
 * detector's listener reports as handled, such as a fling, is taken from the children; taps and
 * scrolls still reach them.
 */
public class InterceptingFrameLayout extends FrameLayout {
	private GestureDetector gestureDetector;

	public InterceptingFrameLayout(Context context) {
		super(context);
	}

	public InterceptingFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must be set before the first touch.
	 */
	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	/**
	 * A child that starts scrolling may disallow interception, after which the detector no longer
	 * sees that gesture.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once this returns true the children get ACTION_CANCEL, and the rest of the gesture goes
		// to this layout's own onTouchEvent instead of to them.
		return gestureDetector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
	}
}
