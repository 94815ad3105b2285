/*
 * Holds the four float edges of a template border, read and written through plain getters and
 * setters with no range checks.
 */
package com.km.photo.mixer.freecollage.bean;

/**
 * 模版布局边框
 */
public class Margin {
    /**
     * 布局边框位置（左，上，右，下）
     */
    private float left ;
    /**
     * Every edge stays 0 until its setter runs.
     */
    private float top ;
    private float right ;
    private float bottom ;

    public float getRight() {
        return right;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }
}
