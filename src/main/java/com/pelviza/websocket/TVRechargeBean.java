/*
 * Serializable holder for a URL and an amount, both kept as strings.
 */
package com.pelviza.websocket;

import java.io.Serializable;

public class TVRechargeBean implements Serializable {
    //url地址
    public String url;
    //  充值金额
    public String amount;
}
