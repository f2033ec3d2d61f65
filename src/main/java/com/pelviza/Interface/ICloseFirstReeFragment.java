/*
 * Single callback through which a host closes its first fragment when asked.
 */
package com.pelviza.Interface;

public interface ICloseFirstReeFragment {
    void closeFirstFragment();
}
