/*
 * Turns the system close-dialogs broadcast into a homePress callback on the TVDisconnectDesk set
 * through setInterface, but only when the broadcast's reason extra is "homekey"; until a listener
 * is set, or for any other action or reason, the broadcast is ignored.
 */
package com.pelviza.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelviza.Interface.TVDisconnectDesk;

/**
 * 监听 Home 键:系统关闭弹窗广播的 reason 为 homekey 时回调
 */
public class HomeKeyReceiver extends BroadcastReceiver {

    private TVDisconnectDesk tvDisconnectDesk;

    public void setInterface(TVDisconnectDesk tvDisconnectDesk) {
        this.tvDisconnectDesk = tvDisconnectDesk;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason")) && tvDisconnectDesk != null) {
            tvDisconnectDesk.homePress();
        }
    }
}
