/*
 * Reads screen sizes from display metrics, converts dp to pixels and, from API 29, opts a strip of
 * the window out of system edge gestures.
 */
package com.pelviza.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.Collections;

public class ScreenUtils {

    /**
     * This is the app's usable area, which can leave out system bars; getHeightWith uses real
     * metrics for the full panel.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // 设备真实分辨率 "高*宽"
    public static String getHeightWith(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels + "*" + metrics.widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 整个窗口宽度排除系统边缘手势(Android 10 起),避免侧滑返回打断操作
     */
    public static void updateGestureExclusion(Activity activity, int windowWidth) {
        if (Build.VERSION.SDK_INT >= 29) {
            View decor = activity.getWindow().getDecorView();
            // The rectangle uses the decor view's height at call time, so it has to be set again
            // after the window is resized.
            decor.setSystemGestureExclusionRects(Collections.singletonList(new Rect(0, 0, windowWidth, decor.getHeight())));
        }
    }
}
