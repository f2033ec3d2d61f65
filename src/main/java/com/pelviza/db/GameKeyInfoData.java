/*
 * Holds one on-screen key's saved layout: its game type, label, tag, edge positions, movability,
 * visibility, scale and stored X and Y. Fields are public and also have getters and setters.
 * DBSQLManager writes them with gamesValues and fills them back from a gameItem row with
 * CursorToGameTable.
 */
package com.pelviza.db;

public class GameKeyInfoData {

    /**
     * The scale factors are kept as strings and are stored and read back as text.
     */
    public String scaleX;

    public String scaleY;

    public String getScaleX() {
        return scaleX;
    }

    public void setScaleX(String scaleX) {
        this.scaleX = scaleX;
    }

    public String getScaleY() {
        return scaleY;
    }

    public void setScaleY(String scaleY) {
        this.scaleY = scaleY;
    }

    public int visible;
    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    /**
     * X and Y are stored as ints, and their getters below widen them to float.
     */
    public int getX;
    public int getY;

    public float getGetX() {
        return getX;
    }

    public void setGetX(int getX) {
        this.getX = getX;
    }

    public float getGetY() {
        return getY;
    }

    public void setGetY(int getY) {
        this.getY = getY;
    }


    //button的Id  tag
    public String tag;

    /**
     * Filled from the row's _id when read. gamesValues never writes it, so setting it does not
     * change saved rows.
     */
    public int id;
    /**
     * 手游的具体类型
     */
    public String type;
    /**
     * lab用于显示键盘标签
     */
    public String labe;

    /**
     * View控件的坐标位置
     */
    public int topPos;
    public int rightPos;
    public int leftPos;
    public int bottomPos;
    /**
     * 该view是否可以移动
     */
    public int isCanMove;

    public GameKeyInfoData() {
    }

    /**
     * Sets only the tag, the four edges and the label. type, id, visibility, movability, scale, X
     * and Y stay at their defaults (null or 0) until set.
     */
    public GameKeyInfoData(String tag, int left, int top, int right, int bottom, String labe) {
        this.tag = tag;
        this.leftPos = left;
        this.topPos = top;
        this.rightPos = right;
        this.bottomPos = bottom;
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
