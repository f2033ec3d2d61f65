package com.pelviza.android.bc;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The two-finger detector behind IBCScaleGestureDetector. Unlike the platform ScaleGestureDetector it
 * does not wait for the span to change: the gesture begins when the second finger lands, so a still
 * two-finger tap and a two-finger swipe reach the listener as well as a pinch. Every move while it is
 * in progress calls onScale; a finger lifting or the touch being cancelled ends it. As with the
 * platform detector, the previous span and time move on only when onScale returns true.
 */
class BCScaleGestureDetector11 implements IBCScaleGestureDetector {
	private final OnScaleGestureListener listener;
	private boolean inProgress;
	private float focusX, focusY, spanX, spanY, span, previousSpan;
	private long eventTime, previousTime;

	BCScaleGestureDetector11(Context context, OnScaleGestureListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the second finger landing begins a gesture. A third finger while one is
				// running starts nothing new.
				if (!inProgress && ev.getPointerCount() == 2) {
					read(ev);
					// At the start the previous span and time equal the current ones, so the first
					// onScale measures from where the fingers landed.
					previousSpan = span;
					previousTime = eventTime;
					// If onScaleBegin returns false, moves are ignored until a second finger lands
					// again.
					inProgress = listener.onScaleBegin(this);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (inProgress) {
					read(ev);
					if (listener.onScale(this)) {
						previousSpan = span;
						previousTime = eventTime;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			// Any finger lifting ends the gesture, even when two fingers stay down after a
			// three-finger touch.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (inProgress) {
					inProgress = false;
					listener.onScaleEnd(this);
				}
				break;
		}
		// Every event is reported as consumed.
		return true;
	}

	/**
	 * The focus is the fingers' average; the spans are twice their average distance from it, which for
	 * two fingers is the distance between them.
	 */
	private void read(MotionEvent ev) {
		int count = ev.getPointerCount();
		float sumX = 0, sumY = 0, devX = 0, devY = 0;
		for (int i = 0; i < count; i++) {
			sumX += ev.getX(i);
			sumY += ev.getY(i);
		}
		focusX = sumX / count;
		focusY = sumY / count;
		for (int i = 0; i < count; i++) {
			devX += Math.abs(ev.getX(i) - focusX);
			devY += Math.abs(ev.getY(i) - focusY);
		}
		// Fingers at (100, 50) and (300, 200) give focus (200, 125), spanX 200, spanY 150 and span
		// 250.
		spanX = devX / count * 2;
		spanY = devY / count * 2;
		span = (float) Math.hypot(spanX, spanY);
		eventTime = ev.getEventTime();
	}

	@Override
	public boolean isInProgress() {
		return inProgress;
	}

	@Override
	public float getFocusX() {
		return focusX;
	}

	@Override
	public float getFocusY() {
		return focusY;
	}

	@Override
	public float getCurrentSpan() {
		return span;
	}

	@Override
	public float getCurrentDiffX() {
		return spanX;
	}

	@Override
	public float getCurrentDiffY() {
		return spanY;
	}

	@Override
	public float getPreviousSpan() {
		return previousSpan;
	}

	@Override
	public float getScaleFactor() {
		// A previous span of 0, with both fingers on one point or before any gesture, gives 1
		// instead of a division by zero.
		return previousSpan > 0 ? span / previousSpan : 1;
	}

	@Override
	public long getTimeDelta() {
		return eventTime - previousTime;
	}

	@Override
	public long getEventTime() {
		return eventTime;
	}
}
