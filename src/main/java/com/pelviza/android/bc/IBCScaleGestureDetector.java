package com.pelviza.android.bc;

import android.view.MotionEvent;

/**
 * A pinch detector fed with every touch event; it calls back an OnScaleGestureListener. The
 * readings are those of the gesture in progress: focus point, finger span, span deltas, scale
 * factor since the previous event and timing.
 */
public interface IBCScaleGestureDetector {
	/**
	 * Every touch event of the view must be passed in, so that lifts and cancels end the gesture.
	 */
	boolean onTouchEvent(MotionEvent ev);

	boolean isInProgress();

	float getFocusX();

	float getFocusY();

	float getCurrentSpan();

	/**
	 * Horizontal distance between the two fingers.
	 */
	float getCurrentDiffX();

	/**
	 * Vertical distance between the two fingers.
	 */
	float getCurrentDiffY();

	float getPreviousSpan();

	/**
	 * Current span over previous span; 1 means no change.
	 */
	float getScaleFactor();

	long getTimeDelta();

	long getEventTime();
}
