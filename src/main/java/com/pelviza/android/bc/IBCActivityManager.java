/*
 * Abstracts reading the per-app memory class, so fallback and platform-backed implementations can
 * differ.
 */
package com.pelviza.android.bc;

import android.app.ActivityManager;

public interface IBCActivityManager {
	 int getMemoryClass(ActivityManager activityManager);
}
