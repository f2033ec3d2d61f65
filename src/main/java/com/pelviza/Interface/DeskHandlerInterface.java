/*
 * Callbacks for editing or closing a handler and an auto key by direction; the soft-type and move
 * hooks default to doing nothing.
 */
package com.pelviza.Interface;

import android.view.MotionEvent;

public interface DeskHandlerInterface {
    void editHandler(int direction);

    void closeHandler();

    void editAutoKey(int directionA);

    void closeAutoKey();

    default void changeSoftType(int softType) {
    }

    default void activityHandleMove(MotionEvent event) {
    }
}
