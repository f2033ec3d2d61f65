package com.pelviza.websocket;

import java.io.Serializable;

/**
 * Both fields are plain strings, and neither is checked here.
 */
public class TVSendMsgBean implements Serializable {

    //发送消息的内容
    public String message;

    //目标 TV 标识
    public String targetId;
}
