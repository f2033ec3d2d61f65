/*
 * Thin static wrappers over Android's Log that write under fixed tags, and that drop all but error
 * messages when isDebug is false.
 */
package com.pelviza.manager;

import android.util.Log;

import java.util.Date;

public class LogUtils {

    private LogUtils() {
    }

    public static boolean isWebsocket = true;

    /**
     * Checked at each call, so clearing it silences i, d, v and w at once.
     */
    public static boolean isDebug = true;
    private static final String TAG = "AppLog";

    public static void i(String msg) {
        if (isDebug)
            Log.i(TAG, msg);
    }
    /**
     * Logs under its own tag and whatever isDebug holds.
     */
    public static void e(String msg,Throwable throwable) {
            Log.e("err.msg", msg);
    }

    public static void e(String msg) {
            Log.e("err.msg", msg);
    }

    public static void d(String msg) {
        if (isDebug) {
            Date time = new Date(System.currentTimeMillis());
            //用于区分不同分隔线 这样可以定位
            StringBuilder sb = new StringBuilder("................");
            sb.append(time.toLocaleString());
            sb.append("...............");
            Log.d(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (isDebug)
            Log.v(TAG, msg);
    }

    public static void w(String msg) {
        if (isDebug)
            Log.w(TAG, msg);
    }
}
