/*
 * Plain data holder for one circle view: an id, tag, type and label, a bounding box as left, top,
 * right and bottom ints, and an int movability flag. The public fields and the getter/setter pairs
 * expose the same values. The six-argument constructor fills tag, box and label, so id and
 * isCanMove start at 0 and type at null.
 */
package com.pelviza.bean;

public class CircleViewInfoBean {
    public int id;
    public String tag;
    public String type;
    public String labe;

    public int leftPos;
    public int topPos;
    public int rightPos;
    public int bottomPos;

    /**
     * Stored as an int rather than a boolean. No setter or constructor restricts which values it
     * may hold.
     */
    public int isCanMove;

    /**
     * Leaves every field at its default: 0 for the ints and null for the strings.
     */
    public CircleViewInfoBean() {
    }

    /**
     * No ordering is checked between the box edges, so left may exceed right and top may exceed
     * bottom.
     */
    public CircleViewInfoBean(String tag, int leftPos, int topPos, int rightPos, int bottomPos, String labe) {
        this.tag = tag;
        this.leftPos = leftPos;
        this.topPos = topPos;
        this.rightPos = rightPos;
        this.bottomPos = bottomPos;
        this.labe = labe;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabe() {
        return labe;
    }

    public void setLabe(String labe) {
        this.labe = labe;
    }

    public int getTopPos() {
        return topPos;
    }

    public void setTopPos(int topPos) {
        this.topPos = topPos;
    }

    public int getRightPos() {
        return rightPos;
    }

    public void setRightPos(int rightPos) {
        this.rightPos = rightPos;
    }

    public int getLeftPos() {
        return leftPos;
    }

    public void setLeftPos(int leftPos) {
        this.leftPos = leftPos;
    }

    public int getBottomPos() {
        return bottomPos;
    }

    public void setBottomPos(int bottomPos) {
        this.bottomPos = bottomPos;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getIsCanMove() {
        return isCanMove;
    }

    public void setIsCanMove(int isCanMove) {
        this.isCanMove = isCanMove;
    }
}
