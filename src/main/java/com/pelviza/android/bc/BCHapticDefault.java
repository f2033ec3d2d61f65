/*
 * Triggers long-press haptic feedback on the view even when the view or system settings turn it
 * off.
 */
package com.pelviza.android.bc;

import android.view.HapticFeedbackConstants;
import android.view.View;

class BCHapticDefault implements IBCHaptic {
	@Override
	public boolean performLongPressHaptic(View view) {
		return view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
				HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
	}
}
