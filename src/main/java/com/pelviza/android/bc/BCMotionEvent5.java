/*
 * Reads the pointer count directly from the MotionEvent, allowing multi-touch.
 */
package com.pelviza.android.bc;

import android.view.MotionEvent;

class BCMotionEvent5 implements IBCMotionEvent {
	@Override
	public int getPointerCount(MotionEvent motionEvent) {
		return motionEvent.getPointerCount();
	}
}
