package com.pelviza.android.bc;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The platform ScaleGestureDetector behind IBCScaleGestureDetector (span X/Y need API 11). Quick
 * scale (double tap and slide) is turned off, so only a two-finger pinch reaches the listener.
 */
class BCScaleGestureDetector11 implements IBCScaleGestureDetector, ScaleGestureDetector.OnScaleGestureListener {
	private final ScaleGestureDetector detector;
	private final OnScaleGestureListener listener;

	BCScaleGestureDetector11(Context context, OnScaleGestureListener listener) {
		this.listener = listener;
		detector = new ScaleGestureDetector(context, this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			detector.setQuickScaleEnabled(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return detector.onTouchEvent(ev);
	}

	@Override
	public boolean isInProgress() {
		return detector.isInProgress();
	}

	@Override
	public float getFocusX() {
		return detector.getFocusX();
	}

	@Override
	public float getFocusY() {
		return detector.getFocusY();
	}

	@Override
	public float getCurrentSpan() {
		return detector.getCurrentSpan();
	}

	@Override
	public float getCurrentDiffX() {
		return detector.getCurrentSpanX();
	}

	@Override
	public float getCurrentDiffY() {
		return detector.getCurrentSpanY();
	}

	@Override
	public float getPreviousSpan() {
		return detector.getPreviousSpan();
	}

	@Override
	public float getScaleFactor() {
		return detector.getScaleFactor();
	}

	@Override
	public long getTimeDelta() {
		return detector.getTimeDelta();
	}

	@Override
	public long getEventTime() {
		return detector.getEventTime();
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector d) {
		return listener.onScaleBegin(this);
	}

	@Override
	public boolean onScale(ScaleGestureDetector d) {
		return listener.onScale(this);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector d) {
		listener.onScaleEnd(this);
	}
}
