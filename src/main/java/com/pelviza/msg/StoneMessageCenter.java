/*
 * Holds the receivers of in-app messages; registering the same receiver twice keeps a single
 * entry, and dispatch, called by MessageSender on the main thread, calls each receiver in
 * registration order. Every change to the list is made under the object's lock.
 */
package com.pelviza.msg;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息接收器列表,消息逐个分发给已注册的接收器
 */
public class StoneMessageCenter {

    private static final StoneMessageCenter instance = new StoneMessageCenter();

    private final List<StoneMessageReceiver> receivers = new ArrayList<>();

    public static StoneMessageCenter getInstance() {
        return instance;
    }

    public synchronized void registerMessageReceiver(StoneMessageReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public synchronized void unRegisterMessageReceiver(StoneMessageReceiver receiver) {
        receivers.remove(receiver);
    }

    public synchronized void removeAllReceiver() {
        receivers.clear();
    }

    // 复制一份再分发,接收器在回调中注销也不影响
    void dispatch(StoneMessage message) {
        List<StoneMessageReceiver> copy;
        synchronized (this) {
            // Callbacks run on this snapshot, outside the lock: a receiver removed during a
            // dispatch still gets the current message, and one added then gets only later
            // messages.
            copy = new ArrayList<>(receivers);
        }
        for (StoneMessageReceiver receiver : copy) {
            receiver.onReceiveMessage(message);
        }
    }
}
