/*
 * Callback for in-app messages, invoked on the main thread by StoneMessageCenter for every message
 * it dispatches.
 */
package com.pelviza.msg;

public interface StoneMessageReceiver {
    void onReceiveMessage(StoneMessage message);
}
