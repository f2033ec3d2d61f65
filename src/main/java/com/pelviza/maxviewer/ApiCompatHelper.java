/*
 * Thin static wrappers that each make one platform call on the object passed in and return its
 * result, if any. The calls cover a color lookup from an activity, broadcast receiver registration
 * with flags, the display-cutout mode on window layout parameters, and gesture-exclusion
 * rectangles on a layout view.
 */
package com.pelviza.maxviewer;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.view.WindowManager;

import com.pelviza.activity.RemoteTvActivity;
import com.pelviza.activity.ScanActivity;
import com.pelviza.view.ParentRelativeLayout;

import java.util.List;

public final class ApiCompatHelper {

    public static int colorOf(ScanActivity act, int res) {
        return act.getColor(res);
    }

    /**
     * The flags value is passed through unchanged, and the activity's registerReceiver result is
     * returned as is.
     */
    public static Intent registerReceiverWithFlags(RemoteTvActivity act, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return act.registerReceiver(receiver, filter, flags);
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams lp, int layoutInDisplayCutoutMode) {
        lp.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

    public static void setSystemGestureExclusionRects(ParentRelativeLayout layer, List<Rect> exclusionRects) {
        layer.setSystemGestureExclusionRects(exclusionRects);
    }
}
