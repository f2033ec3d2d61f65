/*
 * Wraps an id and an optional param in a StoneMessage and posts it to the main looper, where
 * StoneMessageCenter hands it to the registered receivers; the call returns at once, so receivers
 * run later, on the main thread, whatever thread sent it.
 */
package com.pelviza.msg;

import android.os.Handler;
import android.os.Looper;

/**
 * 发送应用内消息,在主线程分发给 StoneMessageCenter 的接收器
 */
public class MessageSender {

    public static void sendMessage(String messageId) {
        sendMessage(messageId, null);
    }

    public static void sendMessage(String messageId, Object param) {
        final StoneMessage message = new StoneMessage(messageId, param);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                StoneMessageCenter.getInstance().dispatch(message);
            }
        });
    }
}
