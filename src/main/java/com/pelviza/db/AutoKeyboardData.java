/*
 * Plain mutable holder for one on-screen key's settings. Its fields parallel the columns of the
 * autoKey table that DBHelper creates: scaleW, scaleH and the dir strings are kept as strings like
 * the VARCHAR columns, and mouseSpeed is a float like the FLOAT column.
 */
package com.pelviza.db;

public class AutoKeyboardData {
    public String config;
    public String keyType;
    public String keyLabel;
    public String keyIcon;
    public String scaleW;
    public String scaleH;
    public String dirT;
    public String dirB;
    public String dirR;
    public String dirL;
    public int alignLeft;
    public int alignTop;
    public int keyCode;
    public int pointId;
    public int topPos;
    public int leftPos;
    public int rightPos;
    public int bottomPos;
    public int dirRCode;
    public int dirLCode;
    public int dirTCode;
    public int dirBCode;
    public int sensorSpeedX;
    public int sensorSpeedY;
    public float mouseSpeed;
    public String viewTag;
}
