/*
 * Reports the memory class straight from the given ActivityManager's getMemoryClass.
 */
package com.pelviza.android.bc;

import android.app.ActivityManager;

public class BCActivityManagerV5 implements IBCActivityManager {
    @Override
    public int getMemoryClass(ActivityManager activityManager) {
        return activityManager.getMemoryClass();
    }
}
