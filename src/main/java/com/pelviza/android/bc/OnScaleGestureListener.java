/*
 * Callbacks for scale gestures; each receives the detector so it can query the current values.
 */
package com.pelviza.android.bc;

public interface OnScaleGestureListener {
	boolean onScaleBegin(IBCScaleGestureDetector detector);
	void onScaleEnd(IBCScaleGestureDetector detector);
	boolean onScale(IBCScaleGestureDetector detector);
}
