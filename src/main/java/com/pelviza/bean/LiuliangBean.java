/*
 * Holds one text entry and a selection flag, read and written through plain getters and setters.
 */
package com.pelviza.bean;

import java.io.Serializable;

public class LiuliangBean implements Serializable {
    private String contentString;
    /**
     * Defaults to false until setSelect is called. The getter isSelect and the setter setSelect
     * both work on this flag.
     */
    private boolean isSelect;


    public String getContentString() {
        return contentString;
    }

    public void setContentString(String contentString) {
        this.contentString = contentString;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
