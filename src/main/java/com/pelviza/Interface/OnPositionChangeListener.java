/*
 * Reports an identified item's position and size, and its finger lift; the direction lift defaults
 * to nothing.
 */
package com.pelviza.Interface;

public interface OnPositionChangeListener {
    void onPositionChange(String id, int x, int y, int width, int height);
    void fingerUp(String id);
    default void moveDirUp(String id,int dir){

    }
}
