/*
 * Single callback through which an implementer closes the guide when asked.
 */
package com.pelviza.Interface;

public interface ICloseGuideFragment {
    void closeGuide();
}
