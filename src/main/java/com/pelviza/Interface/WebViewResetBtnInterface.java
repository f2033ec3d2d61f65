/*
 * Single callback, resetBtn, with no arguments and no result for the implementer.
 */
package com.pelviza.Interface;

public interface WebViewResetBtnInterface {
    void resetBtn();
}
