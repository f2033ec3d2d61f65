/*
 * Carries a message id and its param, which is null when sent through the one-argument
 * MessageSender.sendMessage.
 */
package com.pelviza.msg;

/**
 * 应用内消息:消息号和附带参数
 */
public class StoneMessage {
    public String messageId;
    public Object param;

    public StoneMessage(String messageId, Object param) {
        this.messageId = messageId;
        this.param = param;
    }
}
