/*
 * Serializable holder for message, code and errcode strings, with no logic of its own.
 */
package com.pelviza.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
    public String message;
    public String code;
    public String errcode;
}
