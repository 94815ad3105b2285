/*
 * Plain data holder for one collage template: its base width and height, a name, a list of border
 * margins and a list of cell rectangles, all set through setters with no checks.
 */
package com.km.photo.mixer.freecollage.bean;

import android.graphics.Rect;

import java.util.List;

/**
 * 拼图模版布局文件
 */
public class CollageLayout {
    /**
     * 布局高度 (base_height)
     */
    private int baseHeight;
    /**
     * 布局宽度 (base_width)
     */
    private int baseWidth;
    /**
     * 布局名称
     */
    private String name;
    /**
     * 子图布局边框
     */
    private List<Margin> borders;
    /**
     * 子图布局
     */
    private List<Rect> cellRects;

    public int getBaseHeight() {
        return baseHeight;
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this layout;
     * getCellRects works the same way.
     */
    public List<Margin> getBorders() {
        return borders;
    }

    public List<Rect> getCellRects() {
        return cellRects;
    }

    public void setBaseHeight(int baseHeight) {
        this.baseHeight = baseHeight;
    }

    /**
     * The base width is stored apart from the lists and the cells' rects.
     */
    public void setBaseWidth(int baseWidth) {
        this.baseWidth = baseWidth;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBorders(List<Margin> borders) {
        this.borders = borders;
    }

    public void setCellRects(List<Rect> cellRects) {
        this.cellRects = cellRects;
    }
}
