/*
 * Single host callback that switches to the fragment at an integer index chosen by the
 * implementer.
 */
package com.pelviza.Interface;

/**
 * 跳转fragment接口
 */
public interface JumpToFragment {
    void jumpFragment(int index);
}
