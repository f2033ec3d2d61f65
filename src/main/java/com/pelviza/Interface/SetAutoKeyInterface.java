/*
 * Single callback that hands a key string, an int and a string to the implementer.
 */
package com.pelviza.Interface;

public interface SetAutoKeyInterface {
    void setAutoKey(String key,int x,String y);

}
