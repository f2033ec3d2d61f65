/*
 * Callback that receives a tapped menu item's numeric code and context.
 */
package com.pelviza.floatwindow;

import android.content.Context;

public interface FloatBoolClickListener {
	void clickFloat(int type, Context context);
}
