/*
 * Single callback, homePress, that lets an implementer react to a home press.
 */
package com.pelviza.Interface;

public interface TVDisconnectDesk {
    void homePress();
}
