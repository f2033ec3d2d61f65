/*
 * Single callback, updateLoad, with no arguments and no result for the implementer.
 */
package com.pelviza.Interface;

public interface WebViewLoadInterface {
    void updateLoad();
}
