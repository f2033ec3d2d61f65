package com.pelviza.android.bc;

import android.view.View;

/**
 * The default implementation fires even when the view or global haptic settings are off.
 */
public interface IBCHaptic {
	/**
	 * Performs haptic feedback when a long press occurs on a view.
	 *
	 * @return see documentation of performHapticFeedback().
	 */
	boolean performLongPressHaptic(View view);
}
