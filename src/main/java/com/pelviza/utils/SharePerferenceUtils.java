/*
 * Singleton wrapper around one private SharedPreferences file, "cldData", storing the app's UI
 * flags and display settings. Each setter puts one key on a shared Editor and commits it at once.
 * Each getter reads the same key with a fallback, and most boolean flags fall back to true, so an
 * untouched install reads as first run, help shown, vibration on and so on. The file is opened
 * through MyApplication.getInstance(), so the first getInstance() call must come after the
 * application's onCreate.
 */
package com.pelviza.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelviza.vegarena.R;

/**
 * sp操作类
 */
public class SharePerferenceUtils {
    private String SHARE_NAME = "cldData"; //文件名
    /**
     * One Editor is reused by every setter; each commit writes everything pending on it.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    private static SharePerferenceUtils instance;

    public SharePerferenceUtils() {
        sp = MyApplication.getInstance().getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads racing
     * on first use from each building an instance.
     */
    public static SharePerferenceUtils getInstance() {
        if (instance == null) {
            synchronized (SharePerferenceUtils.class) {
                if (instance == null) {
                    instance = new SharePerferenceUtils();
                }
            }
        }
        return instance;
    }

    //设置是否第一次运行
    public void setIsFirst(boolean isfirst) {
        editor.putBoolean("first_run", isfirst);
        // commit() writes synchronously on the calling thread; its success result is discarded.
        editor.commit();
    }

    //判断是否第一次运行
    public boolean getisFirst() {
        return sp.getBoolean("first_run", true);
    }

    //设置首次是否显示帮助
    public void showHelp(boolean suo) {
        editor.putBoolean("show_help", suo);
        editor.commit();
    }

    //首次是否显示帮助
    public boolean getShowHelp() {
        return sp.getBoolean("show_help", true);
    }

    //设置是否询问一次跳转系统设置页面打开权限
    public void askPermission(boolean ask) {
        editor.putBoolean("ask_permission", ask);
        editor.commit();
    }

    //判断是否询问一次跳转系统设置页面打开权限
    public boolean isAskPermission() {
        return sp.getBoolean("ask_permission", true);
    }

    //判断是否显示手机号限制提示
    public boolean showPhoneTip() {
        return sp.getBoolean("show_phone_tip", true);
    }

    //设置是否显示手机号限制提示
    public void setShowPhoneTip(boolean istip) {
        editor.putBoolean("show_phone_tip", istip);
        editor.commit();
    }

    //获取震动标识
    public boolean getVibrateTag() {
        return sp.getBoolean("vibrate", true);
    }

    //设置震动标识
    public void setVibrateTag(boolean tag) {
        editor.putBoolean("vibrate", tag);
        editor.commit();
    }

    //获取震动标识
    public boolean getMKVibrateTag() {
        // Uses a separate key from "vibrate", so the two vibration switches are stored
        // independently.
        return sp.getBoolean("MouseKeyBoard", true);
    }

    //设置震动标识
    public void setMKVibrateTag(boolean tag) {
        editor.putBoolean("MouseKeyBoard", tag);
        editor.commit();
    }

    public String getTouchMode() {
        // Falls back to "touch" when no mode has been saved.
        return sp.getString("TouchMode", "touch");
    }

    public void setTouchMode(String mode) {
        editor.putString("TouchMode", mode);
        editor.commit();
    }

    public void setAutoKeyStyle(String style) {
        editor.putString("AutoKeyBoardStyle", style);
        editor.commit();
    }

    public String getDeskQuality(Context context) {
        // The fallback is read from resources on each call, so an unset value follows the current
        // locale's text.
        return sp.getString("DeskQuality", context.getString(R.string.automatic));
    }

    public void setDeskQuality(String config) {
        Log.e("SPutils", "setDeskQuality: config = " + config);
        editor.putString("DeskQuality", config);
        editor.commit();
    }

    public String getDeskFps() {
        return sp.getString("DeskFps", "1920*1080");
    }

    public void setDeskFps(String fps) {
        editor.putString("DeskFps", fps);
        editor.commit();
    }

    public String getAutoKeyStyle() {
        return sp.getString("AutoKeyBoardStyle", "3");
    }

    //设置是否显示手势引导
    public void setShowGesture(boolean ishow) {
        editor.putBoolean("showGestureIntrude", ishow);
        editor.commit();
    }

    //是否显示手势引导
    public boolean getShowGesture() {
        return sp.getBoolean("showGestureIntrude", true);
    }

    //设置是否显示首次安装提示
    public void setFirstInstallTip(boolean ishow) {
        // Keys are case-sensitive, so the getter below must use this exact spelling.
        editor.putBoolean("SHOW_First_install_TIP", ishow);
        editor.commit();
    }

    //是否显示首次安装提示
    public boolean isShowFirstInstallTip() {
        return sp.getBoolean("SHOW_First_install_TIP", true);
    }


}
