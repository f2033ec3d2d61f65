/*
 * Plain mutable holder tying a pointer id, key id, keycode, two press flags, a type string and a
 * TextView together.
 */
package com.pelviza.bean;

import android.widget.TextView;

public class AutoKeyPressBean {
    public int pointId;
    public int keyId;
    public int keycode;
    public boolean press;
    public boolean press2;
    public String type;
    public TextView key;
}
