package com.pelviza.android.bc;

import android.view.MotionEvent;

/**
 * Valid pointer indices run from 0 to the returned count minus 1.
 */
public interface IBCMotionEvent {
	/**
	 * Returns the number of pointers in the event; the fallback implementation supports only 1 touch.
	 */
	int getPointerCount(MotionEvent motionEvent);
}
