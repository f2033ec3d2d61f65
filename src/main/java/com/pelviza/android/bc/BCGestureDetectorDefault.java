/*
 * Creates a plain GestureDetector for the given context and listener, with no version-specific
 * handling.
 */
package com.pelviza.android.bc;

import android.content.Context;
import android.view.GestureDetector;

public class BCGestureDetectorDefault implements IBCGestureDetector {
    @Override
    public GestureDetector createGestureDetector(
    		Context context,
    		GestureDetector.OnGestureListener listener
    ) {
        return new GestureDetector(context, listener);
    }
}
