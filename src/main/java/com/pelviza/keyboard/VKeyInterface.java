/*
 * Declares a callback for reporting a key code with a flag.
 */
package com.pelviza.keyboard;

public interface VKeyInterface {
    void clickComposite(int keyCode, boolean flag);
}
