/*
 * Serializable pair of a machine code and a verification code.
 */
package com.pelviza.websocket;

import java.io.Serializable;

public class InputBean implements Serializable {

    //设备识别码
    public String machineCode;

    //认证码
    public String verificationCode;

}
