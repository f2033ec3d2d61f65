/*
 * Fallback pointer counter that always reports one pointer, ignoring the event.
 */
package com.pelviza.android.bc;

import android.view.MotionEvent;

class BCMotionEvent4 implements IBCMotionEvent {
	@Override
	public int getPointerCount(MotionEvent motionEvent) {
		return 1;
	}
}
