/*
 * No-op scale detector: it accepts every touch event but never reports a scale in progress. Every
 * focus, span, difference, factor and time value reads as zero, so callers see no pinch gesture.
 */
package com.pelviza.android.bc;

import android.view.MotionEvent;

class DummyScaleGestureDetector implements IBCScaleGestureDetector {

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean isInProgress() {
		return false;
	}

	@Override
	public float getFocusX() {
		return 0;
	}

	@Override
	public float getFocusY() {
		return 0;
	}

	@Override
	public float getCurrentSpan() {
		return 0;
	}

	@Override
	public float getCurrentDiffX() {
		return 0;
	}

	@Override
	public float getCurrentDiffY() {
		return 0;
	}

	@Override
	public float getPreviousSpan() {
		return 0;
	}

	@Override
	public float getScaleFactor() {
		return 0;
	}

	@Override
	public long getTimeDelta() {
		return 0;
	}

	@Override
	public long getEventTime() {
		return 0;
	}
}
