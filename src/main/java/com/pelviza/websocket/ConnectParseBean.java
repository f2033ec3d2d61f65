package com.pelviza.websocket;

import java.io.Serializable;

/**
 * Connect parameters of a desktop (desktop.connect result or push, desktop.input result); it
 * travels in Bundles and Intent extras under "parameter".
 */
public class ConnectParseBean implements Serializable {

    /**
     * Field names must match the keys of the reply. A renamed field silently stays null.
     */
    public String uuid;
    public String userId;
    //桌面地址;有转发时连接 forwardAddress:forwardPort
    public String ip;
    public String forwardAddress;
    public String forwardPort;
    public String username;
    public String password;
    public String quality;
    public String usbRule;
    //剩余时间
    public String remainTime;
    //设备识别码
    public String machineCode;
    //认证码
    public String verificationCode;

}
