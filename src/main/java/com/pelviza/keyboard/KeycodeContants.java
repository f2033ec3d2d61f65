package com.pelviza.keyboard;

/**
 * Key codes for modifier keys and the keyboard close key, which keyUp compares to decide whether
 * to hide the view.
 */
public class KeycodeContants {
    /* ctrl 键的 Code */
    public static final int ctrlCode = 113;
    /* alt 键的 Code */
    public static final int AltCode = 57;
    /* CapsLock 键的 Code */
    public static final int CapsCode = 115;
    /* shift 键的 Code */
    public static final int shiftCode = 59;
    /* 右侧 ctrl 键的 Code */
    public static final int rCtrlcode = 114;
    /* 右侧 shift 键的 Code */
    public static final int rShiftCode = 60;
    /* 右侧 alt 键的 Code */
    public static final int rAltCode = 58;

    public static final int closeCode = 11010;
}
