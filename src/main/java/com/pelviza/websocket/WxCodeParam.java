/*
 * Request parameters that carry a single WeChat authorization code.
 */
package com.pelviza.websocket;

public class WxCodeParam {

    //微信授权码
    public String code;

}
