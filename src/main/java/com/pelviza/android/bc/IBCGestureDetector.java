/*
 * Abstracts how a GestureDetector is built from a context and a listener.
 */
package com.pelviza.android.bc;

import android.content.Context;
import android.view.GestureDetector;

public interface IBCGestureDetector {
	GestureDetector createGestureDetector(Context context, GestureDetector.OnGestureListener listener);
}
