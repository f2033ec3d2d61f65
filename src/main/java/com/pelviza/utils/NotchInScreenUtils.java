/*
 * Decides whether the device screen has a notch or cutout. Below API 28 it answers false at once.
 * Otherwise it tries checks in turn and stops at the first that reports one: a Xiaomi system
 * property, Huawei and vivo ROM classes found by reflection, an OPPO feature flag, a framework
 * cutout resource string, and finally the platform DisplayCutout on the activity's window. Each
 * vendor check reaches the app through MyApplication.getInstance(), so the application must
 * already be created. Reflection failures are printed and counted as no notch.
 */
package com.pelviza.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 判断手机是否是刘海屏
 */
public class NotchInScreenUtils {
    private static final String TAG = "NotchInScreenUtils";

    public static boolean hasNotchInScreen(Activity activity) {
        Log.e(TAG, "hasNotchInScreen: 手机型号 =  " + Build.MANUFACTURER);
        if (Build.VERSION.SDK_INT < 28) {
            return false;
        }
        // Only the last check uses the activity; the others read device-wide state, so a null
        // activity can still yield true.
        return hasNotchAtXiaoMi() || hasNotchAtHuawei() || hasNotchAtOPPO() || hasNotchAtVivo() || hasNotchSamsung() || isOtherBrandHasNotch(activity);
    }

    public static boolean hasNotchAtOPPO() {
        return MyApplication.getInstance().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasNotchAtVivo() {
        boolean ret = false;
        if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
            try {
                // On a vivo build lacking this class or method, the exception is caught and ret
                // stays false.
                Class FtFeature = MyApplication.getInstance().getClassLoader().loadClass("android.util.FtFeature");
                Method get = FtFeature.getMethod("isFeatureSupport", int.class);
                ret = (boolean) get.invoke(FtFeature, 0x20);// 0x00000020
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private static boolean hasNotchSamsung() {
        try {
            Resources resources = MyApplication.getInstance().getResources();
            // This runs on every manufacturer; getIdentifier returns 0 when the framework has no
            // such resource, which leaves spec null and the result false.
            int resid = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = resid > 0 ? resources.getString(resid) : null;
            return spec != null && !StringUtils.isEmpty(spec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasNotchAtHuawei() {
        boolean ret = false;
        try {
            // No manufacturer check here: on other ROMs loadClass throws and the catch leaves ret
            // false.
            Class HwNotchSizeUtil = MyApplication.getInstance().getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean hasNotchAtXiaoMi() {
        // getInt yields 0 on non-Xiaomi devices or on failure, so only a property value of exactly
        // 1 counts.
        return getInt("ro.miui.notch") == 1;
    }

    public static int getInt(String key) {
        int ret = 0;
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            Log.e(TAG, "型号: 小米");
            try {
                @SuppressLint("PrivateApi")
                Class systemProperties = MyApplication.getInstance().getClassLoader().loadClass("android.os.SystemProperties");
                //参数类型
                Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                Method getInt = systemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = new Object[2];
                params[0] = new String(key);
                params[1] = new Integer(0);
                // The method is static, so the receiver passed to invoke is ignored; the second
                // argument is the default (0) returned when the property is unset.
                ret = (int) getInt.invoke(systemProperties, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 其他手机厂商刘海屏判断
     * @param activity
     * @return
     */
    private static boolean isOtherBrandHasNotch(Activity activity) {
        boolean notch = false;
        if (activity != null && activity.getWindow() != null) {
            View decorView = activity.getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                WindowInsets windowInsets = null;
                // getRootWindowInsets returns null while the decor view is not attached, so
                // calling this too early in the activity lifecycle gives false.
                windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    if (Build.VERSION.SDK_INT >= 28) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout != null) {
                            List<Rect> rects = displayCutout.getBoundingRects();
                            if (rects != null && rects.size() > 0) {
                                notch = true;
                            }
                        }
                    }
                }
            }
        }
        return notch;
    }
}
