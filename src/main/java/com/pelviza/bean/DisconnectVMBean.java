/*
 * Holds a disconnect-VM response's error code and error text under DisconnectVMResponse.
 */
package com.pelviza.bean;

public class DisconnectVMBean {

    public disConnectInfo DisconnectVMResponse;

    public class disConnectInfo {
        public String errorcode;
        public String errortext;
    }
}
