/*
 * Shared string keys whose values equal their own constant names.
 */
package com.pelviza.manager;

public class AppContants {
    public static final String UpDataPos = "UpDataPos";
    public static final String clickDragView = "clickDragView";
}
