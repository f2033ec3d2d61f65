/*
 * Plain holder for one gesture help entry: a name, its explanatory text and an int image resource
 * id, each read and written through its own getter and setter.
 */
package com.pelviza.bean;

/**
 * 手势说明条目:名称、说明文字和图片资源
 */
public class GestureBean {
    private String name;
    private String document;
    private int img;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }
}
