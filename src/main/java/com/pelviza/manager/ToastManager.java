/*
 * Shows centered toasts on the current top activity through one shared Toast, reusing it by
 * swapping text and duration and cancelling it after a chosen delay. Each show method returns
 * silently when there is no top activity, and each one that uses the shared toast goes through
 * closeDelay, which drops any pending cancel before posting a new one, so the latest message
 * decides when the toast disappears. When VersionsUtils.ApiGreater30() is true, a repeated long
 * text message instead shows a separate custom-view toast.
 */
package com.pelviza.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviza.utils.VersionsUtils;
import com.pelviza.vegarena.R;

/**
 * 自定义一个Toast,方便修改提示框显示,单例模式
 *
 */

public class ToastManager {
    /**
     * Created on the first show with that moment's top activity and kept afterwards, so later
     * toasts reuse that activity's context.
     */
    private static Toast toast;

    /**
     * Created when the class loads, so it binds to that thread's looper; the class must first be
     * used on a thread with a looper, such as the main thread.
     */
    private static Handler handler = new Handler();

    private ToastManager() {
    }

    public static void showShortToast(String msg) {
        Activity contextActivity = LocalActivityMgr.getInstance().getTopActivity();
        if (contextActivity == null)  {
            Log.e("cldmind","showShortToast: activity is null");
            return;
        }

        if (toast == null) {
            toast = Toast.makeText(contextActivity, msg, Toast.LENGTH_SHORT);
        }else {
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(msg);
        }
        // Gravity is set on every show so a toast fresh from makeText is centered too.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // Cancels after 1500 ms; a later show resets this timer to its own delay.
        closeDelay(1500);
    }

    public static void showShortToast(int strResId) {
        Activity contextActivity = LocalActivityMgr.getInstance().getTopActivity();
        if (contextActivity == null) return;

        if (toast == null) {
            toast = Toast.makeText(contextActivity, strResId, Toast.LENGTH_SHORT);
        }else {
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(strResId);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        closeDelay(1500);
    }

    public static void showLongToast(String msg) {
         Activity  contextActivity = LocalActivityMgr.getInstance().getTopActivity();
        if (contextActivity == null) return;
        if (toast == null) {
            toast = Toast.makeText(contextActivity, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            closeDelay(5000);
        }else {
            // Only reached once the shared toast exists, so a first long message always uses the
            // shared toast.
            if (VersionsUtils.ApiGreater30()) {
                // The custom toast is separate from the shared one, so no closeDelay is posted and
                // it stays for the full long duration.
                screenCenterShow(contextActivity,msg);
            }else {
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setText(msg);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                closeDelay(5000);
            }
        }
    }

    static void screenCenterShow(Context context,String message){
        //屏幕正中间显示
        Toast t = new Toast(context);
        // The layout must contain a TextView with id tv_toast_msg, or setText below fails on null.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_info_center_show_layout,null);
        TextView tv = view.findViewById(R.id.tv_toast_msg);
        tv.setText(message);
        t.setView(view);
        t.setGravity(Gravity.CENTER,0,0);
        t.setDuration(Toast.LENGTH_LONG);
        t.show();
    }


    /**
     * Like the other long toasts but cancelled after the caller's time in ms; a time beyond the
     * long duration does not keep the toast up longer.
     */
    public static void showLongToast(String msg, int time) {
        Activity  contextActivity = LocalActivityMgr.getInstance().getTopActivity();
        if (contextActivity == null) return;
        if (toast == null) {
            toast = Toast.makeText(contextActivity, msg, Toast.LENGTH_LONG);
        }else {
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setText(msg);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        closeDelay(time);
    }

    public static void showLongToast(int strResId) {
        Activity  contextActivity = LocalActivityMgr.getInstance().getTopActivity();
        if (contextActivity == null) return;
        if (toast == null) {
            toast = Toast.makeText(contextActivity, strResId, Toast.LENGTH_LONG);
        }else {
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setText(strResId);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // Resource messages are cancelled after 2500 ms, unlike 5000 ms for long text messages.
        closeDelay(2500);
    }

    private static void closeDelay(long time) {
        // drop any pending cancel from an earlier toast
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Guards the case where no toast has been created yet.
                if (toast != null){
                    toast.cancel();
                }
            }
        },time);
    }

}
