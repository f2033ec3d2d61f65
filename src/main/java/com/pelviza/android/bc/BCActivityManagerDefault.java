/*
 * Fallback memory-class provider that ignores the given ActivityManager and reports a constant 16.
 */
package com.pelviza.android.bc;

import android.app.ActivityManager;

class BCActivityManagerDefault implements IBCActivityManager {
    @Override
    public int getMemoryClass(ActivityManager activityManager) {
        // fixed default memory class
        return 16;
    }
}
