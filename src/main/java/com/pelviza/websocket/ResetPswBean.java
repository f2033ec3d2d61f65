/*
 * Holds only a password string, with no methods or checks.
 */
package com.pelviza.websocket;

public class ResetPswBean {
    public String password;
}
