/*
 * Version helpers: reads the installed app's versionName, compares a local dotted version string
 * with a server one to decide whether an update is needed, and tests the device API level.
 */
package com.pelviza.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.pelviza.manager.LogUtils;

public class VersionsUtils {

    /**
     * 获取当前app版本号
     * @param context
     * @return
     */
    public static String getVersions(Context context) {
        // Stays null if the package lookup fails.
        String versions = null;
        try {
            versions = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versions;
    }


    /**
     * 检查更新
     *
     * @param curVersion 当前版本号
     * @param serVersion 服务器最新版本号
     */
    public static boolean versionUpdateCheck(String curVersion, String serVersion) {
        if (LogUtils.isDebug) {
            Log.v("VersionsUtils", "curVersion = " + curVersion + "; serVersion = " + serVersion);
        }
        boolean needUpdate = false;
        boolean isEvenUpdate = false;

        // If either version is null, no update is reported.
        if (curVersion != null && serVersion != null) {
            // Peels matching leading segments while both strings still contain a dot, and the
            // first differing segment decides. For example, "1.2.3" vs "1.3.0": "1" matches,
            // leaving "2.3" and "3.0"; then 2 < 3 returns true.
            while (true) {
                int num1 = 0;
                int num2 = 0;
                if ((curVersion.indexOf(".") != -1)
                        && (serVersion.indexOf(".") != -1)) {
                    num1 = curVersion.indexOf(".");
                    num2 = serVersion.indexOf(".");
                } else {
                    break;
                }

                String s1 = curVersion.substring(0, num1);
                String s2 = serVersion.substring(0, num2);
                if (LogUtils.isDebug) {
                    Log.v("VersionsUtils", "1=" + s1 + " 2=" + s2);
                }

                if (!s1.equalsIgnoreCase(s2)) {
                    // A non-numeric segment makes parseInt throw NumberFormatException.
                    if (Integer.parseInt(s1) < Integer.parseInt(s2)) {
                        needUpdate = true;
                    } else {
                        needUpdate = false;
                    }
                    return needUpdate;
                } else {
                    curVersion = curVersion.substring(num1 + 1);
                    serVersion = serVersion.substring(num2 + 1);
                    isEvenUpdate = true;
                }
            }

            // Reached once either string has no dot left; if no segment ever matched (e.g. "2" vs
            // "3"), the result stays false.
            if (isEvenUpdate) {
                if (!curVersion.equalsIgnoreCase(serVersion)) {
                    String c = curVersion.split("\\.")[0];
                    String s = serVersion.split("\\.")[0];
                    if (c.equalsIgnoreCase(s)) {
                        // Equal leading remainders fall back to length: "1.2" vs "1.2.1" leaves
                        // "2" and "2.1", lengths 1 < 3, so true.
                        needUpdate = serVersion.length() > curVersion.length();
                    } else {
                        // For example, "1.9" vs "1.10" leaves "9" and "10"; 9 < 10 gives true.
                        needUpdate = Integer.parseInt(c) < Integer.parseInt(s);
                    }
                }
            }
        }
        return needUpdate;
    }

    /**
     * True from API 26 (Android 8.0) upward.
     */
    public static boolean ApiGreaterEight(){
        if (Build.VERSION.SDK_INT >= 26) {
            return true;
        }else{
            return false;
        }
    }

    public static boolean ApiGreater30() {
        // True from API 29 upward.
        if (Build.VERSION.SDK_INT >= 29) {
            Log.v("VersionsUtils", "版本号 》11 " + Build.VERSION.SDK_INT);
            return true;
        }else{
            return false;
        }
    }
}
