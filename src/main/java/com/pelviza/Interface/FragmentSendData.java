/*
 * Callbacks through which a fragment asks its host to close the share or gesture fragment, or to
 * run updateVCode.
 */
package com.pelviza.Interface;

public interface FragmentSendData {
    void closeShareFragment();

    void closeGestureFragment();

    void updateVCode();
}
