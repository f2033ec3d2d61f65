/*
 * Serializable record of one key's press state at a pointer id.
 */
package com.pelviza.bean;

import java.io.Serializable;

public class GameKeyStateBean implements Serializable {
    public int keyId;
    public boolean press;
    public int pointId;

    public GameKeyStateBean(int keyId, int pointId, boolean press) {
        this.keyId = keyId;
        this.pointId = pointId;
        this.press = press;
    }

    public boolean isDoubleClick() {
        return doubleClick;
    }

    public void setDoubleClick(boolean doubleClick) {
        this.doubleClick = doubleClick;
    }

    /**
     * Starts false, because the constructor never sets it, and changes only through setDoubleClick
     * or direct field access.
     */
    public boolean doubleClick;
}
